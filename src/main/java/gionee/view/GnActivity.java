/*
 * Base activity that applies the library's light theme. If a subclass selects mode 1 before
 * onPostCreate runs, it replaces the system action bar's home, title and icon display with a
 * GnActionBarCustomView showing the stored title and subtitle.
 */
package gionee.view;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

public class GnActivity extends Activity {
    /**
     * This value is separate from GnActionBarCustomView's private mode constants. The default mode
     * 0 leaves the action bar as the theme sets it.
     */
    final int ACTION_BAR_SHOW_HOME = 1;
    private int mActionBarMode = 0;
    private CharSequence mTitle;
    private CharSequence mSubTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_GioneeView_Light);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initActionBarCustomView();
    }
    
    /**
     * These setters only store values. They take effect when initActionBarCustomView reads them in
     * onPostCreate.
     */
    protected void setActionBarMode(int mode) {
    	mActionBarMode = mode;
    }
    
    protected void setActionBarTitle(CharSequence title) {
    	mTitle = title;
    }
    
    protected void setActionBarTitle(CharSequence title, CharSequence subtitle) {
    	mTitle = title;
    	mSubTitle = subtitle;
    }

    private void initActionBarCustomView() {
        if (mActionBarMode == ACTION_BAR_SHOW_HOME) {
            ActionBar actionBar = getActionBar();
            // getActionBar returns null when the theme has no action bar, and then no custom view
            // is installed.
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                // Custom display must be enabled, otherwise the view passed to setCustomView is
                // not shown.
                actionBar.setDisplayShowCustomEnabled(true);
                GnActionBarCustomView actionBarCustomView = new GnActionBarCustomView(this, mTitle, mSubTitle);
                actionBar.setCustomView(actionBarCustomView);
            }
        }
    }
}
