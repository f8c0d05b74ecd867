/*
 * Checks whether a file begins with the six-byte 7z signature, returning false instead of throwing
 * when the file is missing, cannot be read or is shorter than six bytes.
 */
package com.tencent.rdelivery.reshub.api;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class SevenZipSignatureChecker {
    public static boolean isSevenZipFile(ISevenZipDecompressor decompressor, String filename) {
        try (FileInputStream filein = new FileInputStream(filename)) {
            byte[] sig = new byte[6];
            // A single read may return fewer than six bytes, and any short read is treated as not
            // a 7z file.
            if (filein.read(sig) == 6) {
                // 7z signature: '7', 'z', 0xBC, 0xAF, 0x27, 0x1C
                byte[] sevenzSig = new byte[]{'7', 'z', (byte) 0xBC, (byte) 0xAF, 0x27, 0x1C};
                for (int i = 0; i < 6; i++) {
                    if (sig[i] != sevenzSig[i]) {
                        return false;
                    }
                }
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return false;
    }
}
