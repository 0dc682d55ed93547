/*
 * Plain holder pairing an id, a data string and a hash code.
 */
package com.android.music.common.data;

public class MusicAddData {

	public int mId;
    public String mData;
    public int mHashCode;
}
