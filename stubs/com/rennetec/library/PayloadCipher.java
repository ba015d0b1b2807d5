// Stand-in for the proximity SDK's own PayloadCipher (missing from the tree): AES-CBC over a base64 payload,
// the key derived (SHA-256) from the app's payload key and the IV from the tag id.
package com.rennetec.library;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PayloadCipher {
    private final byte[] iv;
    private final byte[] key;

    public PayloadCipher(byte[] tagId, String payloadKey) throws Exception {
        iv = new byte[16];
        for (int i = 0; i < 16; i++) {
            iv[i] = tagId[i % tagId.length];
        }
        key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(payloadKey.getBytes(StandardCharsets.UTF_8)), 16);
    }

    public String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
