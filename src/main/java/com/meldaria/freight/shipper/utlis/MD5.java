/*
 * Hashes text as UTF-8 bytes with MessageDigest and renders the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.meldaria.freight.shipper.utlis;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码加密：UTF-8 文本的 MD5，32 位小写十六进制
 */
public class MD5 {

    public static String GetMD5Code(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so a byte of -1
                // prints as ff, not ffffffff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
