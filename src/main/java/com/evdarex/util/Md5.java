/*
 * Hashes the text's UTF-8 bytes with MD5 and returns the digest as hex.
 */
package com.evdarex.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

	/**
	 * 32位小写十六进制的MD5
	 */
	public static String getMd5Value(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected to run; if it
			// does, it surfaces as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
