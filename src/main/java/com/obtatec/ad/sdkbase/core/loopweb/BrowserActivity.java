/*
 * Full-screen portrait activity that shows an ad landing page built by BrowserPagNative from the
 * URL and optional JSON ad data in the launching intent. It forwards resume, pause and destroy to
 * the page and finishes on the close button or back key. The page reports load start and load
 * finish through the listener callbacks, and the ctop extra decides which of them sends the click
 * tracking request, at most once per activity instance.
 */
package com.obtatec.ad.sdkbase.core.loopweb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.obtatec.ad.sdkbase.common.schedule.MultipleExecutor;
import com.obtatec.ad.sdkbase.core.track.TrackersTask;
import com.obtatec.ad.sspsdk.AdManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserActivity extends Activity implements BrowserPagNative.BrowserPageStateListener {

    public static final String CTOP = "ctop";
    public static final String URL = "url";
    public static final String AD_DATA = "ad_data";
    /**
     * 1 sends click tracking when loading starts, 2 when it finishes (the default); any other
     * value never sends it.
     */
    private int mClickSendOpportunity;
    /**
     * Shared by both load callbacks, so the click is tracked at most once even if the page loads
     * several times.
     */
    private boolean mIsTrackLoad;
    private BrowserPagNative mPagNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The window feature and orientation are set before super.onCreate and before any content
        // view is set.
        super.onCreate(savedInstanceState);
        // 加载广告数据
        Intent intent = getIntent();
        String url = intent.getStringExtra(URL);
        mClickSendOpportunity = intent.getIntExtra(CTOP, 2);
        mPagNative = new BrowserPagNative(this, this, getAdData(intent));
        View view = mPagNative.getWebPage();
        // The activity closes without showing anything if the URL is missing, the SDK is not
        // initialised or the page has no view.
        if (TextUtils.isEmpty(url) || !AdManager.isAdInit() || view == null) { // 数据有误，直接关闭
            finish();
        } else {
            setContentView(view);
            mPagNative.loadUrl(url);
        }
    }

    /**
     * Returns null when the extra is missing or is not valid JSON.
     */
    private JSONObject getAdData(Intent intent) {
        String adDataStr = intent.getStringExtra(AD_DATA);
        JSONObject adDataJsonObject = null;
        if (!TextUtils.isEmpty(adDataStr)) {
            try {
                adDataJsonObject = new JSONObject(adDataStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return adDataJsonObject;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPagNative != null) {
            mPagNative.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPagNative != null) {
            mPagNative.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mPagNative != null) {
            mPagNative.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCloseBtnClick() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onWebStartLoad() {
        if (mClickSendOpportunity == 1) {
            if (!mIsTrackLoad && mPagNative.mClickTrckUrl != null) {
                mIsTrackLoad = true;
                TrackersTask task = new TrackersTask(1, mPagNative.mClickTrckUrl);
                MultipleExecutor.executeIOTask(task);
            }
        }
    }

    @Override
    public void onWebLoadFinish() {
        if (mClickSendOpportunity == 2) {
            if (!mIsTrackLoad && mPagNative.mClickTrckUrl != null) { // 需要加载完成才发送点击事件
                mIsTrackLoad = true;
                TrackersTask task = new TrackersTask(1, mPagNative.mClickTrckUrl);
                MultipleExecutor.executeIOTask(task);
            }
        }
    }

    @Override
    public void onDownLoadChange(int dState, String pk) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True only for the back key, so every other key is reported unhandled without calling
        // super.
        boolean isBackKey = (keyCode == KeyEvent.KEYCODE_BACK);
        if (isBackKey && !isFinishing()) { // 处理返回键
            finish();
        }
        return isBackKey;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
