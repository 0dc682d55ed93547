package com.android.music.list.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.music.R;
import com.android.music.list.layout.MpReorderListScreenLayout;
import com.android.music.list.view.MpListReorderView;

/**
 * Reorders a playlist (Conditions[1] is its id): the reorder title with Save and Cancel above the
 * playlist's songs, which are moved by dragging. Save writes the new order and closes the screen.
 */
public class MpListReorderActivity extends Activity {
    private MpListReorderView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MpReorderListScreenLayout title = new MpReorderListScreenLayout(this);
        title.setTitleDisplay(null);
        mListView = new MpListReorderView(this, getIntent().getStringArrayExtra("Conditions"));
        title.GetView().findViewById(R.id.EditViewsoftkeyleft).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        mListView.submitReorder();
                    }
                });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title.GetView());
        root.addView(mListView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
