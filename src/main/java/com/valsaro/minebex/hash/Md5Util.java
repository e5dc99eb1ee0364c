/*
 * Returns the MD5 of a string's UTF-8 bytes as lowercase hex; ConfigStore uses it to detect a
 * changed config string. Both failure paths return null.
 */
package com.valsaro.minebex.hash;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5
 */
public final class Md5Util {

    /**
     * md5 from string
     */
    public static String md5(String string) {
        try {
            return md5Bytes(string.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ignored) {
            return null;
        }
    }

    /**
     * md5 hashing from bytes
     */
    private static String md5Bytes(byte[] bytes) {
        MessageDigest mDigest = null;
        try {
            mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(bytes);
            byte[] digest = mDigest.digest();
            StringBuilder strBuilder = new StringBuilder();
            String md5;
            for (int i = 0; i < digest.length; ++i) {
                // Masking with 0xFF maps a negative byte into 0–255, and a one-digit result gets a
                // leading zero, e.g. 0x0A gives "a" then "0a", so the 16-byte digest makes 32
                // characters.
                md5 = Integer.toHexString(0xFF & digest[i]);
                if (md5.length() == 1) {
                    strBuilder.append('0');
                }
                strBuilder.append(md5);
            }
            return strBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

}
