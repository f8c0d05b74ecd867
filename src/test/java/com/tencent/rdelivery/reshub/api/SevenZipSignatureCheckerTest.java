/*
 * Writes small byte files into a JUnit temporary folder and checks that isSevenZipFile accepts
 * only a file that starts with the full 7z signature, with null as the first argument throughout.
 * A zip header, a file holding only the first two signature bytes, and a path that does not exist
 * all yield false rather than an exception.
 */
package com.tencent.rdelivery.reshub.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class SevenZipSignatureCheckerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call makes a fresh file in the rule's folder, which is removed after the test, and
     * returns that file's path.
     */
    private String file(byte... bytes) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), bytes);
        return f.getPath();
    }

    @Test
    public void knowsASevenZipFileByItsSignature() throws Exception {
        assertTrue(SevenZipSignatureChecker.isSevenZipFile(null, file((byte) '7', (byte) 'z', (byte) 0xBC, (byte) 0xAF,
                (byte) 0x27, (byte) 0x1C, (byte) 0)));
        assertFalse(SevenZipSignatureChecker.isSevenZipFile(null, file((byte) 'P', (byte) 'K', (byte) 3, (byte) 4,
                (byte) 0, (byte) 0)));
        assertFalse(SevenZipSignatureChecker.isSevenZipFile(null, file((byte) '7', (byte) 'z')));
        assertFalse(SevenZipSignatureChecker.isSevenZipFile(null, tmp.getRoot() + "/none.7z"));
    }
}
