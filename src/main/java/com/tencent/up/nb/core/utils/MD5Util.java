/*
 * Computes MD5 digests and renders them as 32-character lower-case hex. getMD5 hashes a string's
 * UTF-8 bytes, and getFileMD5 streams a file through the digest in 8 KB chunks. Each call gets a
 * fresh MessageDigest, so calls on different threads share no digest state.
 */
package com.tencent.up.nb.core.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Lower-case hex MD5 of a string or a file; null when it can't be made. */
public class MD5Util {
    public static String getMD5(String text) {
        if (text == null) {
            return null;
        }
        MessageDigest md = digest();
        // UTF-8 is fixed so the digest does not depend on the device's default charset.
        return md == null ? null : hex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getFileMD5(String path) {
        MessageDigest md = digest();
        if (md == null || path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[8192];
            int n;
            // Stops at end of file, and each update covers only the n bytes just read.
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (IOException e) {
            TLog.e("MD5Util", "getFileMD5 failed: " + path, e);
            return null;
        }
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x on a byte prints its unsigned value in two digits: -1 becomes "ff" and 10
            // becomes "0a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
