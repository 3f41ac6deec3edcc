/*
 * Hashes text to a lower-case MD5 hex string.
 */
package com.garritia.qqxhb.utils;

import java.security.MessageDigest;

public class Md5Util {
	/**
	 * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing in 0x100 always gives three hex digits, and the leading 1 is dropped:
				// byte 0x0A becomes "10a" and then "0a", keeping the leading zero.
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present.
			throw new RuntimeException(e);
		}
	}
}
