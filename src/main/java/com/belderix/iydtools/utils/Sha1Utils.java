package com.belderix.iydtools.utils;

import java.security.MessageDigest;

public class Sha1Utils {

	/** Lower-case hex SHA-1 of the string's UTF-8 bytes. */
	public static String sha1OfString(String string) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(string.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return string;
		}
	}
}
