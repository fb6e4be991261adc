/*
 * Computes the MD5 digest of the bytes given at construction and renders any byte array as
 * lowercase hex, two characters per byte.
 */
package com.example.glink;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	private final byte[] mData;

	public MD5(byte[] data) {
		mData = data;
	}

	public byte[] doFinal() {
		try {
			return MessageDigest.getInstance("MD5").digest(mData);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so reaching this wrap is not an expected path.
			throw new IllegalStateException(e);
		}
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff
			// rather than a sign-extended value.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
