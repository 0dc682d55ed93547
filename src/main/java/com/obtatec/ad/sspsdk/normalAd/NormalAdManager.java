/*
 * Static one-call entry points that build an ad, attach the caller's listener and start it. The
 * splash overloads check their arguments. On bad input they report -1281 to the listener, or log a
 * warning without one, and then still open the target activity after 2 seconds through
 * loopActivity, so the app moves past the splash screen. The insert entry point returns quietly on
 * bad input. The banner entry point throws on bad input, and otherwise adds the banner view to the
 * Activity's content.
 */
package com.obtatec.ad.sspsdk.normalAd;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.obtatec.ad.sdkbase.common.utils.UIUtils;
import com.obtatec.ad.sspsdk.listener.AdListener;

public final class NormalAdManager {

    public static final String TAG = "HjAdManager";

    public static void showSplashAd(final Activity activity , SplashAd splashAd, AdListener adListener) {

        // With a null activity, loopActivity returns without posting, so no navigation happens.
        // With a null splashAd there is no target intent to open.
        if (activity == null || splashAd==null) {
            if (adListener != null) {
                adListener.onAdError("参数中有空参！", -1281);
            } else {
                Log.w(TAG, "参数中有空参！");
            }
            if(splashAd!=null) {
            	loopActivity(activity, splashAd.getTargetIntent());
            }
            return;
        }
        splashAd.setHjAdListener(adListener);
        splashAd.loadAndshowAd();
    }

    public static void showSplashAd(final Activity activity, Class targetClass, String adslot_id, AdListener adListener) {

        // TextUtils.isEmpty treats both null and "" as missing slot ids.
        if (activity == null || TextUtils.isEmpty(adslot_id)) {
            if (adListener != null) {
                adListener.onAdError("参数中有空参！", -1281);
            } else {
                Log.w(TAG, "参数中有空参！");
            }
            // Falls back to the target only when both the activity and the target class exist. The
            // Intent needs the activity as its context.
            if (activity != null && targetClass != null) {
                loopActivity(activity, new Intent(activity , targetClass));
            }
            return;
        }

        SplashAd ad = new SplashAd(activity , targetClass , adslot_id);
        ad.setHjAdListener(adListener);
        ad.loadAndshowAd();
    }

    /**
     * 延迟2秒后启动loopIntent
     */
    private static void  loopActivity(final Activity activity , final Intent loopIntent) {
    	
    	// Nothing is posted when either argument is null.
    	if(activity!=null && loopIntent!=null) {
            UIUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isFinishing is checked when the task runs, 2000 ms later, because the
                    // activity may have closed during the wait.
                    if (!activity.isFinishing()) {
                        activity.startActivity(loopIntent);
                    }
                }
            } , 2000);
    	}
    }

    public static void showInsertAdView(final Activity activity, String adslot_id, AdListener adListener) {
    	InsertAd insertAdDialog;

        // Unlike the splash overloads, bad input here only logs and never reaches adListener.
        if (activity == null || TextUtils.isEmpty(adslot_id)) {
            Log.w(TAG, "参数中有空参！");
            return;
        }

        insertAdDialog = new InsertAd(activity , adslot_id);
        insertAdDialog.setHjAdListener(adListener);
        insertAdDialog.loadAndshowAd();
    }

    /**
     * showBanner
     * 
     * @param gravity
     *            layout gravity of the banner view
     */
    public static void showBanner(final Activity activity, String adslotId,int gravity,
    		AdListener adListener) {
        BannerAd bannerAd;
        
        // The banner path throws instead of reporting through the listener, so callers must pass a
        // non-null activity and a non-empty slot id.
        if (activity == null || TextUtils.isEmpty(adslotId)) {
            throw new RuntimeException("The parameters of activity or adslotId is null ! ");
        }
        
        bannerAd = new BannerAd(activity , adslotId);
        // A null listener is never passed on, so whatever listener BannerAd already holds is kept.
        if(adListener!=null) {
        	bannerAd.setHjAdListener(adListener);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT ,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = gravity;
        // addContentView layers the banner over the existing content, wrapped to its own size and
        // placed by the caller's gravity.
        activity.addContentView(bannerAd.getAdView() , layoutParams);
    }
}
