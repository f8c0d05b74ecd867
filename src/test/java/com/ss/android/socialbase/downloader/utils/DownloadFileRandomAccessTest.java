/*
 * Checks DownloadFileRandomAccess over a FileInputStream on a ten-byte file: its length, seeking,
 * reading into part of a buffer, a short read at the end and -1 after it.
 */
package com.ss.android.socialbase.downloader.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

public class DownloadFileRandomAccessTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsFromThePositionIntoTheGivenRange() throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), "0123456789".getBytes("US-ASCII"));
        DownloadFileRandomAccess access = new DownloadFileRandomAccess(new FileInputStream(file));
        assertEquals(10, access.length());
        access.seek(3, 0);
        byte[] buffer = "abcdefgh".getBytes("US-ASCII");
        // Reads 4 bytes from position 3 into buffer indexes 2 to 5, so "3456" replaces "cdef" and
        // gives "ab3456gh".
        assertEquals(4, access.read(buffer, 2, 4));
        assertEquals("ab3456gh", new String(buffer, "US-ASCII"));
        // Only "789" remains after position 7, so a request for 8 bytes returns 3, and the next
        // read at end of file returns -1.
        assertEquals(3, access.read(buffer, 0, 8));
        assertEquals(-1, access.read(buffer, 0, 8));
        access.close();
    }
}
