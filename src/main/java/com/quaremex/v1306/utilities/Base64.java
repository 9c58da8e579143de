package com.quaremex.v1306.utilities;

/**
 * Base64 text for byte arrays, on one line with padding.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
