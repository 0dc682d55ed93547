/*
 * Holds one lyric line: its time position and its text.
 */
package com.android.music.lrc;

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
