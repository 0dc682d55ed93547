// Stand-in for the ad SDK's base ad (ad services are not rebuilt): a request reports "no ad" to the listener.
package com.obtatec.ad.sdkbase.common;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.obtatec.ad.sdkbase.common.interfaces.AdControlInterface;
import com.obtatec.ad.sdkbase.common.listeners.AdStateChangListener;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;
import com.obtatec.ad.sdkbase.core.adproxy.AdController;
import com.obtatec.ad.sspsdk.listener.AdListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbsAd<T extends AdListener> implements AdStateChangListener {
    public static final Set<Integer> sRequestAdIds = Collections.synchronizedSet(new HashSet<Integer>());
    /** Error code the ad server gives when it has no ad. */
    public static final int NO_AD = 6;

    protected AdControlInterface mAdController;
    protected Ad mAdInfo;
    protected T mAdListener;
    protected boolean mIsAdShowing;
    protected ConstantPool.AdType mAdType;
    protected Intent mTargetIntent;
    private final WeakReference<Context> mContext;

    protected AbsAd(Context context, String adSlotId) {
        mContext = new WeakReference<Context>(context);
        mAdController = new AdController(context, adSlotId, this);
    }

    public Context getContext() {
        return mContext.get();
    }

    public Intent getTargetIntent() {
        return mTargetIntent;
    }

    public void setHjAdListener(T listener) {
        mAdListener = listener;
    }

    protected void requestAd(int[] attrs, boolean isSyncRequest) {
        sRequestAdIds.add(hashCode());
        onStart();
        onAdError("no ad", NO_AD, isSyncRequest);
    }

    protected boolean isViewCovered(View adView, float shieldRate) {
        return mAdController.isViewCovered(adView, shieldRate);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onAdError(final String msg, final int errorCode, boolean isSyncRequest) {
        sRequestAdIds.remove(hashCode());
        if (mAdListener == null) {
            return;
        }
        if (isSyncRequest) {
            mAdListener.onAdError(msg, errorCode);
        } else {
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdListener != null) {
                        mAdListener.onAdError(msg, errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void onAdReach(List<Ad> adInfo, boolean isSyncRequest) {
    }

    public static class Ad {
        public String mAdSlotId;
        public int mAdType;
        public int mInteractionType;
        public int mAdWidth;
        public int mAdHeight;
        public int mLogSource;
        public String mLogoUrl;
        public int mLogoSwitch;
        public long mRequestTimeout;
        public long mRenderTimeout;
        public int mClickTackerSubmmitOpportunity;
        public int mCreativeType;
        public String mImgurl;
        public Mix mMix;
        public Nativ mNativ;
        public int mAdCp;
        public AdTrackerTime mAdTime;
        public String mClickUrl;
        public SparseArray<String[]> mTrackerGroup;
        public String mDownloadPckName;
        public GameStoreExtra mGameStoreExtra;
        public boolean mIsPush;
        public KeyGuard mKeyGuard;
        public String mDeepLink;
        public String mH5Url;
        public String mAppName;
        public String mDownloadUrl;
        public String mAdUUID = java.util.UUID.randomUUID().toString();
        public byte[] mImgByte;
        public boolean mIsClickTrkSubmitted;
        public boolean mIsDisplayTrkSubmitted;
        public long mAdDisplayTime;
        public long mAdCloseTime;

        public void setAdType(int adType) {
            mAdType = adType;
        }

        public void setInteractionType(int interactionType) {
            mInteractionType = interactionType;
        }

        /** The server gives seconds. */
        public void setRequestTimeout(double seconds) {
            mRequestTimeout = (long) (seconds * 1000);
        }

        public void setRenderTimeout(int millis) {
            mRenderTimeout = millis;
        }

        public void setClickTackerSubmmitOpportunity(int opportunity) {
            mClickTackerSubmmitOpportunity = opportunity;
        }

        public void setAppName(String appName) {
            mAppName = appName;
        }

        public void setDownloadUrl(String downloadUrl) {
            mDownloadUrl = downloadUrl;
        }

        public static class Mix {
            public String title;
            public String subTitle;
            public String imgurl;
            public String acimgurl;
            public String bgColor;
            public String textColor;
            public byte[] icon;
            public byte[] acicon;
        }

        public static class Nativ {
            public int type;
            public String title;
            public String subTitle;
            public String[] imgurl;
            public String source;
            public String[] imgmd5;
        }

        public static class AdTrackerTime {
            public int delay;
            public int exposure;
            public int force;
            public int skip;
        }

        public static class KeyGuard {
            public String tid;
            public int adCp;
            public long adExpire;
            public String clickUrl;
            public int delay;
        }

        public static class GameStoreExtra {
            public int id;
            public String appId;
            public String name;
            public String bundle;
            public String slogan;
            public String desc;
            public String size;
            public String category;
            public String categoryName;
            public int score;
            public String dwnlCnt;
            public String keywords;
            public String iconUrl;
            public String deepLink;
            public String dwnlUrl;
            public String subCategory;
            public String updateInfo;
            public String version;
            public int versionCode;
            public String md5;
            public String source;
        }
    }
}
