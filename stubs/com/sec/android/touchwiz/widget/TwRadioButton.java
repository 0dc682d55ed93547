// Stand-in for the phone ROM's TouchWiz UI library, written from the app's callers.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class TwRadioButton extends RadioButton {
    public TwRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
