/*
 * Runs the ad lifecycle for one ad slot. A request first passes per-slot limits kept in shared
 * preferences; a blocked request sends only a shield request with a reason, and an allowed one
 * goes through mAdProcessor, whose response is checked and delivered to the AdStateChangListener.
 * Clicks are routed by the ad's interaction type to a web page, an app download, an external
 * intent, an installed app or a card dialog, and many paths also launch mTargetIntent. Display,
 * click and launch trackers run on IO tasks and come back through onTrackersRetrun. mErrorInfo
 * carries the slot id, request parameters, timestamps and ad type from getAd into click handling
 * and error reports, so requestAd should run before a click is handled.
 */
package com.obtatec.ad.sdkbase.core.adproxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.obtatec.ad.sdkbase.common.AbsAd;
import com.obtatec.ad.sdkbase.common.Config;
import com.obtatec.ad.sdkbase.common.ConstantPool;
import com.obtatec.ad.sdkbase.common.interfaces.AdControlInterface;
import com.obtatec.ad.sdkbase.common.interfaces.AdInnerViewInterface;
import com.obtatec.ad.sdkbase.common.listeners.AdStateChangListener;
import com.obtatec.ad.sdkbase.common.listeners.ClickAdStateChangListener;
import com.obtatec.ad.sdkbase.common.listeners.TrackerTaskListener;
import com.obtatec.ad.sdkbase.common.schedule.MultipleExecutor;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.common.utils.DownloadUtil;
import com.obtatec.ad.sdkbase.common.utils.ModelUtils;
import com.obtatec.ad.sdkbase.common.utils.NetworkUtils;
import com.obtatec.ad.sdkbase.common.utils.SystemUtils;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;
import com.obtatec.ad.sdkbase.core.downloadapp.DownLoadManager;
import com.obtatec.ad.sdkbase.core.downloadapp.DownloadItem;
import com.obtatec.ad.sdkbase.core.downloadapp.listener.BaseDownloadStateListener;
import com.obtatec.ad.sdkbase.core.downloadapp.listener.DownloadStateListener;
import com.obtatec.ad.sdkbase.core.gamehallcustomized.Source;
import com.obtatec.ad.sdkbase.core.imageloader.ImageLoader;
import com.obtatec.ad.sdkbase.core.loopweb.BrowserActivity;
import com.obtatec.ad.sdkbase.core.net.AbsNetProcessor;
import com.obtatec.ad.sdkbase.core.net.AbsNetTask;
import com.obtatec.ad.sdkbase.core.net.http.HttpHelper;
import com.obtatec.ad.sdkbase.core.reporterro.EroMsg;
import com.obtatec.ad.sdkbase.core.reporterro.ReportEroTask;
import com.obtatec.ad.sdkbase.core.reporterro.ReportEroUtil;
import com.obtatec.ad.sdkbase.core.request.AdParameter;
import com.obtatec.ad.sdkbase.core.request.AdResponse;
import com.obtatec.ad.sdkbase.core.request.LoadAdTask;
import com.obtatec.ad.sdkbase.core.request.LoadShieldTask;
import com.obtatec.ad.sdkbase.core.track.TrackersTask;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main interaction for the ads which has shown to user.<br>
 * 1)track the ad.<br>
 * 2)request ad.<br>
 * 3)ad function process.
 */
public class AdController implements TrackerTaskListener, AdControlInterface {
    private static final String TAG = "AdController";
    /**
     * Compared with the response's mErrorCode in onDataReceived; any other code becomes a load
     * failure, and code 6 gets its own no-ad message instead of the generic business_error_code
     * text.
     */
    private static final int RESULT_CONTENT_OK = 0;
    private static final int RESULT_NO_CONENT = 6;
    /** Could not display the ad in the same viewer, default interval is 60s. */
    private long mAdRequestInterval = 60 * 1000;
    /** Could not display the ad in the same viewer for 3 times. */
    private int mGetAdInSameViewTimes = 3;

    /**
     * Held weakly so the controller does not keep an Activity alive; every use must handle a null
     * result, and replaceContext swaps in a new one.
     */
    private WeakReference<Context> mContextReference;
    /** The record of the error message.also can use to report error or success. */
    private ErrorInfo mErrorInfo;
    /**
     * Receives onStart, onAdReach and onAdError; may be null, and each call site checks for that.
     */
    private AdStateChangListener mAdStateListener;

    /**
     * The slot id lives in mErrorInfo, so every per-slot preference key, shield request and error
     * report built later reads it from there.
     */
    public AdController(Context context, String adSlotId, AdStateChangListener adStateListener) {
        mContextReference = new WeakReference<Context>(context);
        mErrorInfo = new ErrorInfo();
        mErrorInfo.mAdslotId = adSlotId;
        mAdStateListener = adStateListener;
    }

    /**
     * Set at the start of every clickAd call, even when that click then stops for lack of network;
     * nothing resets it.
     */
    private boolean mIsHasClick = false;

    public boolean isHasClick() {
        return mIsHasClick;
    }

    /**
     * Set in clickAd only when the click URL is usable. getDownloadStateListener copies it into
     * the base download listener only when that listener is first created, so a later value is not
     * passed on there.
     */
    private ClickAdStateChangListener mClickAdStateChangListener;

    /**
     * If the base download listener already exists, the custom listener is attached now; otherwise
     * getDownloadStateListener attaches it when it creates the base listener. Passing null does
     * not detach a listener that is already attached.
     */
    public void setDownloadStateListener(DownloadStateListener downloadStateListener) {
        mDownloadStateListener = downloadStateListener;
        if (downloadStateListener != null && mBaseDownloadStateListener != null) {
            mBaseDownloadStateListener.setCustomListener(downloadStateListener);
        }
    }

    /**
     * Gets every tracker result after onTrackersRetrun has done its own error reporting.
     */
    private TrackerTaskListener mTrackerListener;

    @Override
    public void setTrackerTaskListener(TrackerTaskListener listener) {
        mTrackerListener = listener;
    }

    @Override
    public long getReqestAdTimeInterval() {
        // Starts at 60 s and is overwritten by each successful response in onDataReceived.
        return mAdRequestInterval;
    }

    @Override
    public int getRequestAdRecycleTimes() {
        return mGetAdInSameViewTimes;
    }

    /**
     * Read by the delayed display runnable; if the view is dismissed before the exposure delay
     * ends, the display tracker is not sent.
     */
    private boolean mIsAdViewDismissed;

    public void setAdViewDismissed(boolean dismissed) {
        mIsAdViewDismissed = dismissed;
    }

    /**
     * Result of the most recent gating check in getAd; false until the first request.
     */
    private boolean mIsAllowRequestAd;

    public boolean getAllowRequestAd() {
        return mIsAllowRequestAd;
    }

    /**
     * Called for every parsed response, including error ones, before the error code is checked.
     * Both values are written through one editor and saved with a synchronous commit.
     */
    private void setSp(AdResponse adResponse) {
        SharedPreferences.Editor editor = UIUtils.getSp().edit();
        setShowAdTimesSp(adResponse.mShowAdTimesOneDay, editor);
        setShowAdIntervalMinuteSp(adResponse.mshowAdInterval, editor);
        editor.commit();
    }

    private void setShowAdIntervalMinuteSp(int interval, SharedPreferences.Editor editor) {
        try {
            // The key is the prefix joined with the slot id. UIUtils.getIntervalMinute reads it
            // back in isAllowRequestAd, where 0 turns off the minimum-interval check.
            editor.putInt("interval_key_pre" + mErrorInfo.mAdslotId, interval);
        } catch (Exception e) {
        }
    }

    private void setShowAdTimesSp(int showAdTimesOneDay, SharedPreferences.Editor editor) {
        // A server value of 0 is stored as -1. getShowAdTimes returning 0 means the daily quota is
        // used up, and setAdShowSuccessSp only decrements positive counts, so -1 never reaches 0
        // and acts as no limit.
        if (showAdTimesOneDay == 0) {
            showAdTimesOneDay = -1;
        }
        // The quota is rewritten only when the last successful request was not today, so later
        // responses on the same day cannot refill it. Example: the first response of a day says 5;
        // five displays bring the count to 0, and same-day responses leave it at 0.
        if (!isSameDay()) {
            editor.putInt("times_one_day_key_pre" + mErrorInfo.mAdslotId, showAdTimesOneDay);
        }
    }

    /**
     * Compares only the day of month, then also requires less than Config.ONE_DAY_TIMEMILLIS
     * elapsed, so the same date a month apart does not match. Example: last success at 23:00 on
     * the 3rd and now 01:00 on the 4th gives different dates, so false. A last time of 0, meaning
     * never, is far in the past and also gives false.
     */
    private boolean isSameDay() {
        long lastTime = UIUtils.getLastRequestAdSuccessTime(mErrorInfo.mAdslotId);
        Calendar currentC = Calendar.getInstance();
        currentC.setTimeInMillis(System.currentTimeMillis());
        int currentDate = currentC.get(Calendar.DATE);

        currentC.setTimeInMillis(lastTime);
        int lastDate = currentC.get(Calendar.DATE);
        return currentDate == lastDate
                && (System.currentTimeMillis() - lastTime < Config.ONE_DAY_TIMEMILLIS);
    }

    @Override
    public final void requestAd(int adType, int[] attrs, boolean isSync) {
        // Same as the other overload, with an empty app id and package name.
        getAd("", "", adType, attrs, isSync);
    }

    @Override
    public final void requestAd(String appId, String pkg, int adType,
            int[] attrs, boolean isSync) {
        getAd(appId, pkg, adType, attrs, isSync);
    }

    /**
     * Reached only for response code 0. An empty or missing ad list fails with -7; otherwise only
     * the first ad's timeout and type decide the outcome.
     */
    private void checkData(AdResponse response, boolean isSync) {
        List<AbsAd.Ad> adms = response.mAdms;
        if (adms == null || adms.isEmpty()) {
            onAdLoadFailed("广告返回0，广告数据集没有广告数据", -7, isSync);
            return;
        }
        // Invoke the notify to update the ad view.
        int adType = adms.get(0).mAdType;
        // True when the response came back in time. Example: request sent at t, response at t+3000
        // ms, mRequestTimeout 5000 gives 3000 <= 5000, so the ads are checked further; at t+6000
        // the request fails with -2.
        boolean isRequestTimout = (System.currentTimeMillis() - mErrorInfo.mRequestTime) <= adms
                .get(0).mRequestTimeout;
        if (isRequestTimout) {
            // 请求的广告和返回的广告类型不一致，拒绝展现
            if (adType != mErrorInfo.mAdType.getType()
                    && (!"ASDK".equals("SSP_SDK") || mErrorInfo.mAdType != ConstantPool.AdType.API)) {
                // When the first ad's type differs from the requested type, the failure reason
                // names both types and the code is -6.
                String errorReason = mErrorInfo.mAdType.getName() + "不支持展示"
                        + ConstantPool.AdType.getAdTypeByType(adType).getName();
                onAdLoadFailed(errorReason, -6, isSync);
            } else {
                if (mAdStateListener != null) {
                    // Ads are delivered on the calling thread even for async requests, while
                    // failures for async requests are posted to the UI thread by onAdLoadFailed.
                    mAdStateListener.onAdReach(adms, isSync);
                }
            }
        } else {
            AdLogUtils.d("广告请求超时" + adms.get(0).mRequestTimeout);
            onAdLoadFailed("广告请求超时", -2, isSync);
        }
    }

    /**
     * Synchronized because each request overwrites the shared mErrorInfo fields. The parameters
     * and request time must be set before the gating check, because a shield request and checkData
     * both read them. Checks run in a fixed order: request limits (-821), network (-1280), then
     * empty slot id (-1281).
     */
    private synchronized void getAd(String appId, String pkg, int adType,
            final int[] attrs, final boolean isSync) {
        mErrorInfo.mAdParameter = new AdParameter(appId, mErrorInfo.mAdslotId,
                pkg, attrs);
        mErrorInfo.mRequestTime = System.currentTimeMillis();

        // 广告请求策略
        mErrorInfo.mAdType = ConstantPool.AdType.getAdTypeByType(adType);
        mIsAllowRequestAd = isAllowRequestAd(isSync);
        if (!mIsAllowRequestAd) {
            onAdLoadFailed("广告请求被限制", -821, isSync);
            return;
        }

        // A network type of -1 means no connection, here and in every other check in this class.
        int networkType = NetworkUtils.getNetworkType();
        boolean isNetworkAvaliable = (networkType != -1);
        if (!isNetworkAvaliable) {
            onAdLoadFailed("无网络", -1280, isSync);
            return;
        }
        AdLogUtils.i("getAd start :" + EroMsg.formatDate(System.currentTimeMillis()));
        if (!TextUtils.isEmpty(mErrorInfo.mAdslotId)) {
            // The processor then calls back into mAdProcessor's onStart and one of onDataReceived,
            // onErrorReceived or onNetworkError.
            mAdProcessor.process(isSync);
        } else {
            onAdLoadFailed("广告id为空", -1281, isSync);
        }
    }

    /**
     * Applies three checks in order; the first that blocks sends a shield request with its reason
     * and returns false. Example: getNoAdDays is 2 and the first request was 1 day ago, so the
     * result is NEW_USER. With an interval of 10 minutes and the last success 4 minutes ago, the
     * result is TIMES_TOO_FAST. A stored count of 0 on the same day gives TIMES_OVER.
     */
    private boolean isAllowRequestAd(boolean isSync) {
        boolean isAllowRequestAd = false;
        boolean newUserNoAd = (System.currentTimeMillis() - UIUtils.getFirstRequestAdTime()) < UIUtils
                .getNoAdDays() * Config.ONE_DAY_TIMEMILLIS;

        AdLogUtils.i("newUserNoAd:" + newUserNoAd);
        if (newUserNoAd) {
            requestSheildNet(isSync, "NEW_USER");
            return isAllowRequestAd;
        }
        int intervalMinute = UIUtils.getIntervalMinute(mErrorInfo.mAdslotId);
        boolean requestAdTimesTooFast = intervalMinute == 0 ? false : (System.currentTimeMillis() - UIUtils
                .getLastRequestAdSuccessTime(mErrorInfo.mAdslotId)) < intervalMinute * 60 * 1000;

        AdLogUtils.i("requestAdTimesTooFast:" + requestAdTimesTooFast + ", " + intervalMinute);
        if (requestAdTimesTooFast) {
            requestSheildNet(isSync, "TIMES_TOO_FAST");
            return isAllowRequestAd;
        }

        // Only an exact 0 counts as used up; -1 (no limit) and positive counts pass.
        boolean requestAdTimesOver = UIUtils.getShowAdTimes(mErrorInfo.mAdslotId) == 0 ? true
                : false;
        boolean isSameDay = isSameDay();

        AdLogUtils.i("requestAdTimesOver:" + requestAdTimesOver + "   isSameDay:" + isSameDay);
        if (requestAdTimesOver && isSameDay) {
            // 当天广告请求已满。
            requestSheildNet(isSync, "TIMES_OVER");
            return isAllowRequestAd;
        }
        isAllowRequestAd = true;
        return isAllowRequestAd;
    }

    /**
     * The reason is written into the shared AdParameter that LoadShieldTask is built from, so it
     * must be set before process runs.
     */
    private void requestSheildNet(boolean isSync, String sheildReason) {
        mErrorInfo.mAdParameter.setSheildReason(sheildReason);
        mAdSheildProcessor.process(isSync);
    }

    /**
     * Network callbacks for the ad request. Each result path stamps mResponseTime before handing
     * the result to onAdLoadFailed or checkData.
     */
    protected AbsNetProcessor mAdProcessor = new AbsNetProcessor() {
        @Override
        public void onStart() {
            mErrorInfo.mRequestStartTime = System.currentTimeMillis();
            // Forwards to the outer onStart, which logs the start time and notifies the state
            // listener.
            AdController.this.onStart();
        }

        @Override
        public void onNetworkError(boolean isSync) {
            mErrorInfo.mResponseTime = System.currentTimeMillis();
            onAdLoadFailed("网络异常", -1280, isSync);
            AdLogUtils.i("广告返回时间:" + EroMsg.formatDate(System.currentTimeMillis()));
        }

        @Override
        public void onErrorReceived(String errorReason, int errorCode, boolean isSync) {
            mErrorInfo.mResponseTime = System.currentTimeMillis();
            onAdLoadFailed(errorReason, errorCode, isSync);
            AdLogUtils.i("广告错误:" + EroMsg.formatDate(mErrorInfo.mResponseTime));
        }

        @Override
        public void onDataReceived(HttpHelper.HttpResult httpResult, boolean isSync) throws Exception {
            mErrorInfo.mResponseTime = System.currentTimeMillis();
            AdLogUtils.i(AdLogUtils.NET_TAG + "广告返回时间:"
                    + EroMsg.formatDate(mErrorInfo.mResponseTime));
            // Parses the body, saves the daily-count and interval limits, and keeps the request id
            // for error reports. Only code 0 updates the same-view interval and times and moves on
            // to checkData. An exception from parsing is thrown to AbsNetProcessor and skips
            // savePackageNames.
            String responseString = httpResult.getString();
            AdLogUtils.i(AdLogUtils.NET_TAG + " response= " + responseString);
            AdResponse response = AdResponse.getBeanFromJson(responseString);
            setSp(response);
            mErrorInfo.mRequestId = response.mRequestId;
            int errorCode = response.mErrorCode;
            if (errorCode == RESULT_CONTENT_OK) {
                AdLogUtils.i("AbsNetProccseonAdReceive");
                // A static value, so every controller instance sees the expiration time from the
                // latest successful response.
                Config.sExpirationTime = response.mExpirationTime;
                mAdRequestInterval = response.mGetAdInSameViewInterval;
                mGetAdInSameViewTimes = response.mGetAdInSameViewTimes;
                checkData(response, isSync);
            } else {
                String errorReason = "";
                if (errorCode == RESULT_NO_CONENT) {
                    errorReason = "无广告";
                } else {
                    errorReason = "business_error_code:" + errorCode;
                }
                onAdLoadFailed(errorReason, errorCode, isSync);
            }
            SystemUtils.savePackageNames();
        }

        @Override
        protected AbsNetTask createNetTask(boolean isSync) {
            // Built from the AdParameter that getAd created for this request.
            return new LoadAdTask(mErrorInfo.mAdParameter, isSync);
        }
    };

    /**
     * Sends the shield report and ignores every outcome; no callback reaches the state listener.
     */
    protected AbsNetProcessor mAdSheildProcessor = new AbsNetProcessor() {
        @Override
        public void onStart() {

        }

        @Override
        public void onNetworkError(boolean isSync) {

        }

        @Override
        public void onErrorReceived(String errorReason, int errorCode, boolean isSync) {

        }

        @Override
        public void onDataReceived(HttpHelper.HttpResult result, boolean isSync) throws Exception {

        }

        @Override
        protected AbsNetTask createNetTask(boolean isSync) {
            return new LoadShieldTask(mErrorInfo.mAdParameter, isSync);
        }
    };

    private void onStart() {
        mErrorInfo.mRequestStartTime = System.currentTimeMillis();
        AdLogUtils.i(AdLogUtils.NET_TAG + "广告开始请求时间:"
                + EroMsg.formatDate(System.currentTimeMillis()));
        if (mAdStateListener != null) {
            mAdStateListener.onStart();
        }
    }

    /**
     * For a synchronous request the listener is called on the current thread. Otherwise the call
     * is posted through UIUtils.post, so the listener never runs on the network thread.
     */
    private void onAdLoadFailed(final String errorReason, final int errorCode, final boolean isSync) {
        if (isSync) {
            handleAdLoadFailed(errorReason, errorCode, isSync);
        } else {
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    handleAdLoadFailed(errorReason, errorCode, isSync);
                }
            });
        }
    }

    private void handleAdLoadFailed(String errorReason, int errorCode, boolean isSync) {
        AdLogUtils.d("onAdLoadFailed errorMsg:" + errorReason + ",,,errorCode:" + errorCode);
        if (mAdStateListener != null) {
            mAdStateListener.onAdError(errorReason, errorCode, isSync);
        }
    }

    /**
     * Created lazily and reused by every download started from this controller.
     */
    private BaseDownloadStateListener mBaseDownloadStateListener;
    private DownloadStateListener mDownloadStateListener;
    /**
     * The last ad given to reportDisplayAd with an exposure delay; a later delayed ad replaces it
     * before the pending runnable reads it.
     */
    private AbsAd.Ad mAdInfo;
    private Runnable mSubmitDisplayAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsAdViewDismissed) {
                submitDisplayAd(mAdInfo);
            }
        }
    };
    /**
     * Launched after many click paths. For splash ads gotoActivity also starts it before the ad's
     * own intent.
     */
    private Intent mTargetIntent;
    /**
     * Written by gotoActivity and read right after the call by gotoActivityAndTrackerClickEvent.
     */
    private boolean mGotoActivitySuccess;

    /**
     * Returns false only when the click URL cannot be turned into a game hall intent, which lets
     * clickAd try the app store next.
     */
    private boolean isGameHallResponsed(String click_url, AbsAd.Ad ad) {
        Intent intent = createIntent4GameHall(click_url, ad);
        if (intent == null) {
            return false;
        }
        return GameHallOrAppStoreProcess(ad, intent, UIUtils.isGameHallAddedDownloadTracker());
    }

    /**
     * When no activity resolves the intent, or the download-tracker flag is off, this opens mH5Url
     * and still returns true. It returns false only when launching the resolved intent fails, so
     * clickAd falls through to the next option.
     */
    private boolean GameHallOrAppStoreProcess(AbsAd.Ad ad, Intent intent, boolean isAddedDownload) {
        boolean gotoActivity = true;
        if (isIntentMatched(intent)) {
            if (!isAddedDownload) {
                openWebPage(ad, ad.mH5Url);
            } else {
                if (gotoActivityAndTrackerClickEvent(intent, ad)) {
                    if (mClickAdStateChangListener != null) {
                        // State 4 is reported only after the external activity started.
                        mClickAdStateChangListener
                                .onClickAdStateChang(4);
                    }
                } else {
                    gotoActivity = false;
                }
            }
        } else {
            openWebPage(ad, ad.mH5Url);
        }
        return gotoActivity;
    }

    private boolean isAppStoreResponsed(String click_url, AbsAd.Ad ad) {
        Intent intent = null;
        // 如果是JSON格式， 就跳应用商店
        intent = createIntent4AppStore(click_url, ad);
        if (intent == null) {
            return false;
        }
        // Uses the app-store download-tracker flag, where the game hall path uses the game hall
        // flag.
        return GameHallOrAppStoreProcess(ad, intent, UIUtils.isAppStoreAddedDownloadTracker());
    }

    @Override
    public void clickAd(final AbsAd.Ad ad, ClickAdStateChangListener listener) {
        AdLogUtils.i(AdLogUtils.CLICK_TAG + " time:"
                + EroMsg.formatDate(System.currentTimeMillis()));
        mIsHasClick = true;
        int networkType = NetworkUtils.getNetworkType();
        if (networkType == -1) {
            UIUtils.showToastSafe("无网络");
            return;
        }
        String clickUrl = ad.mClickUrl;
        boolean isClickUrlEffective = !TextUtils.isEmpty(clickUrl) && !Config.isMonkeyTest();
        if (isClickUrlEffective) {
            int interactionType = ad.mInteractionType;
            mClickAdStateChangListener = listener;
            submitDisplayAd(ad);
            if (interactionType == 1) {
                AdLogUtils.i(AdLogUtils.CLICK_TAG + " clickUrl:" + clickUrl.trim());
                if (UIUtils.isWebUrl(clickUrl.trim())) {
                    // A web URL ending in .apk takes the download path; any other web URL opens in
                    // the in-app browser.
                    if (clickUrl.endsWith(".apk")) {
                        executeDonwload(ad);
                    } else {
                        openWebPage(ad, clickUrl);
                    }
                    return;
                }
            } else if (interactionType == 2) {
                executeDonwload(ad);
                return;
            } else if (interactionType == 6) {
                // The game hall intent is tried first; the app store is tried only when the game
                // hall intent could not be built.
                if (isGameHallResponsed(clickUrl, ad) || isAppStoreResponsed(clickUrl, ad)) {
                    return;
                }
            } else if (interactionType == 4) {
                // Opens the installed app, or the H5 page if opening failed.
                if (!openApp(ad)) {
                    openWebPage(ad, ad.mH5Url);
                }
                return;
            } else if (interactionType == 5) {
                if (!alertCardDialog(ad)) {
                    openWebPage(ad, ad.mH5Url);
                }
                return;
            }
        }
        gotoActivity(mTargetIntent, ad);
    }

    /**
     * Returns false, so the caller opens the H5 page, when the context is gone or is not an
     * Activity, when the ad is a splash, when the ad has no game store extra, or when no dialog
     * can be shown. On success the click tracker is sent as soon as the card appears.
     */
    private boolean alertCardDialog(final AbsAd.Ad ad) {
        boolean result = false;
        final Context context = mContextReference.get();
        boolean forbid = context == null || !(context instanceof Activity)
                || mErrorInfo.mAdType == ConstantPool.AdType.SPLASH || ad.mGameStoreExtra == null;
        if (forbid) {
            return result;
        }
        CartDialogView cartDialogView = new CartDialogView(context, ad, getDownloadStateListener());
        final AlertDialog alertDialog = UIUtils.createDialog(context);
        if (alertDialog == null || alertDialog.isShowing()) {
            return result;
        }
        alertDialog.show();
        UIUtils.setContentViewToDialog(cartDialogView, alertDialog, context, Gravity.CENTER,
                50, 280);
        cartDialogView.setAlertDialog(alertDialog);
        View lookMoreTextView = cartDialogView.getLookMoreTextView();
        if (lookMoreTextView != null) {
            // The look-more view opens the H5 page and closes the card.
            lookMoreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openWebPage(ad, ad.mH5Url);
                    alertDialog.dismiss();
                }
            });
        }
        trackerClickEvent(ad);
        result = true;
        return result;
    }

    /**
     * The flag on the ad object makes the click tracker, type 1, go out only once per ad,
     * whichever click path reaches it first.
     */
    public void trackerClickEvent(final AbsAd.Ad ad) {
        if (!ad.mIsClickTrkSubmitted) {
            ad.mIsClickTrkSubmitted = true;
            submitTracker(ad, 1);
        }
    }

    /**
     * The success flag is reset first so callers read this call's result. For a splash Activity
     * the target intent starts first, unless it is the same intent, then the ad intent, and then
     * the splash finishes. A non-Activity context gets FLAG_ACTIVITY_NEW_TASK, which Android
     * requires when starting from outside an Activity. Any exception leaves the flag false.
     */
    private void gotoActivity(Intent intent, AbsAd.Ad ad) {
        mGotoActivitySuccess = false;
        Context context = mContextReference.get();
        if (intent == null || context == null) {
            return;
        }
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (mErrorInfo.mAdType == ConstantPool.AdType.SPLASH) {
                    if (mTargetIntent != null && intent != mTargetIntent) {
                        activity.startActivity(mTargetIntent);
                    }
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    activity.startActivity(intent);
                }
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UIUtils.getContext().startActivity(intent);
            }
            mGotoActivitySuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The click tracker is sent before the launch attempt, so it goes out even when the launch
     * fails.
     */
    private boolean gotoActivityAndTrackerClickEvent(Intent intent, AbsAd.Ad ad) {
        boolean flag = false;
        try {
            trackerClickEvent(ad);
            gotoActivity(intent, ad);
            flag = mGotoActivitySuccess;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * The click URL must be JSON with action and type keys; any parse error, missing key or
     * rejected type makes the method return null. The ad source string goes under three extra
     * keys.
     */
    private Intent createIntent4GameHall(String click_url, AbsAd.Ad ad) {
        Intent intent = null;
        try {
            JSONObject jsonObject = new JSONObject(click_url);
            intent = new Intent();
            Source source = ModelUtils.getSourceStr(ad);
            String sourceStr = source.toString();
            intent.putExtra("source", sourceStr);
            intent.putExtra("from", sourceStr);
            intent.putExtra("adSource", sourceStr);
            intent.setAction(jsonObject.getString("action"));
            putExtra(intent, jsonObject);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = null;
        }
        return intent;
    }

    /**
     * An empty type throws so that the caller returns null. A missing packageName or gameId for a
     * gamedetail type also throws. Splash ads get adType set to launch.
     */
    private void putExtra(Intent intent, JSONObject jsonObject) throws JSONException {
        String type = jsonObject.getString("type");
        if (TextUtils.isEmpty(type)) {
            throw new JSONException("type is null");
        }
        if (mErrorInfo.mAdType == ConstantPool.AdType.SPLASH) {
            intent.putExtra("adType", "launch");
        }
        if ("gamedetail".equals(type)) {
            String packageName = jsonObject.getString("packageName");
            intent.putExtra("packageName", packageName);
            intent.putExtra("target_packagename", packageName);
            intent.putExtra("gameId", jsonObject.getString("gameId"));
        }
    }

    /**
     * MATCH_DEFAULT_ONLY limits the match to activities that accept CATEGORY_DEFAULT. Any
     * exception counts as no match.
     */
    private boolean isIntentMatched(Intent intent) {
        boolean success = false;
        ResolveInfo resolveInfo;
        try {
            resolveInfo = UIUtils.getContext().getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * The JSON activity field becomes the intent action, and a missing key makes the method return
     * null. An empty activity gives a bare Intent, which still goes through the resolve check in
     * GameHallOrAppStoreProcess.
     */
    private Intent createIntent4AppStore(String click_url, AbsAd.Ad ad) {
        try {
            JSONObject jsonObject = new JSONObject(click_url);
            final String activity = jsonObject.getString("activity");
            Intent intent = null;
            if (!TextUtils.isEmpty(activity)) {
                intent = new Intent(activity);
                intent.putExtra("PACKAGENAME", jsonObject.getString("packagename"));
                intent.putExtra("GIONEE_DOWNLOAD_APP",
                        jsonObject.getBoolean("gionee_download_app"));
                intent.putExtra("CHANNEL", "gn_ad");
                intent.putExtra("source",
                        ModelUtils.getSourceStr(ad).toJsonObject().toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent();
            }
            return intent;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens BrowserActivity with the URL, the ad's tracker and game data as JSON, and the click
     * tracker timing value. The click tracker is sent as part of the launch. If the context is
     * gone, nothing happens and no tracker is sent.
     */
    private void openWebPage(AbsAd.Ad ad, String url) {
        Context context = mContextReference.get();
        if (context != null) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("ad_data", createH5Data(ad));
            intent.putExtra("ctop",
                    ad.mClickTackerSubmmitOpportunity);
            gotoActivityAndTrackerClickEvent(intent, ad);
        }
    }

    /**
     * Exceptions are swallowed, so a failure partway through still returns the entries added
     * before it.
     */
    private String createH5Data(AbsAd.Ad ad) {
        JSONObject adDataObject = new JSONObject();
        try {
            setTrackerData(ad, adDataObject);
            setGameStoreData(ad, adDataObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adDataObject.toString();
    }

    private void setGameStoreData(AbsAd.Ad ad, JSONObject adDataObject) throws JSONException {
        if (ad.mGameStoreExtra != null) {
            adDataObject.put("name", ad.mGameStoreExtra.name);
            adDataObject.put("slogan", ad.mGameStoreExtra.slogan);
            adDataObject.put("icon_url", ad.mGameStoreExtra.iconUrl);
            adDataObject.put("dwnl_url", ad.mGameStoreExtra.dwnlUrl);
            adDataObject.put("bundle", ad.mGameStoreExtra.bundle);
            adDataObject.put("md5", ad.mGameStoreExtra.md5);
            adDataObject.put("score", ad.mGameStoreExtra.score);
            adDataObject.put("dwnl_cnt", ad.mGameStoreExtra.dwnlCnt);
        }
    }

    /**
     * Each tracker list is stored as the text Arrays.toString produces, such as "[a, b]", not as a
     * JSON array; a missing group becomes the string "null".
     */
    private void setTrackerData(AbsAd.Ad ad, JSONObject adDataObject) throws JSONException {
        adDataObject.put("clktrackers",
                Arrays.toString(ad.mTrackerGroup.get(1)));
        adDataObject.put("dwnlst",
                Arrays.toString(ad.mTrackerGroup.get(2)));
        adDataObject.put("dwnlst_4g",
                Arrays.toString(ad.mTrackerGroup.get(8)));
        adDataObject.put("dwnlst_order",
                Arrays.toString(ad.mTrackerGroup.get(9)));
        adDataObject.put("dwnltrackers",
                Arrays.toString(ad.mTrackerGroup.get(3)));
        adDataObject.put("dwnltrackers_4g",
                Arrays.toString(ad.mTrackerGroup.get(16)));
        adDataObject.put("dwnltrackers_order",
                Arrays.toString(ad.mTrackerGroup.get(17)));
        adDataObject.put("intltrackers",
                Arrays.toString(ad.mTrackerGroup.get(4)));
        adDataObject.put("launchtrackers",
                Arrays.toString(ad.mTrackerGroup.get(7)));
        adDataObject.put("deep_link", ad.mDeepLink);
    }

    /**
     * An installed package is opened; otherwise the download path runs, which may ask the user for
     * confirmation first.
     */
    public void executeDonwload(final AbsAd.Ad ad) {
        String pkgName = ad.mDownloadPckName.trim();
        boolean isInstalled = DownLoadManager.obtain().isAppInstalled(pkgName);
        if (isInstalled) {
            openApp(ad);
        } else {
            loadApppPatchNet(ad);
        }
    }

    /**
     * mTargetIntent is launched, with the click tracker, before the app is opened, so it starts
     * even when opening fails. The launch tracker, type 7, is sent only on success, and false lets
     * the caller open the H5 page instead.
     */
    private boolean openApp(AbsAd.Ad ad) {
        gotoActivityAndTrackerClickEvent(mTargetIntent, ad);
        String pkgName = TextUtils.isEmpty(ad.mDownloadPckName) ? "" : ad.mDownloadPckName.trim();
        boolean openSuccess = DownLoadManager.obtain().openApp(ad.mDeepLink, pkgName,
                -1);
        if (openSuccess) {
            submitTracker(ad, 7);
        }
        AdLogUtils.i("打开已安装app:" + pkgName);
        return openSuccess;
    }

    private void loadApppPatchNet(final AbsAd.Ad ad) {
        int networkType = NetworkUtils.getNetworkType();
        boolean isNetworkAvaliable = (networkType != -1);
        if (!isNetworkAvaliable) {
            UIUtils.showToastSafe("当前无网络");
            return;
        }
        Context context = mContextReference.get();
        // Confirmation is asked only with an Activity context, a network type other than 2, and
        // the dwlconfirm preference on (true when unset); otherwise the download starts at once
        // with start type 0.
        boolean needConfirm = context != null && context instanceof Activity
                && networkType != 2
                && UIUtils.getSp().getBoolean("dwlconfirm", true);
        if (needConfirm) {
            processFlowTip(ad);
        } else {
            downLoadApp(ad, 0);
        }
    }

    /**
     * The negative button reports a cancel and still starts the download with start type 2. The
     * positive button reports a confirm and downloads with start type 1. Cancelling the dialog
     * reports a cancel and starts nothing. All three paths launch mTargetIntent. Any exception
     * while building the dialog is swallowed, and no download starts.
     */
    private void processFlowTip(final AbsAd.Ad ad) {
        try {
            final Context context = mContextReference.get();
            if (context == null) {
                return;
            }
            FlowTipDialogView flowTipDialogView = new FlowTipDialogView(context);
            final AlertDialog alertDialog = UIUtils.createDialog(context);
            if (alertDialog == null || alertDialog.isShowing()) {
                return;
            }
            alertDialog.show();
            UIUtils.setContentViewToDialog(flowTipDialogView, alertDialog, context,
                    Gravity.BOTTOM, 0, 210);
            View negativeView = flowTipDialogView.getNegativeView();
            negativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (mClickAdStateChangListener != null) {
                        mClickAdStateChangListener
                                .onClickAdStateChang(ClickAdStateChangListener.STATE_OPTION_DIALOG_CANCLE);
                    }
                    DownLoadManager.obtain().downloadWithShow(
                            createDownloadItem(ad, 2));
                    gotoActivity(mTargetIntent, ad);
                    alertDialog.dismiss();
                }
            });
            View positiveView = flowTipDialogView.getPositiveView();
            positiveView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (mClickAdStateChangListener != null) {
                        mClickAdStateChangListener
                                .onClickAdStateChang(ClickAdStateChangListener.STATE_OPTION_DIALOG_CONFIRM);
                    }
                    downLoadApp(ad, 1);
                    alertDialog.dismiss();
                }
            });

            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (mClickAdStateChangListener != null) {
                        mClickAdStateChangListener
                                .onClickAdStateChang(ClickAdStateChangListener.STATE_OPTION_DIALOG_CANCLE);
                    }
                    gotoActivity(mTargetIntent, ad);
                }
            });
            // The open state is reported only after all three handlers are set.
            if (mClickAdStateChangListener != null) {
                mClickAdStateChangListener
                        .onClickAdStateChang(ClickAdStateChangListener.STATE_OPTION_DIALOG_OPEN);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The click listener is captured only when the base listener is created. Its text view is
     * cleared on every call, so a view from an earlier caller is not updated.
     */
    private BaseDownloadStateListener getDownloadStateListener() {
        if (mBaseDownloadStateListener == null) {
            mBaseDownloadStateListener = new BaseDownloadStateListener();
            mBaseDownloadStateListener.setErrorInfo(mErrorInfo);
            mBaseDownloadStateListener.setClickAdStateChangListener(mClickAdStateChangListener);
            if (mDownloadStateListener != null) {
                mBaseDownloadStateListener.setCustomListener(mDownloadStateListener);
            }
        }
        mBaseDownloadStateListener.setTextView(null);
        return mBaseDownloadStateListener;
    }

    /**
     * The start type comes from the caller: 0 for a direct download, 1 for the confirm button, 2
     * for the negative button.
     */
    private DownloadItem createDownloadItem(AbsAd.Ad ad, int startType) {
        DownloadItem downloadItem = DownloadUtil.createDownloadItem(ad);
        downloadItem.setStartDownloadType(startType);
        downloadItem.setListener(getDownloadStateListener());
        return downloadItem;
    }

    /**
     * mTargetIntent is launched before the download starts. The click tracker goes out now only
     * when the submit timing value is 1, 2 or 3; other values do not send it here.
     */
    private void downLoadApp(final AbsAd.Ad ad, int startType) {
        gotoActivity(mTargetIntent, ad);
        if (ad.mClickTackerSubmmitOpportunity == 3 || ad.mClickTackerSubmmitOpportunity == 2
                || ad.mClickTackerSubmmitOpportunity == 1) {
            AdLogUtils.d("立即发送点击监播");
            trackerClickEvent(ad);
        }
        DownLoadManager.obtain().downloadWithShow(createDownloadItem(ad, startType));
    }

    @Override
    public synchronized void reportDisplayAd(final AbsAd.Ad ad) {
        int tm = 0;
        if (ad.mAdTime != null) {
            tm = ad.mAdTime.exposure;
        }
        if (tm == 0) {
            submitDisplayAd(ad);
        } else {
            mAdInfo = ad;
            UIUtils.getUiHandler().postDelayed(mSubmitDisplayAdRunnable, tm * 1000);
        }
        // Submit a show ad success lable.
        setAdShowSuccessSp(ad);
    }

    /**
     * Decrements only a positive count, so -1 (no limit) is kept. Example: 2 becomes 1 and then 0,
     * and the next same-day request is blocked with TIMES_OVER. The success time saved here drives
     * the interval and same-day checks.
     */
    private void setAdShowSuccessSp(AbsAd.Ad ad) {
        int showAdTimes = UIUtils.getShowAdTimes(ad.mAdSlotId);
        if (showAdTimes > 0) {
            int showTimes = --showAdTimes;
            UIUtils.setShowAdTimes(ad.mAdSlotId, showTimes);
        }
        UIUtils.setLastRequestAdSuccessTime(ad.mAdSlotId, System.currentTimeMillis());
    }

    /**
     * Cancels a pending delayed display so its tracker is not sent.
     */
    public void removeDisplayAdRunnable() {
        UIUtils.getUiHandler().removeCallbacks(mSubmitDisplayAdRunnable);
    }

    /**
     * The flag on the ad makes the display tracker, type 0, go out once per ad, whether it comes
     * from reportDisplayAd, the delayed runnable or a click.
     */
    private void submitDisplayAd(AbsAd.Ad ad) {
        if (!ad.mIsDisplayTrkSubmitted) {
            ad.mIsDisplayTrkSubmitted = true;
            ad.mAdDisplayTime = System.currentTimeMillis();
            AdLogUtils.i("广告展示:" + EroMsg.formatDate(ad.mAdDisplayTime));
            submitTracker(ad, 0);
        }
    }

    /**
     * The tracker runs on an IO executor, and its result comes back to onTrackersRetrun on this
     * controller.
     */
    private void submitTracker(final AbsAd.Ad ad, int trackerType) {
        if (ad == null) {
            return;
        }
        TrackersTask trackersTask = new TrackersTask(ad, trackerType);
        trackersTask.setTrackerListener(this);
        MultipleExecutor.executeIOTask(trackersTask);
    }

    @Override
    public void onTrackersRetrun(final AbsAd.Ad ad, int trackerType, String result) {
        boolean isOk = "Ok".equals(result);
        if (!isOk) {
            EroMsg eroMsg = new EroMsg();
            eroMsg.mIsShow = "1";
            eroMsg.mEroCode = trackerType == 6 ? 0
                    : -10;
            eroMsg.mErosMsg = result;
            ReportEroUtil.reportEro(eroMsg, ad, mErrorInfo);
        }

        if (mTrackerListener != null) {
            mTrackerListener.onTrackersRetrun(ad, trackerType, result);
        }
    }

    @Override
    public void reportErro(final AbsAd.Ad ad, String errorMsg, boolean isMonitor) {
        try {
            AdLogUtils.d("error msg :" + errorMsg);
            int errorCode = -100;
            if (errorMsg.contains(",errorCode:")) {
                String code = errorMsg.substring(errorMsg.indexOf(",errorCode:") + 11,
                        errorMsg.length());
                errorCode = Integer.parseInt(code);
            }
            boolean canReportEro = EroMsg.canReportEro(errorCode);
            if (canReportEro) {
                EroMsg eroMsg = new EroMsg();
                eroMsg.mIsShow = isMonitor ? "1" : "0";
                eroMsg.mEroCode = errorCode;
                eroMsg.mErosMsg = errorMsg;
                ReportEroUtil.reportEro(eroMsg, ad, mErrorInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recordAdClose(AbsAd.Ad ad) {
        ad.mAdCloseTime = System.currentTimeMillis();
        int netType = NetworkUtils.getNetworkType();
        boolean isOk = netType != -1;
        if (isOk) {
            MultipleExecutor.executeIOTask(new Runnable() {
                @Override
                public void run() {
                    ReportEroTask.reProtHisEros();
                }
            });
        }
    }

    @Override
    public boolean isViewCovered(View adView, float shieldRate) {
        try {
            if (shieldRate < 0) {
                shieldRate = 0;
            } else if (shieldRate > 1) {
                shieldRate = 1;
            }
            // Uses the measured size, so the view must already have been measured.
            float adViewArea = adView.getMeasuredHeight() * adView.getMeasuredWidth();
            View currentView = adView;
            Rect currentViewRect = new Rect();
            boolean getVisiableRect = currentView.getGlobalVisibleRect(currentViewRect);
            AdLogUtils.i("currentViewRect:" + currentViewRect.toShortString());
            if (!getVisiableRect) {
                return true;
            }

            float visiableArea = (currentViewRect.bottom - currentViewRect.top)
                    * (currentViewRect.right - currentViewRect.left);
            if ((visiableArea / adViewArea) < shieldRate) {
                return true;
            }

            // Walks up the ancestors. An ancestor that is not VISIBLE hides the ad. At each level,
            // only siblings after the current view are checked, since they are drawn over it in
            // the default order.
            while (currentView.getParent() instanceof ViewGroup) {
                ViewGroup currentParent = (ViewGroup) currentView.getParent();
                if (currentParent.getVisibility() != View.VISIBLE) {
                    return true;
                }

                int currentIndex = 0;
                while (currentIndex < currentParent.getChildCount()) {
                    if (currentParent.getChildAt(currentIndex) == currentView) {
                        break;
                    }
                    currentIndex++;
                }
                // Skips past the current view itself; if it was not found, the index is past the
                // end and no sibling is checked.
                currentIndex++;
                while (currentIndex < currentParent.getChildCount()) {
                    Rect viewRect = new Rect();
                    adView.getGlobalVisibleRect(viewRect);
                    View otherView = currentParent.getChildAt(currentIndex);
                    Rect otherViewRect = new Rect();
                    otherView.getGlobalVisibleRect(otherViewRect);
                    boolean otherViewIsTransparent = false;
                    Drawable od = otherView.getBackground();
                    if (od != null && od instanceof ColorDrawable
                            && ((ColorDrawable) od).getColor() == Color.TRANSPARENT) {
                        otherViewIsTransparent = true;
                    }

                    AdLogUtils.i("viewRect:" + viewRect.toShortString());
                    AdLogUtils.i("otherViewRect:" + otherViewRect.toShortString());
                    // A sibling counts only if it is visible, has no fully transparent color
                    // background, overlaps the ad, and has a background or is clickable.
                    if (otherView.getVisibility() == View.VISIBLE && !otherViewIsTransparent
                            && Rect.intersects(viewRect, otherViewRect)
                            && (otherView.getBackground() != null || otherView.isClickable())) {
                        float intersectArea = 0;
                        int left = Math.max(viewRect.left, otherViewRect.left);
                        int top = Math.max(viewRect.top, otherViewRect.top);
                        int right = Math.min(viewRect.right, otherViewRect.right);
                        int bottom = Math.min(viewRect.bottom, otherViewRect.bottom);

                        if (left < right && top < bottom) {
                            intersectArea = (right - left) * (bottom - top);
                        }
                        // The overlap is measured against the ad's full measured area. Example: a
                        // 200x60 overlap on a 20000 ad gives 0.6, above 0.5, so the ad is covered.
                        float coverRate = intersectArea / adViewArea;
                        if (coverRate > shieldRate) {
                            return true;
                        }
                    }
                    currentIndex++;
                }
                currentView = currentParent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void loadImage(View adView, String imageUrl) {
        ImageLoader.load(adView, imageUrl);
    }

    /**
     * A null context or the same context leaves the reference unchanged.
     */
    public void replaceContext(Context context) {
        if (context == null || context == mContextReference.get()) {
            return;
        }
        mContextReference = new WeakReference<Context>(context);
    }

    @Override
    public AdInnerViewInterface getAdInnerView(Context context, int screenW) {
        return new AdInnerView(context, screenW);
    }

    @Override
    public AdInnerViewInterface getAdInnerView(Context context, int width, int height) {
        return new AdInnerView(context, width, height);
    }

    @Override
    public void setTargetIntent(Intent targetIntent) {
        mTargetIntent = targetIntent;
    }

    /**
     * Returns 6 when the package is installed. Otherwise it looks up the download by mDownloadUrl
     * if that is a web URL, or else by the trimmed click URL, and returns 0 when no download item
     * exists.
     */
    public int getDownloadState(AbsAd.Ad ad) {
        int currentState = 0;
        String pcakgeName = ad.mDownloadPckName;
        boolean isInstalled = DownLoadManager.obtain().isAppInstalled(pcakgeName);
        if (isInstalled) {
            currentState = 6;
        } else {
            String url = "";
            if (UIUtils.isWebUrl(ad.mDownloadUrl)) {
                url = ad.mDownloadUrl;
            }
            if (!UIUtils.isWebUrl(url)) {
                url = ad.mClickUrl.trim();
            }
            DownloadItem downloadItem = DownLoadManager.obtain().getDownloadItem(url);
            currentState = downloadItem == null ? 0 : downloadItem
                    .getCurrentState();
        }
        return currentState;
    }
}
