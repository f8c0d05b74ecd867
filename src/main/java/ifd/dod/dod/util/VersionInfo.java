/*
 * Holds the SDK version string as a constant and returns it.
 */
package ifd.dod.dod.util;

public class VersionInfo {

    private static final String SDK_VERSION = "3.26.1";

    public static String getVersion() {
        return SDK_VERSION;
    }

}
