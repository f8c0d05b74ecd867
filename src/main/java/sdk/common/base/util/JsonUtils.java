/*
 * Writes optional string fields; checking for null first means a name is never written without a
 * value.
 */
package sdk.common.base.util;

import android.util.JsonWriter;

import java.io.IOException;

public class JsonUtils {

    /** Writes name and value; a null value leaves the field out. */
    public static void writeField(JsonWriter writer, String name, String value) throws IOException {
        if (value != null) {
            writer.name(name).value(value);
        }
    }
}
