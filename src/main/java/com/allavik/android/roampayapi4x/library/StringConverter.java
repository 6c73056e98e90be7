/*
 * Converts bytes to and from Base64 text; NO_WRAP writes the encoded text without any line breaks.
 */
package com.allavik.android.roampayapi4x.library;

import android.util.Base64;

public class StringConverter {

	public static byte[] base64StringToByteArray(byte[] base64Text) {
		return Base64.decode(base64Text, Base64.NO_WRAP);
	}

	public static String stringToBase64String(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
