/*
 * Computes MD5 digests of strings, byte arrays and files and renders each as 32 lowercase hex
 * characters.
 */
package com.belderix.iydtools.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * MD5工具类
 */
public class Md5Utils {
	/**
	 * Lookup table indexed by a 4-bit value from 0 to 15, giving its lowercase hex character.
	 */
	private static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 计算指定字符串的MD5
	 */
	public static String md5OfString(String string) {
		try {
			// getBytes uses the platform default charset, so non-ASCII text can hash differently
			// where that default differs.
			byte[] stringBytes = string.getBytes();
			String md5 = md5OfBytes(stringBytes);
			return md5;
		} catch (Exception e) {
			return string;
		}
	}

	/**
	 * 计算某个数据的MD5
	 */
	public static String md5OfBytes(byte[] bytes) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			byte[] digests = md.digest();
			String md5 = toHexString(digests);
			return md5;
		} catch (Exception e) {
			return Arrays.toString(bytes);
		}
	}

	/**
	 * 计算指定路径的文件的MD5
	 */
	public static String md5OfPath(String path) {
		return md5OfFile(new File(path));
	}

	/**
	 * 计算指定文件的MD5
	 */
	public static String md5OfFile(File file) {
		try {
			InputStream inputStream = new FileInputStream(file);

			// Reads the file in 1 KB chunks, so memory use stays fixed whatever the file size.
			byte[] buf = new byte[1024];
			MessageDigest md = MessageDigest.getInstance("MD5");
			int read = 0;
			while (true) {
				read = inputStream.read(buf);
				if (read <= 0) {
					break;
				}
				md.update(buf, 0, read);
			}

			inputStream.close();
			byte[] digests = md.digest();
			String md5 = toHexString(digests);
			return md5;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure while opening or reading the file ends here, so an empty string means the
		// digest could not be computed.
		return "";
	}

	private static String toHexString(byte[] b) {
		return bytesToHex(b, 0, b.length);
	}

	private static String bytesToHex(byte[] b, int offset, int len) {
		StringBuffer sb = new StringBuffer(len * 2);
		int end = len + offset;
		for (int i = offset; i < end; i++) {
			appendHexByte(b[i], sb);
		}
		return sb.toString();
	}

	private static void appendHexByte(byte b, StringBuffer sb) {
		char c[] = new char[2];
		// The mask strips the sign-extended bits before shifting. Byte 0xAB is -85, widened to
		// 0xFFFFFFAB, masked to 0xA0 and shifted to 10, giving 'a'. The low nibble, 11, gives 'b'.
		c[0] = hexDigits[(b & 0xf0) >> 4];
		c[1] = hexDigits[b & 0xf];

		sb.append(c);
	}

}
