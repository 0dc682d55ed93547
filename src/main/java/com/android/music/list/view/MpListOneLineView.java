/*
 * One-line list that registers itself as its own item click listener. It passes the result of
 * getColumn to MpListOneLineAdapter through setColumn.
 */
package com.android.music.list.view;

import android.content.Context;
import android.provider.MediaStore;

import com.android.music.list.adapter.AbstractMpListAdapter;
import com.android.music.list.adapter.MpListOneLineAdapter;

public class MpListOneLineView extends AbstractMpListView {
    public MpListOneLineView(Context context, int listType, boolean albumart, int checkListType, String[] conditions,
            boolean checkMode) {
        super(context, listType, albumart, checkListType, conditions, checkMode);
        this.setOnItemClickListener(this);
    }

    @Override
    protected void initAdapter(Context context, boolean albumart) {
        mAdapter = new MpListOneLineAdapter(context, mCursor, albumart);
        ((AbstractMpListAdapter) mAdapter).setColumn(getColumn());
        setAdapter(mAdapter);
    }

    /**
     * Only list type 15 names a column, the title; any other type returns a one-element array
     * holding null.
     */
    @Override
    public String[] getColumn() {
        String[] string = new String[1];
        if (mListType == 15) {
            string[0] = MediaStore.MediaColumns.TITLE;
        }

        return string;
    }
}
