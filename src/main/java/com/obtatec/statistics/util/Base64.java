package com.obtatec.statistics.util;

public class Base64 {
	public static String encode(String text) {
		return android.util.Base64.encodeToString(text.getBytes(), android.util.Base64.NO_WRAP);
	}
}
