/*
 * Encrypts text with AES in CBC mode under a fixed key and a fresh random IV, so the same input
 * gives different output on each call. A reader must take the first 16 decoded bytes as the IV and
 * the rest as cipher text. Crypto failures surface as an unchecked IllegalStateException.
 */
package com.lormevio.push.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 上传账户明细前的加密：AES/CBC/PKCS5Padding with the key below and a random IV; the result is
 * Base64 (no line breaks) of the IV followed by the cipher text.
 */
public final class LormevioEncrypt {

    /**
     * Its UTF-8 byte length sets the AES key size; these 16 bytes give AES-128.
     */
    private static final byte[] KEY = "gjj.add.account!".getBytes(StandardCharsets.UTF_8);

    private LormevioEncrypt() {
    }

    public static String encryptStr(String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            // PKCS5 padding rounds up to whole 16-byte blocks: 20 bytes of text give 32 bytes,
            // plus the IV 48, which is 64 Base64 characters.
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
