/*
 * Adjusts the alphabet indexer's comparison so the "#" section always compares as 1 against any
 * word. Every other letter, and exact-match checks, use the base class rules.
 */
package com.android.music.list.data;

import android.database.Cursor;

import com.sec.android.touchwiz.widget.TwCursorIndexer;

public class MpListTwCursorIndexer extends TwCursorIndexer {

	public MpListTwCursorIndexer(Cursor cursor, int sortedColumnIndex,
			CharSequence alphabet) {
		super(cursor, sortedColumnIndex, alphabet);
	}

	@Override
	protected int compare(String word, String letter) {
		if (letter.equals("#"))
			return 1;
		return super.compare(word, letter);
	}

	@Override
	protected boolean seeIfExactMatch(String data, String index) {
		return super.seeIfExactMatch(data, index);
	}
}
