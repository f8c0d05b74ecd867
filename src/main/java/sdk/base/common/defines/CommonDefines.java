/*
 * Shared constants: a fixed formatting locale and an app-type enum whose only value is SDK.
 */
package sdk.base.common.defines;

import java.util.Locale;

public class CommonDefines {

    /** Locale for log formatting, so numbers print the same on every device. */
    public static final Locale LOCALE = Locale.US;

    public enum AppType {
        SDK
    }
}
