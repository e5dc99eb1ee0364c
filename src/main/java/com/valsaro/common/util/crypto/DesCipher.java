/*
 * Encrypts strings with DES/CBC under a key forced to eight characters, and decrypts streams whose
 * first eight bytes are the raw key and whose rest is DES/ECB ciphertext. Both private helpers
 * return null when any cipher step throws, so no method throws to its caller.
 */
package com.valsaro.common.util.crypto;

import com.valsaro.common.util.file.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密
 * 
 */
public final class DesCipher {

	/**
	 * Every encryption call shares this as the CBC initialisation vector; DES in CBC mode needs
	 * exactly eight bytes here.
	 */
	private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

	public static String decryptStream(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}
		byte[] cipherbyte = FileUtil.readBytes(inputStream);
		try {
			// The stream is closed right after reading, before any length check, so callers must
			// not reuse it.
			inputStream.close();
		} catch (IOException e) {
		}
		// Under eight bytes there is no full key; exactly eight leaves an empty ciphertext for
		// decryptBytes.
		if (cipherbyte == null || cipherbyte.length < 8) {
			return null;
		}
		// 前8个字节为密钥，其余为密文
		int total = cipherbyte.length;
		byte[] keybyte = new byte[8];
		System.arraycopy(cipherbyte, 0, keybyte, 0, 8);
		// Example: 24 input bytes give key bytes 0 to 7 and a 16-byte ciphertext.
		int srcbyteLen = total - 8;
		byte[] srcbyte = new byte[srcbyteLen];
		System.arraycopy(cipherbyte, 8, srcbyte, 0, srcbyteLen);
		byte[] decbyte = decryptBytes(srcbyte, keybyte);
		if (decbyte != null) {
			try {
				return new String(decbyte, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return null;
	}

	public static String encrypt(String text, String key) {
		try {
			// Key examples: "abc" becomes "abc*****", "abcdefghij" becomes "abcdefgh", and null
			// becomes eight asterisks; a null text throws here, and the catch returns it as null.
			byte[] cipherbyte = encryptBytes(text.getBytes("UTF8"),
					key != null ? (key + "********").substring(0, 8)
							: "********");
			return ByteEncoder.encode(cipherbyte);
		} catch (Exception e) {
			return text;
		}
	}

	private static byte[] encryptBytes(byte[] srcbyte, String key) {
		byte[] cipherbyte = null;
		try {
			// 从原始密钥数据创建 DESKeySpec 对象
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			// 创建密钥工厂 , 将 DESKeySpec 转换成 SecretKey 对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);

			// Cipher 对象实际完成加密操作
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

			// 初始化 Cipher 对象，设置为加密模式,同时初始化向量iv
			AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, securekey, paramSpec);

			// 给出待加密的字节数组
			cipherbyte = cipher.doFinal(srcbyte);
		} catch (Exception e) {

		}

		return cipherbyte;
	}

	private static byte[] decryptBytes(byte[] srcbyte, byte[] keybyte) {
		byte[] cipherbyte = null;
		try {
			// 由密钥字节创建 SecretKey 对象
			SecretKey securekey = new SecretKeySpec(keybyte,
					"DES/ECB/PKCS7Padding");
			// Cipher 对象实际完成解密操作
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");
			// 初始化 Cipher 对象，设置为解密模式
			cipher.init(Cipher.DECRYPT_MODE, securekey);
			// 给出待解密的字节数组
			cipherbyte = cipher.doFinal(srcbyte);

		} catch (Exception e) {
		}
		return cipherbyte;
	}

}
