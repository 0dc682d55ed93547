package com.android.music;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.music.musiccover.HomePressReceiver;
import com.android.music.push.PushJumpManager;
import com.android.music.splash.GioneeSspAdConsts;
import com.android.music.splash.SplashUtils;
import com.android.music.utils.AdIntervalTimeUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.obtatec.ad.sspsdk.AdManager;
import com.obtatec.ad.sspsdk.listener.AdListener;
import com.obtatec.ad.sspsdk.normalAd.SplashAd;
import com.obtatec.music.facade.OperationCardPresenter;

/**
 * The launcher's splash. It asks for the mobile-traffic consent while the online product still
 * needs it, shows the splash ad, and then opens the screen that
 * GnMusicApp.initIntentForEnterWhichActivity picks. Started with hot_launch (back from the
 * background after the ad interval) it only shows the ad and returns to the screen below.
 */
public class MusicScanResultActivity extends MusicBaseActivity {
    private static final String TAG = "MusicScanResultActivity";
    private static final String HOT_LAUNCH = "hot_launch";
    private static final long SPLASH_TIME = 1500;

    private final Handler mHandler = new Handler();
    private HomePressReceiver mHomePressReceiver;
    private boolean mHotLaunch;
    private boolean mEntered;

    private final Runnable mEnterRunnable = new Runnable() {
        @Override
        public void run() {
            enterNextActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash counts as an ad display, so MusicBaseActivity.onResume does not start a
        // second splash for the ad interval.
        AdIntervalTimeUtil.lastDisplayAdTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_splash);
        mHotLaunch = getIntent().getBooleanExtra(HOT_LAUNCH, false);
        mHomePressReceiver = SplashUtils.registerHomePressReceiver(this);

        if (!mHotLaunch && !AppConfig.getInstance().getIsLocal() && SplashUtils.isNeedTrafficWarn()) {
            AlertDlgFac.createTrafficAlertDlg(this, mTrafficListener).show();
        } else {
            startSplash();
        }
    }

    private final DialogInterface.OnClickListener mTrafficListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The user allows the network: what GnMusicApp.onCreate skipped while the
                // warning was needed starts now.
                MusicPreference.setIsNeedNetworkSettingWarn(MusicScanResultActivity.this, false);
                GnMusicApp.getInstance().mHandler.sendEmptyMessage(GnMusicApp.MSG_NO_NEED_NETWORK_WARNING);
                OperationCardPresenter.getInstance().requestOperattionCardDatas(
                        MusicPreference.getOperationCardTimeStamp(MusicScanResultActivity.this));
                startSplash();
            } else {
                finish();
                SplashUtils.exitMusicApplication();
            }
        }
    };

    private void startSplash() {
        if (!AppConfig.getInstance().getIsLocal()) {
            showSplashAd();
        }
        mHandler.postDelayed(mEnterRunnable, SPLASH_TIME);
    }

    /**
     * The ad SDK adds its view over this screen; while an ad shows, the next screen waits for it
     * to close.
     */
    private void showSplashAd() {
        try {
            SplashAd splashAd = new SplashAd(this, null, GioneeSspAdConsts.AD_SSP_SPLASH_ID);
            splashAd.setIsJumpTargetWhenFail(false);
            AdManager.showSplashAd(this, splashAd, new AdListener() {
                @Override
                public void onAdError(String msg, int errorCode) {
                    LogUtil.i(TAG, "splash ad error " + errorCode + " " + msg);
                }

                @Override
                public void onDisplayAd() {
                    AdIntervalTimeUtil.lastDisplayAdTime = System.currentTimeMillis();
                    mHandler.removeCallbacks(mEnterRunnable);
                }

                @Override
                public void onCloseAd(int closeType) {
                    enterNextActivity();
                }

                @Override
                public void onClickAd(int clickType) {
                }
            });
        } catch (Throwable e) {
            LogUtil.i(TAG, "showSplashAd e=" + e);
        }
    }

    private void enterNextActivity() {
        if (mEntered || isFinishing()) {
            return;
        }
        mEntered = true;
        if (!mHotLaunch) {
            Intent intent = GnMusicApp.getInstance().initIntentForEnterWhichActivity(this);
            startActivity(intent);
        }
        // A link of the app's entry action (play, song list, top list, web page, search, ...)
        // opens its target over the home screen.
        if (getIntent().getData() != null) {
            PushJumpManager.handlePushJump(this, getIntent());
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mEnterRunnable);
        if (mHomePressReceiver != null) {
            unregisterReceiver(mHomePressReceiver);
            mHomePressReceiver = null;
        }
        super.onDestroy();
    }
}
