// Stand-in for the phone ROM's TouchWiz UI library, written from the app's callers.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class TwRadioGroup extends RadioGroup {
    public TwRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
