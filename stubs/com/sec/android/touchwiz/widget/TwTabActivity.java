// Stand-in for the phone ROM's TouchWiz UI library, written from the app's callers.
package com.sec.android.touchwiz.widget;

import android.app.ActivityGroup;

/** A tab activity whose layout holds a TwTabHost as android:id/tabhost. */
@SuppressWarnings("deprecation")
public class TwTabActivity extends ActivityGroup {
    public TwTabHost getTabHost() {
        return (TwTabHost) findViewById(android.R.id.tabhost);
    }
}
