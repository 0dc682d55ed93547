/*
 * Turns ads delivered for a native slot into NativeResponse objects that callers bind to their own
 * views and then use to report impressions and clicks. requestAd or requestAdSync stores the
 * listener and calls the base request. The base class then calls onAdReach, which runs
 * handlerAdReach either on the calling thread or posted to the UI thread. parseData keeps only ads
 * that carry native content, and the listener gets that list or an error with code -7. Several
 * entry points are limited by Config.APP_PACKAGE_NAME through isUnSpecialApp or a fixed package
 * check, and throw RuntimeException for any other app.
 */
package com.obtatec.ad.sspsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obtatec.ad.sdkbase.common.AbsAd;
import com.obtatec.ad.sdkbase.common.Config;
import com.obtatec.ad.sdkbase.common.ConstantPool;
import com.obtatec.ad.sdkbase.common.schedule.MultipleExecutor;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;
import com.obtatec.ad.sdkbase.core.adproxy.AdController;
import com.obtatec.ad.sspsdk.listener.NativeAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeAd extends AbsAd<NativeAdListener> {

    /**
     * Callback that receives ad data of type D and returns the view of type T the caller put it
     * into. The setters below read view ids from the returned views.
     */
    public interface BindDataProxy<T, D> {
        T BindData(D d);
    }

    /**
     * Non-static inner class, so every response shares the enclosing NativeAd's mAdController,
     * onAdError and package checks.
     */
    public class NativeResponse {
        public static final int IMAGS = 1;

        public static final int SMALL_IMAG = 2;

        public static final int BIG_IMAG = 3;

        private AbsAd.Ad adInfo;

        /**
         * Both proxies are non-null only from their setter until the next checked
         * recordImpression, which verifies the bound views and clears them.
         */
        private BindDataProxy<View, String> titleBindDataProxy;

        private BindDataProxy<View[], String[]> imagsBindDataProxy;

        private AdText adTitle;

        private AdText adSubTitle;

        private AdImags adImags;

        private AdText adSource;

        /**
         * Becomes true once an impression is reported or a visibility check is submitted. Click
         * handling needs it, and it stops duplicate impression reports.
         */
        private boolean isShow;

        private AbsAd.Ad.GameStoreExtra gameStoreExtra;

        private AbsAd.Ad.Nativ nativ;

        /**
         * Reads adInfo.mNativ without a null check; parseData only builds responses for ads whose
         * mNativ is non-null. Every text slot starts with view id 0, meaning unbound.
         */
        NativeResponse(AbsAd.Ad adInfo) {
            this.adInfo = adInfo;
            this.adTitle = new AdText(adInfo.mNativ.title);
            this.adSubTitle = new AdText(adInfo.mNativ.subTitle);
            this.adImags = new AdImags(adInfo.mNativ.imgurl);
            this.adSource = new AdText(adInfo.mNativ.source);
            this.gameStoreExtra = adInfo.mGameStoreExtra;
            this.nativ = adInfo.mNativ;
        }

        public void bindingTitle(int testViewId) {
            adTitle.textViewId = testViewId;
        }

        public void bindingSub_title(int testViewId) {
            adSubTitle.textViewId = testViewId;
        }

        /**
         * Sub-title and source are filled only when their id is non-zero, so leaving them unbound
         * just skips them.
         */
        public void bindingSource(int testViewId) {
            adSource.textViewId = testViewId;
        }

        /**
         * Ids are matched by position to the image url array: the first id gets the first url.
         */
        public void bindingImgurl(int... imagViewIds) {
            adImags.imagViewIds = imagViewIds;
        }

        public String getTitle() {
            return adTitle.text;
        }

        public String getSubTitle() {
            return adSubTitle.text;
        }

        public String getSource() {
            return adSource.text;
        }

        public String getAdUUid() {
            return adInfo.mAdUUID;
        }

        public int getType() {
            return adInfo.mNativ.type;
        }

        public int getW() {
            return adInfo.mAdWidth;
        }

        public int getH() {
            return adInfo.mAdHeight;
        }

        public AbsAd.Ad.GameStoreExtra getGameStoreExtra() {
            return gameStoreExtra;
        }

        public AbsAd.Ad.Nativ getNativ() {
            return nativ;
        }

        public AbsAd.Ad.KeyGuard getKeyGuard() {
            return adInfo.mKeyGuard;
        }

        /**
         * Calls the proxy at once with the image urls and stores the returned views' ids in the
         * same order. For example, two views with ids 10 and 11 become imagViewIds {10, 11}. A
         * null or empty result throws.
         */
        public void setImagsBindDataProxy(BindDataProxy<View[], String[]> imagsBindDataProxy) {
            this.imagsBindDataProxy = imagsBindDataProxy;

            View[] views = imagsBindDataProxy.BindData(adImags.imagurls);
            if (views != null && views.length > 0) {
                int[] ids = new int[views.length];
                for (int i = 0; i < views.length; i++) {
                    ids[i] = views[i].getId();
                }
                adImags.imagViewIds = ids;
            } else {
                throw new RuntimeException("绑定视图不存在");
            }
        }

        public void setTitlBindDataProxy(BindDataProxy<View, String> titleBindDataProxy) {
            this.titleBindDataProxy = titleBindDataProxy;
            // The proxy must return a non-null view, because its id is read straight away.
            adTitle.textViewId = titleBindDataProxy.BindData(adTitle.text).getId();
        }

        /**
         * With checking on, the title and images are filled by the SDK when no proxy was set. When
         * a proxy was set, the bound views only have to exist inside v. A missing required view
         * throws, while a missing sub-title or source view is ignored. With checking off, only the
         * visibility check is started.
         */
        public void recordImpression(View v, boolean isCheckDataBinded) {

            if (isCheckDataBinded) {

                if (titleBindDataProxy == null) {
                    adTitle.setValue(v, true);
                } else {
                    checkSubView(v, adTitle.textViewId);
                    titleBindDataProxy = null;
                }

                if (imagsBindDataProxy == null) {
                    adImags.setValue(v);
                } else {
                    for (int subId : adImags.imagViewIds) {
                        checkSubView(v, subId);
                    }
                    imagsBindDataProxy = null;
                }

                if (!TextUtils.isEmpty(adSubTitle.text) && adSubTitle.textViewId != 0) {
                    adSubTitle.setValue(v, false);
                }

                if (!TextUtils.isEmpty(adSource.text) && adSource.textViewId != 0) {
                    adSource.setValue(v, false);
                }

            }

            // The visibility check is submitted at most once per response, however often this is
            // called. isShow is set right before submitting, so the background task sees it.
            if (!isShow) {
                isShow = true;
                submitCheckViewTask(v, adInfo);
            }
        }

        /**
         * Reports the display at once, with no visibility polling, and only for the allowed
         * packages. It shares isShow with the other overload, so together they report at most
         * once.
         */
        public void recordImpression() {
            if (isUnSpecialApp()) {
                throw new RuntimeException("you can not call this method !!!");
            }

            if (!isShow) {
                mAdController.reportDisplayAd(adInfo);
                isShow = true;
            }

        }

        /**
         * Only checks that subId exists under parant; it fills nothing.
         */
        void checkSubView(View parant, int subId) {
            View textvView = parant.findViewById(subId);
            if (textvView == null) {
                throw new RuntimeException("数据和视图不匹配");
            }
        }

        /**
         * Runs on a MultipleExecutor thread and polls every 500 ms while the view is covered. For
         * example, if the view is uncovered at the check near 1.5 s, the loop ends and the display
         * is reported. If it is still covered after 30000 ms, error -5 is reported instead.
         */
        private void submitCheckViewTask(final View findView, final AbsAd.Ad adInfo) {
            MultipleExecutor.executeTask(new Runnable() {

                @Override
                public void run() {
                    long time = System.currentTimeMillis();
                    while (isViewCovered(findView, 0.5f)) {
                        if ((System.currentTimeMillis() - time) >= (30000)) {
                            String msg = "errorMsg:广告没有展现成功,aduid:" + getAdUUid();
                            onAdError(msg, -5, false);
                            return;
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Checked after every sleep, so if isShow has become false the task stops
                        // with error -5 instead of reporting.
                        if (!isShow) {
                            String msg = "errorMsg:广告展现失败,aduid:" + getAdUUid();
                            onAdError(msg, -5, false);
                            return;
                        }

                    }

                    mAdController.reportDisplayAd(adInfo);
                }

            });

        }

        /**
         * 报数-点击
         */
        public void handleClick(View v) {
            // Passes the clicked view's context to the controller before the click is reported.
            if (mAdController != null && mAdController instanceof AdController) {
                ((AdController) mAdController).replaceContext(v.getContext());
            }
            //视图被遮挡时不计点击
            if (isShow && !isViewCovered(v, 0.5f)) {
                mAdController.clickAd(adInfo, null);
                if (Config.isMonkeyTest()) {
                    UIUtils.removeSelf(v);
                }
            }
        }

        /**
         * Reports the click with no isShow or coverage check, for the allowed packages only.
         */
        public void handleClick() {
            if (isUnSpecialApp()) {
                throw new RuntimeException("you can not call this method !!!");
            }
            mAdController.clickAd(adInfo, null);
        }

        /**
         * 仅指定应用可用,上报点击事件
         */
        public void handleClickTracker(View v) {
            // Only one hard-coded package may call this; any other app gets an exception.
            if (!"com.obtatec.aora.market".equals(Config.APP_PACKAGE_NAME)) {
                throw new RuntimeException("you can not call this method !!!");
            }
            //视图被遮挡时不计点击
            if (isShow && !isViewCovered(v, 0.5f)) {
                ((AdController) mAdController).trackerClickEvent(adInfo);
                if (Config.isMonkeyTest()) {
                    UIUtils.removeSelf(v);
                }
            }
        }

        public boolean isDownloadApp() {
            // An interaction type of 2 is treated as an app download.
            return adInfo.mInteractionType == 2;
        }

        public void loadImage(View imagView, String imagurls) {
            if (imagView != null && !TextUtils.isEmpty(imagurls) && (imagurls.startsWith("http://") || imagurls.startsWith("https://"))) {
                mAdController.loadImage(imagView, imagurls);
            }
        }

        public class AdText {
            private String text;

            private int textViewId;

            public AdText(String text) {
                this.text = text;
            }

            /**
             * The found view is cast to TextView, so the bound id must point at a TextView. With
             * needCheck true, a missing view throws; otherwise the call does nothing.
             */
            public void setValue(View v, boolean needCheck) {
                TextView textvView = (TextView) v.findViewById(textViewId);
                if (textvView != null) {
                    textvView.setText(text);
                } else if (needCheck) {
                    throw new RuntimeException("数据和视图不匹配");
                }
            }
        }

        public class AdImags {
            private String[] imagurls = new String[0];

            private int[] imagViewIds = new int[0];

            public AdImags(String[] imagurls) {
                this.imagurls = imagurls;
            }

            public void setImagViewIds(int[] imagViewIds) {
                this.imagViewIds = imagViewIds;
            }

            /**
             * Loads image i only while i is within both arrays. With 3 urls and 2 ids, the first
             * two load and the third is skipped. A bound id that is not found under v throws.
             */
            public void setValue(View v) {
                if (imagurls != null && imagurls.length > 0) {
                    for (int i = 0, len = imagurls.length; i < len; i++) {
                        if (i < imagViewIds.length) {
                            View imagView = v.findViewById(imagViewIds[i]);
                            if (imagView != null) {
                                mAdController.loadImage(imagView, imagurls[i]);
                            } else {
                                throw new RuntimeException("数据和视图不匹配");
                            }
                        }

                    }
                }
            }

        }

        /**
         * Responses are equal when their adInfo is equal and their native image url arrays match
         * element by element, or both responses lack native content.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeResponse)) {
                return false;
            }
            return adInfo.equals(((NativeResponse) obj).adInfo)
                    && ((nativ == null && ((NativeResponse) obj).nativ == null) || (nativ != null && ((NativeResponse) obj).nativ != null
                    && Arrays.equals(nativ.imgurl, ((NativeResponse) obj).nativ.imgurl)));
        }
    }

    /**
     * Any app may use the Activity-based constructor.
     */
    public NativeAd(Activity activity, String adslotID) {
        super(activity, adslotID);
        mAdType = ConstantPool.AdType.NATIVE;
    }

    /**
     * The Context-based constructor is limited to the packages accepted by isUnSpecialApp.
     */
    public NativeAd(Context context, String adslotID) {
        super(context, adslotID);
        if (isUnSpecialApp()) {
            throw new RuntimeException("you can not call this construct method !!!");
        }
        mAdType = ConstantPool.AdType.NATIVE;
    }

    /**
     * Returns false only when Config.APP_PACKAGE_NAME equals one of the two hard-coded package
     * names.
     */
    private boolean isUnSpecialApp() {
        return !"com.obtatec.amisystem.yourpage".equals(Config.APP_PACKAGE_NAME) && !"com.amigo.keyguard".equals(Config.APP_PACKAGE_NAME);
    }

    @Override
    public void onAdReach(final List<Ad> adInfos,
                          boolean isSync) {
        // With isSync true, results are handled on the requesting thread; otherwise they are
        // posted to the UI thread through UIUtils.post.
        if (isSync) {
            handlerAdReach(adInfos);
        } else {
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    handlerAdReach(adInfos);
                }
            });
        }

    }

    private void handlerAdReach(List<Ad> adInfos) {
        List<NativeResponse> parseData = parseData(adInfos);
        // A null or empty parse result, for example when every ad lacks native content, reaches
        // the listener as error -7.
        if (parseData != null && parseData.size() > 0) {
            mAdListener.onAdReach(parseData);
        } else {
            mAdListener.onAdError("广告返回为空", -7);
        }
    }

    public void requestAd(NativeAdListener streamAdListener) {
        mAdListener = streamAdListener;
        super.requestAd(null, false);
    }

    /**
     * Refuses to run on the main thread, because the synchronous request delivers its result on
     * the calling thread.
     */
    public void requestAdSync(NativeAdListener streamAdListener) {
        if (UIUtils.isRunInMainThread()) {
            throw new RuntimeException("you can not call this method on main thread !!!");
        }
        mAdListener = streamAdListener;
        super.requestAd(null, true);
    }

    /**
     * Skips null ads and ads without mNativ, so the list may be smaller than the input or empty.
     */
    private List<NativeResponse> parseData(List<Ad> adInfos) {
        List<NativeResponse> nativeResponses = new ArrayList<NativeResponse>(adInfos.size());
        NativeResponse nativeResponse = null;
        for (Ad adInfo : adInfos) {
            if (adInfo != null && adInfo.mNativ != null) {
                nativeResponse = new NativeResponse(adInfo);
                nativeResponses.add(nativeResponse);
            }
        }
        return nativeResponses;
    }

}
