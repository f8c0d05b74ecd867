package com.tencent.slugsdk.util;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class SlugUtilTest {

    @Test
    public void encryptsForThePrivateKeyAndDecryptsWhatItSigned() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] sealed = Base64.decode(SlugUtil.Encrypt("openid=o-1", publicKey), Base64.DEFAULT);
        assertEquals("openid=o-1", new String(cipher.doFinal(sealed), StandardCharsets.UTF_8));

        cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        String signed = Base64.encodeToString(cipher.doFinal("code=0".getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        assertEquals("code=0", SlugUtil.Decrypt(signed, publicKey));
    }
}
