/*
 * Activity base that gives screens a flat light background in place of the parent's masked
 * gradient layout. It overrides MusicBaseActivity's styling hooks: the layout gets a solid color,
 * and the navigation bar gets a white color resource. The navigation-icon and post-resume status
 * bar hooks are replaced with empty bodies so the parent's versions do not run.
 */
package com.android.music.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.android.music.AppConfig;
import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.utils.LogUtil;

public class WhiteBackgroundActivity extends MusicBaseActivity {

    private static final int BM_DEFAULT_MAIN_BG = 0xfffafafa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Turns off both the mask and the gradient before setting the solid color, so mLayout draws
     * only BM_DEFAULT_MAIN_BG.
     */
    @Override
    public void setBackground() {
        LogUtil.i("Activity", "IsBusinessModel");
        mLayout.setMask(false);
        mLayout.setIsDrawGradientColor(false);
        mLayout.setBackgroundColor(BM_DEFAULT_MAIN_BG);
    }

    @Override
    protected void setNavigationBarBgColor(int color){
        try {
            if(AppConfig.getInstance().getIsHasNavigationBar()) {
                // The translucent-navigation flag is cleared and system-bar drawing enabled, or
                // setNavigationBarColor would have no visible effect. The color argument is
                // ignored in favor of the resource.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setNavigationBarColor(getResources().getColor(R.color.navigationbar_white_color));
            }
        } catch (Throwable e) {
            LogUtil.i("Activity", "setNavigationBarColor():e:"+e);
        }
    }

    @Override
    protected void setNavigationBarIconWhite () {

    }

    /**
     * Routing the layout hook through setBackground makes the flat background the only layout
     * styling applied.
     */
    @Override
    protected void setLayoutAttr() {
        setBackground();
    }

    @Override 
    protected void setWindowAttr() {
        getWindow().setStatusBarColor(0);
    }

    @Override
    protected void setStatusbarColorAfterSuperOnResume() {

    }
}
