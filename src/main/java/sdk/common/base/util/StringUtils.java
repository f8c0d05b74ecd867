/*
 * Null-tolerant string helpers for emptiness checks and for masking values in logs.
 */
package sdk.common.base.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** Hides a secret for logs: first and last character of longer values only, "***" between. */
    public static String mask(String s) {
        if (s == null) {
            return "null";
        }
        // Values of four characters or fewer show nothing, so "abcd" gives "***", while "secret"
        // gives "s***t".
        if (s.length() <= 4) {
            return "***";
        }
        return s.charAt(0) + "***" + s.charAt(s.length() - 1);
    }
}
