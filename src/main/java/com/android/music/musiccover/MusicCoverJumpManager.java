/*
 * Turns a tap on a cover image into navigation. handleOperationJumpEvent reads the link type of
 * the current operation item held by the parent handler and dispatches to one of four handlers,
 * each of which builds an intent and starts an activity. When
 * AppConfig.isWifiSwitchOpenAndGprsOpen() is true, a traffic alert dialog appears first, and the
 * inner listener runs the same handler only after the user confirms. Every started intent carries
 * an isFromCover extra so the target screen can tell where it was opened from.
 */
package com.android.music.musiccover;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.music.AlertDlgFac;
import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.MediaPlaybackActivity;
import com.android.music.MusicUtils;
import com.android.music.OperationEventHandler;
import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.statistics.StatisticsUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;

import java.util.ArrayList;

/**
 * 焦点图的跳转管理类,根据元数据来跳转
 */
public class MusicCoverJumpManager extends OperationEventHandler {

    private static final String LOG_TAG = "MusicCoverJumpManager";

    public MusicCoverJumpManager(Context context) {
        super(context);
    }

    @Override
    public void handleOperationJumpEvent() {
        LogUtil.i(LOG_TAG, "handleOperationJumpEvent()");
        // With no current item there is nothing to jump to, and a negative link type is likewise
        // ignored; a non-negative type that matches no case reaches default and does nothing.
        if (mCurrentOperationItem == null) {
            LogUtil.i(LOG_TAG, "handleOperationJumpEvent()" + "/mCurrentOperationItem == null/return");
            return;
        }

        int linkType = mCurrentOperationItem.getLinkType();
        if (linkType < 0) {
            LogUtil.i(LOG_TAG, "handleOperationJumpEvent()" + "/linkType < 0/return");
            return;
        }

        switch (linkType) {
            case LINK_TYPE_BROWSER:
                // When the check holds, navigation is handed to the dialog and happens later or
                // never. The statistics calls after each if/else run in both paths, so song board,
                // billboard and playback clicks are counted even if the user then declines. The
                // browser event is posted only on the direct path.
                if(AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()){
                    onlyWlanDialogClickListener browserDialogListener =
                        new onlyWlanDialogClickListener(linkType);
                    AlertDlgFac.createTrafficAlertDlg(mContext, browserDialogListener).show();
                } else {
                    handleBrowser();
                    StatisticsUtils.postCoverEvent(mContext, "cover跳转webview");
                }
                break;

            case LINK_TYPE_SONGBOARD:
                LogUtil.i(LOG_TAG, "handleOperationJumpEvent()" + "/LINK_TYPE_SONGBOARD");
                if(AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()){
                    onlyWlanDialogClickListener songBoardDialogListener =
                        new onlyWlanDialogClickListener(linkType);
                    AlertDlgFac.createTrafficAlertDlg(mContext, songBoardDialogListener).show();
                } else {
                    handleSongBoard();
                }
                StatisticsUtils.saveClickEven(mContext, "MusicCover点击音乐Button");
                StatisticsUtils.postCoverEvent(mContext, "MusicCover点击音乐Button");
                break;

            case LINK_TYPE_BILLBOARD:
                LogUtil.i(LOG_TAG, "handleOperationJumpEvent()" + "/LINK_TYPE_BILLBOARD");
                if(AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()){
                    onlyWlanDialogClickListener billBoardDialogListener =
                        new onlyWlanDialogClickListener(linkType);
                    AlertDlgFac.createTrafficAlertDlg(mContext, billBoardDialogListener).show();
                } else {
                    handleBillBoard();
                }
                StatisticsUtils.saveClickEven(mContext, "MusicCover点击音乐Button");
                break;

            case LINK_TYPE_MEDIA_PLAYBACK:
                LogUtil.i(LOG_TAG, "handleOperationJumpEvent()" + "/LINK_TYPE_MEDIA_PLAYBACK");
                if(AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()){                  
                    onlyWlanDialogClickListener mediaPlaybackDialogListener =
                        new onlyWlanDialogClickListener(linkType);
                    AlertDlgFac.createTrafficAlertDlg(mContext, mediaPlaybackDialogListener).show();
                } else {
                    handleMediaPlayback();
                }
                StatisticsUtils.saveClickEven(mContext, "MusicCover点击音乐Button");
                break;

            default:
                break;
        }
    }

    /**
     * Keeps the link type chosen at tap time, so the confirmed dialog runs the same handler that
     * the switch would have run directly.
     */
    private class onlyWlanDialogClickListener implements DialogInterface.OnClickListener {
        private int mLinkType ;
        public onlyWlanDialogClickListener(int linkType){
           mLinkType = linkType ; 
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Confirming stores false for the WLAN-only preference before navigating.
                // BUTTON_NEGATIVE, or any other button value, changes nothing and starts nothing.
                MusicPreference.setConnectNetOnlyWlan(mContext, false);
                if(mLinkType == LINK_TYPE_BROWSER){
                    handleBrowser();
                } else if(mLinkType == LINK_TYPE_SONGBOARD){
                    handleSongBoard();
                } else if(mLinkType == LINK_TYPE_BILLBOARD){
                    handleBillBoard();
                } else if(mLinkType == LINK_TYPE_MEDIA_PLAYBACK){
                    handleMediaPlayback();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            } 

        }   
    }
    
    /**
     * 此方法由父类继承
     */
    @Override
    public void doAfterQueryMediaInfo() {
    }

    /**
     * 此方法由父类继承
     */
    @Override
    public void handleAppUpgrade() {

    }

    /**
     * If getBrowserIntent returns null, no activity starts and the call silently does nothing.
     */
    @Override
    public void handleBrowser() {
        final Intent intent = getBrowserIntent();
        if (intent != null) {
            intent.putExtra("isFromCover", true);
            mContext.startActivity(intent);
        }
    }

    /**
     * The intent is used without a null check, so getSongBoardIntent must return a non-null intent
     * here; handleBillBoard below relies on the same precondition.
     */
    @Override
    public void handleSongBoard() {
        final Intent intent = getSongBoardIntent();
        intent.putExtra("isFromCover", true);
        mContext.startActivity(intent);
    }

    @Override
    public void handleBillBoard() {
        final Intent intent = getBillBoardIntent();
        intent.putExtra("isFromCover", true);
        mContext.startActivity(intent);
    }

    /**
     * Plays the track list that the parent supplies for the cover. It returns before starting
     * anything when that list is null or empty.
     */
    @Override
    public void handleMediaPlayback() {
        LogUtil.i(LOG_TAG, "handleMediaPlayback()");
        final ArrayList<TrackInfoItem> coverTrackList =
            (ArrayList<TrackInfoItem>) getInitialPlaybackInfo();

        if (coverTrackList == null || coverTrackList.size() == 0) {
            return;
        }

        Intent mp = new Intent();
        // If the main activity is already running, MediaPlaybackActivity is opened directly with
        // the whole track list as a parcelable extra, plus mode 0 and isOnline. Otherwise the app
        // is entered through an action-based intent whose URI names only the first track's song
        // id.
        if (MusicUtils.isMainActivityStarted()) {
            // 启动打开联网播放页面
            mp.setClass(mContext, MediaPlaybackActivity.class).
                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mp.putExtra("mode", 0);
            mp.putExtra("isOnline", true);
            Bundle mBundle = new Bundle();
            mp.putParcelableArrayListExtra("coverList",
                    coverTrackList);
            mp.putExtras(mBundle);
        } else {
            mp.setAction("com.obtatec.music.entry");
            String url = "http://music.vendor.example:80?"
                + "bundle_extra_type" + "=" + "play" 
                + "&" + "id" + "=" + coverTrackList.get(0).getSongId();
            mp.setData(Uri.parse(url));
            mp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        mp.putExtra("isFromCover", true);
        mContext.startActivity(mp);
        // After starting the new screen, this finishes whatever activity the app reports as on
        // top. It then applies the playback enter animation, which requires mContext to be an
        // Activity or the cast throws.
        if (null != GnMusicApp.getInstance().getTopActivity()) {
            GnMusicApp.getInstance().getTopActivity().finish();
        }
        ((Activity)(mContext)).overridePendingTransition(R.anim.media_play_back_in,
                            R.anim.media_play_back_keep);
        StatisticsUtils.saveClickEven(mContext, "在线播放");
    }
}
