// Stand-in for the Tencent ad SDK's landing page (ad services are not rebuilt): a web view under a title bar.
package com.tencent.ads.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.adcore.data.AdShareInfo;
import com.tencent.ads.js.AdJsBridge;
import com.tencent.adcore.view.AdServiceListener;
import com.tencent.ads.service.AdQuality;

public class AdPage extends RelativeLayout {
    protected Context mContext;
    protected AdPageListener mAdPageListener;
    protected boolean isIndependentActivity;
    protected WebView mWebView;
    protected TextView titleView;
    protected View mImgBtnRight;
    protected View mImgBtnPrevious;
    protected View mLoadingView;
    protected View mLnrError;
    protected String mLastTitle;
    protected AdShareInfo shareInfo;
    protected AdJsBridge mJsBridge;
    private final AdQuality mAdQuality = new AdQuality();
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private String mOid;
    private String mSoid;
    private String mRequestId;
    private boolean mInPlayer;

    public AdPage(Context context, AdPageListener listener, boolean isIndependentActivity,
            boolean useSafeInterface, AdServiceHandlerAdapter handler) {
        super(context);
        mContext = context;
        mAdPageListener = listener;
        this.isIndependentActivity = isIndependentActivity;
        mWebView = new WebView(context);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mLastTitle = view.getTitle();
                if (titleView != null) {
                    titleView.setText(mLastTitle);
                }
                updateRightImgButton(false, mImgBtnRight, true);
            }
        });
        addTitleBar();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(BELOW, 99);
        addView(mWebView, lp);
    }

    protected void addTitleBar() {
    }

    protected void updateRightImgButton(boolean isShare, View imgBtnRight, boolean isShouldShow) {
    }

    public void callbackShareStatus(AdServiceListener.ShareAction action, AdServiceListener.ShareItem item) {
    }

    public void setInPlayer(boolean inPlayer) {
        mInPlayer = inPlayer;
    }

    public void setSoid(String soid) {
        mSoid = soid;
    }

    public void setOid(String oid) {
        mOid = oid;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public void setShareInfo(AdShareInfo info) {
        shareInfo = info;
    }

    public void needStatQuality(long playedTime, int index) {
    }

    public AdQuality getAdQuality() {
        return mAdQuality;
    }

    /** Shows the page over the content of its activity. */
    public void attachToCurrentActivity() {
        if (mContext instanceof Activity && getParent() == null) {
            ((Activity) mContext).addContentView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void loadWebView(String url) {
        mWebView.loadUrl(url);
    }

    public void reloadWebView() {
        mWebView.reload();
    }

    public void closeLandingView() {
        mWebView.stopLoading();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isAllowJump(String url) {
        return true;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return mUploadMessage;
    }

    public ValueCallback<Uri[]> getUploadCallbackAboveL() {
        return mUploadCallbackAboveL;
    }

    public void releaseUploadMsg() {
        mUploadMessage = null;
        mUploadCallbackAboveL = null;
    }

    public String getCameraFilePath() {
        return null;
    }
}
