package com.obtatec.statistics.util;

/** Big-endian conversions between numbers and the byte fields of the upload format. */
public class ByteUtil {
	/** The low {@code length} bytes of value, most significant first. */
	public static byte[] intToByte(int value, int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = (byte) (value >> (8 * (length - 1 - i)));
		}
		return bytes;
	}

	public static byte[] longToByte(long value) {
		byte[] bytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			bytes[i] = (byte) (value >> (8 * (7 - i)));
		}
		return bytes;
	}

	public static int bytesToInt(byte[] bytes) {
		int value = 0;
		for (byte b : bytes) {
			value = (value << 8) | (b & 0xff);
		}
		return value;
	}
}
