/*
 * Runs a VIP-aware download flow. generateDownloadVipDialog builds quality options for the tracks
 * and shows a selection dialog, and its OnQualityInfoCallBack decides what happens after a quality
 * is picked. It counts the tracks that need VIP at that quality; if there are none, the download
 * starts at once. A non-VIP user is either offered the free subset or sent to the open-VIP window.
 * For a VIP user, the remaining monthly quota is fetched on a pool thread and checked on the UI
 * thread before anything starts. Each path that starts a download ends in the caller's
 * DownloadStartCallBack.
 */
package com.obtatec.music.vip;

import android.app.Activity;

import com.android.music.AppConfig;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.LogUtil;
import com.android.music.utils.ToastUtils;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadVipDialog {
    private static final String TAG = "DownloadVipDialog";
    /**
     * Adapts the free-download dialog's callback to the caller's start callback, so a chosen free
     * subset is downloaded the same way as a full list.
     */
    private static class OnDownloadFreeCallBack implements DownloadFreeCallBack {
        private DownloadStartCallBack freeCallBack = null;
        public OnDownloadFreeCallBack(DownloadStartCallBack cb) {
            freeCallBack = cb;
        }

        @Override
        public void downloadFree(List<TrackInfoItem> mTrackInfoItems, int qualityType) {
            freeCallBack.downloadStart(mTrackInfoItems, qualityType);
        }
    }

    private static class OnQualityInfoCallBack implements QualityInfoCallBack {
        private DownloadStartCallBack callBack = null;
        private Activity mActivity = null;

        public OnQualityInfoCallBack(Activity activity, DownloadStartCallBack cb) {
            mActivity = activity;
            callBack = cb;
        }

        @Override
        public void onQualityselected(final boolean isAuditionOnline, final boolean isSingle,
                final MusicDownloadQualityInfo qualityInfo,
                final List<TrackInfoItem> items) {
            // An empty selection ends the flow with no dialog and no callback.
            if (MusicUtils.isListEmpty(items)) {
                LogUtil.e(TAG, "QualityInfoCallBack the List<TrackInfoItem> is null!!");
                return;
            } else {
                // Counted once and captured as final so the UI-thread runnable below can compare
                // it with the remaining quota.
                final int vipCount = getVipCount(items, qualityInfo.getmQuality());
                if(vipCount == 0){
                    LogUtil.i(TAG, "QualityInfoCallBack the List<TrackInfoItem> have not VIP song!!");
                    callBack.downloadStart(items, qualityInfo.getmQuality());
                }else{
                    LogUtil.i(TAG, "the List<TrackInfoItem> have VIP song!!");
                    // A missing VIP record is treated the same as an invalid one, leaving
                    // isVipUser false.
                    final MusicVipInfo musicVipInfo = MusicVipDataHelper.getInstance().getVipInfo();
                    boolean isVipUser = false;
                    if(musicVipInfo != null){
                        isVipUser = musicVipInfo.isVipValid();
                    }
                    
                    if(!isVipUser){
                        LogUtil.i(TAG, "the user is not VIP!!");
                        // The free-subset offer is made only for several tracks at a quality not
                        // flagged VIP; a single track, or a VIP-flagged quality, goes to the
                        // open-VIP window instead.
                        if (!isSingle && !qualityInfo.ismIsVip()) {
                            LogUtil.i(TAG, "the List<TrackInfoItem> has free download song(s)!!");
                            // Holds items.size() - vipCount tracks, since both helpers use the
                            // same test; for example, 5 tracks with 2 VIP leaves 3.
                            List<TrackInfoItem> freeDownloadItems = getFreeDownloadItems(items, qualityInfo.getmQuality());
                            OnDownloadFreeCallBack mDownloadFreeCallBack = new OnDownloadFreeCallBack(callBack);
                            
                            MusicVipDialogHelper.showOpenVipOrDownloadFreeDialog(mActivity,vipCount,
                                    mDownloadFreeCallBack, freeDownloadItems, qualityInfo.getmQuality());
                        } else {
                            LogUtil.i(TAG, "the all song(s) of List<TrackInfoItem>  is Vip!!");
                            MusicVipDialogHelper.openVipPopWindow(mActivity, true,
                                    mActivity.getResources().getString(R.string.vip_download_open_member));
                        }
                    }else{
                        LogUtil.i(TAG, "the user is VVVVIP!!");
                        // The quota check needs the server, so with no network only a toast is
                        // shown and nothing starts.
                        if (AppConfig.getInstance().isNetworkEnabled()) {
                            // The request runs off the UI thread, and its result comes back
                            // through runOnUiThread so the dialog or callback runs on the UI
                            // thread.
                            ThreadPoolManager.getInstance().executeNeedLooperTask(new Task() {
                                @Override
                                public Object executeTask() {
                                    int usedCount = RealServerFactory.getOnlineMusicServer().requestVipDownloadUsedCount();
                                    // musicVipInfo is non-null here, because isVipUser can only
                                    // become true after the null check.
                                    final int totalCount = musicVipInfo.getMonthlyLimitCount();
                                    // Example: a limit of 30 with 25 used leaves 5; picking 8 VIP
                                    // tracks exceeds it, and the overrun dialog gets 30, 8 and 3.
                                    final int remainCount = totalCount - usedCount;
                                    // The activity may have finished during the request; in that
                                    // case nothing is shown and no download starts.
                                    if (!MusicUtils.isActivityAlive(mActivity)) {
                                        LogUtil.e(TAG, "the activity is not alive!");
                                    } else {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Equal counts pass, so a selection that uses up the
                                                // quota exactly still downloads.
                                                if(vipCount > remainCount){
                                                    MusicVipDialogHelper.showMusicDownloadOverranDialog(mActivity,totalCount,vipCount, vipCount - remainCount);
                                                }else {
                                                    callBack.downloadStart(items, qualityInfo.getmQuality());
                                                }
                                            }
                                        });
                                    }
                                    return null;
                                }
                            });
                        } else {
                            LogUtil.d(TAG, "get Vip Download UsedCount no network");
                            ToastUtils.showNoNetworkToast();
                        }
                    }
                }
            }
        };
    }

    /**
     * Entry point; the caller's callback runs only after a quality is chosen and the VIP checks
     * pass.
     */
    public static void generateDownloadVipDialog(final Activity context,
            final List<TrackInfoItem> items, final DownloadStartCallBack cb) {
        boolean isSingle = false;
        List<MusicDownloadQualityInfo> qualityInfos = MusicVipDialogHelper.generateDownloadQualityInfos(items);
        // With no quality options, no dialog is shown and the callback never runs.
        if (MusicUtils.isListEmpty(qualityInfos)) {
            LogUtil.e(TAG, "generateDownloadVipDialog() the List<TrackInfoItem> is null!!");
            return;
        } else {
            // isSingle is true only for exactly one track, and it later rules out the free-subset
            // offer.
            if (items.size() == 1) {
                LogUtil.i(TAG, "the List<TrackInfoItem> is sing song!!");
                isSingle = true;
            }
            OnQualityInfoCallBack mQualityInfoCallBack = new OnQualityInfoCallBack(context, cb);
            MusicVipDialogHelper.makeMusicQualitySelectiveListDialog(context, isSingle, qualityInfos,
                    mQualityInfoCallBack, items);
        }
    }
    
    /**
     * Counts tracks whose charge type needs VIP at the given quality, using the same test as
     * getFreeDownloadItems so the two split the list between them; a list that isListEmpty reports
     * as empty gives 0.
     */
    private static int getVipCount(List<TrackInfoItem> items , int qualityType){
        int vipNumber = 0;
        if (MusicUtils.isListEmpty(items)) {
            LogUtil.e(TAG, "the List<TrackInfoItem> is null!!");
        } else {
            TrackInfoItem TrackInfoItem;
            for (int i = 0; i < items.size(); i++) {
                TrackInfoItem = items.get(i);
                if (SongQualityUtil.isVipDownlaod(TrackInfoItem.getChargeType() ,qualityType)) {
                    vipNumber++;
                }
            }
        }
        return vipNumber;
    }
    
    /**
     * Collects, in their original order, the tracks that the VIP test does not flag at this
     * quality; it returns null rather than an empty list when the input is empty.
     */
    private static List<TrackInfoItem> getFreeDownloadItems(List<TrackInfoItem> items, int qualityType){
        List<TrackInfoItem> freeDownloadItems = null;
        if (MusicUtils.isListEmpty(items)) {
            LogUtil.e(TAG, "getFreeDownloadItems() the List<TrackInfoItem> is null!!");
        } else {
            freeDownloadItems = new ArrayList<TrackInfoItem>();
            TrackInfoItem TrackInfoItem;
            for (int i = 0; i < items.size(); i++) {
                TrackInfoItem = items.get(i);
                if (!SongQualityUtil.isVipDownlaod(TrackInfoItem.getChargeType(), qualityType)) {
                    freeDownloadItems.add(TrackInfoItem);
                }
            }
        }
        return freeDownloadItems;
    }
}
