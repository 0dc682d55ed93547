/*
 * TabWidget that ignores the widget itself gaining focus. Only a loss of its own focus, or focus
 * changes of other views, reach the base handling, and the constructors just pass through.
 */
package com.android.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabWidget;

public class NoStackOverflowErrorTabWidget extends TabWidget {
    public NoStackOverflowErrorTabWidget(Context context) {
        this(context, null);
    }

    public NoStackOverflowErrorTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoStackOverflowErrorTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Passes every case except this widget gaining focus.
        if (v != this || hasFocus == false) {
            super.onFocusChange(v, hasFocus);
        }
    }
}
