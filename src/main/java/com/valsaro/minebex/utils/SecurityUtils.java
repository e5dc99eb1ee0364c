/*
 * String cryptography helpers. DES encryption and decryption and one MD5 variant run in the native
 * library loaded here, with Base64 or hex turning the bytes into text. HMAC-SHA1, MD5 and SHA-1
 * use the standard Java providers instead. initialize hands a Context to the native side.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {

    static {
        System.loadLibrary("common-jni");
    }

    protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    protected static MessageDigest md5Digest = null;

    /**
     * 用DES加密字符串
     */
    public static String encryptDes(String src) {
        // Null or empty input returns null rather than an encryption of nothing.
        if(TextUtils.isEmpty(src)){
            return null;
        }
        try {
            byte[] utf8 = src.getBytes("utf-8");
            utf8 = nativeDESEncrypt(utf8);
            if(utf8 != null)
                return new String(Base64.encode(utf8, Base64.DEFAULT), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (RuntimeException e){
            // Runtime failures reach the caller, while checked ones are printed and end in null.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用DES解密字符串
     */
    public static String decryptDes(String src) {
        if(TextUtils.isEmpty(src)){
            return null;
        }
        try {
            // Input that is not valid Base64 makes decode throw IllegalArgumentException, which
            // the runtime catch rethrows.
            byte[] dec = Base64.decode(src, Base64.DEFAULT);
            dec = nativeDESDecrypt(dec);
            if(dec != null)
                return new String(dec, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (RuntimeException e){
            throw e;
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * HmacSha1加密
     */
    public static String hmacSha1(String value, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // The key and the message are both UTF-8 encoded. The result is 40 uppercase hex
        // characters from the 20-byte MAC.
        byte[] keyBytes = key.getBytes("UTF-8");
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);

        byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));

        return toHexString(rawHmac);
    }

    /**
     * MD5加密字符串
     */
    public static String md5WithFlag(String md5String, boolean isNew) {
        // Null or empty input returns null, and so does a null result from the native digest.
        if(TextUtils.isEmpty(md5String)){
            return null;
        }
        byte[] b = nativeMD5(md5String, isNew);
        if(b != null)
            return toHexString(b);

        return null;
    }

    /**
     * "%02X" formats a negative byte unsigned, so a byte of -1 becomes "FF" and 10 becomes "0A".
     * Each byte adds two uppercase characters.
     */
    private static String toHexString(byte[] b) {
        if(b == null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte hex : b) {
            String s = String.format("%02X", hex);
            sb.append(s);
        }
        return sb.toString();
    }
    public static String md5Hex(byte[] b) {
        if(b == null)
            return null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The result is 32 uppercase hex characters.
            byte[] result = digest.digest(b);
            return toHexString(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void initialize(Context context){
        // Passes the Context to the native library's setup routine.
        nativeSetup(context);
    }


    public static String sha1Hex(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(str.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte unsigned, and a single digit is padded,
                // so 0x0A becomes "0a". The output is lowercase, unlike toHexString.
                String tmp = Integer.toHexString(0xFF & messageDigest[i]);
                if(tmp.length() == 1){
                    hexString.append("0");
                }
                hexString.append(tmp);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returns "" rather than null when the algorithm or encoding is unavailable. A null str is
        // not caught and throws.
        return "";
    }
    private static native byte[] nativeDESEncrypt(byte str[]);
    private static native byte[] nativeDESDecrypt(byte str[]);
    private static native byte[] nativeMD5(String str, boolean isNew);
    private static native byte[] nativeEduMD5(String str, boolean isNew);
    private static native void nativeSetup(Context context);
}
