package com.android.music.list.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.music.common.util.ListUtil;
import com.android.music.list.view.MpListMediaPickerView;

/**
 * Lets the caller pick one song: the list of all songs, whose tap hands the song's URI back as
 * the result (MpListMediaPickerView), or the no-item text when there are none.
 */
public class MediaPickerActivity extends Activity {
    private static final int LIST_TYPE = 1;

    private MpListMediaPickerView mListView;
    private TextView mNoItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mNoItem = new TextView(this);
        mNoItem.setGravity(Gravity.CENTER);
        mNoItem.setVisibility(android.view.View.GONE);
        mListView = new MpListMediaPickerView(this, LIST_TYPE, false, -1, null, false);
        root.addView(mListView);
        root.addView(mNoItem);
        setContentView(root);
        mListView.initViewAdapter();
    }

    public void setNoItem() {
        mNoItem.setText(ListUtil.getNoItemString(this, LIST_TYPE));
        mNoItem.setVisibility(android.view.View.VISIBLE);
    }
}
