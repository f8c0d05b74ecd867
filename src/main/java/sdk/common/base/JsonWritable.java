/*
 * Lets an object write itself into a caller's android.util.JsonWriter, which may throw
 * IOException.
 */
package sdk.common.base;

import android.util.JsonWriter;

import java.io.IOException;

/** Writes itself as one JSON value. */
public interface JsonWritable {
    void writeToJson(JsonWriter writer) throws IOException;
}
