/*
 * Holds one lyric entry: its text and its start position, with -1 when the line has no time tag.
 */
package com.android.music.utils;

public class LrcLine {
	private long pos;
	private String lrcStr;
	
	public long getPos() {
		return pos;
	}
	public void setPos(long pos) {
		this.pos = pos;
	}
	public String getLrcStr() {
		return lrcStr;
	}
	public void setLrcStr(String lrcStr) {
		this.lrcStr = lrcStr;
	}
	
}
