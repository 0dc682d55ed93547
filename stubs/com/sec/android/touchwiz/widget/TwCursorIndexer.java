// Stand-in for the phone ROM's TouchWiz UI library, written from the app's callers.
package com.sec.android.touchwiz.widget;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

/** Sections of a sorted cursor by the first letter of a column. */
public class TwCursorIndexer extends AlphabetIndexer {
    public TwCursorIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet) {
        super(cursor, sortedColumnIndex, alphabet);
    }

    /** Whether a row's value falls under an index letter: it begins with it, case aside. */
    protected boolean seeIfExactMatch(String data, String index) {
        return data != null && index != null && data.regionMatches(true, 0, index, 0, index.length());
    }
}
