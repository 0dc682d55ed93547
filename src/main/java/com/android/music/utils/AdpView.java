package com.android.music.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * An adapter view whose item clicks name it.
 */
public abstract class AdpView<T extends Adapter> extends AdapterView<T> {

    public interface OnItemClickListener {
        void onItemClick(AdpView<?> parent, View view, int position, long id);
    }

    public AdpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
