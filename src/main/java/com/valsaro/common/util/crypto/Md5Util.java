/*
 * Computes MD5 digests of files, read in chunks, and of UTF-8 strings, and renders each as 32
 * lowercase hex characters through toHexString. File errors are logged when debug logging is on,
 * and both methods return null on failure.
 */
package com.valsaro.common.util.crypto;

import com.valsaro.common.util.log.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

	private static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Calculates MD5 checksum of a file
	 * 
	 * @param file
	 *            The file to calculate checksum of
	 * @return the hex checksum, or null if the file is empty or cannot be read
	 */
	public static String md5File(File file) {
		String res = null;
		RandomAccessFile raf = null;
		try {
			int numRead = 0;
			byte[] buff = new byte[4096];
			// Obtain a message digest object.
			MessageDigest md = MessageDigest.getInstance("MD5");
			raf = new RandomAccessFile(file, "r");
			// An empty file returns null, not the digest of empty input.
			if (raf.length() <= 0) {
				raf.close();
				return res;
			}
			raf.seek(0);
			// Reads in 4 KB chunks so a large file is never held in memory whole.
			while ((numRead = raf.read(buff)) > 0) {
				md.update(buff, 0, numRead);
			}
			raf.close();
			res = toHexString(md.digest());
		} catch (NoSuchAlgorithmException e) {
			if (DebugLog.isEnabled()) {
				DebugLog.debug("MD5Helper",
						"md5EncodeFile NoSuchAlgorithmException", e);
			}
		} catch (FileNotFoundException e) {
			if (DebugLog.isEnabled()) {
				DebugLog.debug("MD5Helper",
						"md5EncodeFile FileNotFoundException", e);
			}
		} catch (Exception e) {
			if (DebugLog.isEnabled()) {
				DebugLog.debug("MD5Helper", "md5EncodeFile IOException", e);
			}
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
				}
			}
		}
		return res;

	}

	/**
	 * 字符串MD5加密
	 */
	public static String md5(String s) {
		try {
			// A null string throws here and the method returns null.
			byte[] bytes = s.getBytes("UTF-8");
			byte[] hash = MessageDigest.getInstance("MD5").digest(bytes);
			return toHexString(hash);
		} catch (Exception e) {
		}
		return null;
	}

	private static String toHexString(byte[] b) {
		char str[] = new char[b.length * 2];
		int k = 0;
		for (int i = 0; i < b.length; i++) {
			byte value = b[i];
			// The masks undo sign extension: byte 0xAB is int -85, and (-85 >>> 4) & 0xf and -85 &
			// 0xf pick digits a and b, giving "ab".
			str[k++] = hexDigits[value >>> 4 & 0xf];
			str[k++] = hexDigits[value & 0xf];
		}
		return new String(str);
	}

}
