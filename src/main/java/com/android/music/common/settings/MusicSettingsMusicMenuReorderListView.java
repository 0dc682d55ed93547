package com.android.music.common.settings;

import android.content.Context;

import com.android.music.TouchInterceptor;
import com.android.music.common.util.MusicValueSaveController;

import java.util.ArrayList;

/**
 * The music menu's entries in their saved order, moved by dragging a row onto another place;
 * submitReorder saves the shown order ("3|5|4|..." of R.array.listType indexes).
 */
public class MusicSettingsMusicMenuReorderListView extends TouchInterceptor
        implements TouchInterceptor.DropListener {
    private final MusicSettingsMusicMenuReorderAdapter mAdapter;

    public MusicSettingsMusicMenuReorderListView(Context context) {
        super(context, null);
        mAdapter = new MusicSettingsMusicMenuReorderAdapter(context, this);
        setAdapter(mAdapter);
        setDropListener(this);
    }

    public void drop(int from, int to) {
        ArrayList<MusicSettingsMusicMenuReorderAdapter.ViewItem> items = mAdapter.getArrayList();
        items.add(to, items.remove(from));
        mAdapter.changeArray(items);
    }

    public void submitReorder() {
        StringBuilder order = new StringBuilder();
        for (MusicSettingsMusicMenuReorderAdapter.ViewItem item : mAdapter.getArrayList()) {
            order.append(item.mId).append('|');
        }
        MusicValueSaveController.setMusicMenuOrder(order.toString());
        MusicValueSaveController.saveSettingValue(getContext());
    }
}
