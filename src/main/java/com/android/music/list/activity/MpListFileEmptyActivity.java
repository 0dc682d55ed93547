package com.android.music.list.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.android.music.common.util.ListUtil;

/** Shown in place of the music tabs when the storage holds no music files (or is gone). */
public class MpListFileEmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(ListUtil.getNoItemString(this, 1));
        setContentView(text);
    }
}
