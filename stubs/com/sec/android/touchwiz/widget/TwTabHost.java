// Stand-in for the phone ROM's TouchWiz UI library, written from the app's callers.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class TwTabHost extends TabHost {
    public TwTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The ROM folds tabs that don't fit into a "more" tab; the platform tab bar scrolls instead. */
    public void setMoreTab(boolean enable) {
    }
}
