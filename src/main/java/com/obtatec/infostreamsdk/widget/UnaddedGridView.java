package com.obtatec.infostreamsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of the channels not added, as tall as all its rows so that the page scrolls instead.
 */
public class UnaddedGridView extends GridView {

    public UnaddedGridView(Context context) {
        super(context);
    }

    public UnaddedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
