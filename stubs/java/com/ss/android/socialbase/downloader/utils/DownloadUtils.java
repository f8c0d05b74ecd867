package com.ss.android.socialbase.downloader.utils;

import java.io.Closeable;

/**
 * Stand-in for the downloader's utilities: safeClose closes each one given, ignoring nulls and failures.
 */
public final class DownloadUtils {

    private DownloadUtils() {
    }

    public static void safeClose(Closeable... closeables) {
        for (Closeable c : closeables) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
