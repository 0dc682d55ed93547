/*
 * Decodes an embedded cover picture stored as a 4-byte little-endian length followed by the image
 * bytes. The constructor reads the length once. parse then copies exactly that many bytes after
 * the prefix and decodes them with BitmapFactory, returning null for an empty buffer or an
 * unusable length.
 */
package com.selvanix.audio.parsers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * APIC解析
 * <p>数据格式: 4字节小端序的图片长度, 后接图片数据</p>
 */

public class APicParser {
	private byte[] mPicBytes;
	private int mDataLength;

	public APicParser(byte[] picBytes) {
		mPicBytes = picBytes;
		mDataLength = calcLength(picBytes);
	}

	private int calcLength(byte[] bytes) {
		int length = 0;
		if (bytes != null && bytes.length >= 4) {
			byte[] sub = new byte[4];
			System.arraycopy(bytes, 0, sub, 0, 4);
			// byte & 0xff 取无符号值, 避免负数byte转int时符号扩展
			// 例如: byte b = -52; //1100 1100
			// int i = b & 0xff; //0000 0000 1100 1100 = 204

			// 高地址是高位
			length |= (sub[3] & 0xff) << 24;
			length |= (sub[2] & 0xff) << 16;
			length |= (sub[1] & 0xff) << 8;
			length |= sub[0] & 0xff;
		}
		return length;
	}

	private int getDataLength() {
		return mDataLength;
	}

	public Bitmap parse(final BitmapFactory.Options options) {
		Bitmap bitmap = null;

		if (mPicBytes == null || mPicBytes.length == 0) {
			return null;
		}

		// Example: a prefix of 10 00 00 00 gives length 16, so the buffer needs at least 20 bytes.
		// A top byte of 0x80 or more makes the length negative. A buffer shorter than 4 bytes
		// leaves it 0. Both cases fail this check.
		if (getDataLength() > 0 && getDataLength() <= mPicBytes.length - 4) {
			byte[] realBytes = new byte[getDataLength()];
			System.arraycopy(mPicBytes, 4, realBytes, 0, getDataLength());
			bitmap = BitmapFactory.decodeByteArray(realBytes, 0,
					realBytes.length, options);
		}

		return bitmap;
	}
}
