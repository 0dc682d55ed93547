/*
 * Multi-choice list that shows each row's "title" column through MpListGroupAdapter, built from
 * the inherited mCursor.
 */
package com.android.music.list.view;

import android.content.Context;
import android.widget.AbsListView;

import com.android.music.list.adapter.MpListGroupAdapter;

public class MpListGroupView extends AbstractMpListView {
    private MpListGroupAdapter mAdapter;

    public MpListGroupView(Context context, int listType, boolean albumart, int checkListType, String[] conditions,
            boolean checkMode) {
        super(context, listType, albumart, checkListType, conditions, checkMode);
        // Multiple choice lets several rows stay checked at once.
        this.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    protected void initAdapter(Context context, boolean albumart) {
        mAdapter = new MpListGroupAdapter(context, mCursor, albumart);
        setAdapter(mAdapter);
    }

    @Override
    public String[] getColumn() {
        String[] string = new String[] {"title"};

        return string;
    }
}
