/*
 * Rounds a float up, then casts the result to int.
 */
package com.android.music.util;

public class MathUtils {

	public static int ceil(float f) {
		return (int)Math.ceil(f);
	}
}
