/*
 * Static helpers for null-safe equality, UTF-8 encoding of query values, and closing a stream
 * while ignoring IOException.
 */
package accel.sdk.common;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IoUtils {

    public static boolean equal(Object a, Object b) {
        // Two nulls are equal; otherwise the result is a's own equals, and a null a never equals a
        // non-null b.
        return a == null ? b == null : a.equals(b);
    }

    /** URL-encodes a query value (UTF-8); null gives "". */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Form encoding, so a space becomes "+".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen; it is
            // rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
