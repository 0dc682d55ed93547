/*
 * Turns a tapped operation item into a screen launch or action. handleOperationJumpEvent reads the
 * link type of the inherited current item, calls the matching handler and records a click
 * statistic. Five types (browser, song board, bill board, search result, media playback) first ask
 * the app configuration, and when it reports the WLAN-only switch and mobile data both on they
 * show a traffic dialog instead. The dialog's listener replays the same handler after the user
 * accepts. getClickedTextChainByTextContent lets callers find an item by its displayed text, and
 * every handler launches through the shared mContext.
 */
package com.android.music.textchain;

import com.android.music.jumpmanage.OperationItem;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.music.AlertDlgFac;
import com.android.music.AppConfig;
import com.android.music.AppUpgradeCheck;
import com.android.music.MediaPlaybackActivity;
import com.android.music.MusicAbout;
import com.android.music.MusicUtils;
import com.android.music.OperationEventHandler;
import com.android.music.R;
import com.android.music.SearchResultActivity;
import com.android.music.audioEffect.ActivityAudioEffect;
import com.android.music.backgroundcontrol.IndividualBgActivity;
import com.android.music.feedback.ConversationActivity;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.statistics.StatisticsUtils;
import com.android.music.utils.MusicPreference;

import java.util.List;

public class TextChainJumpManager extends OperationEventHandler{
    
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "TextChainJumpManager";

    public TextChainJumpManager(Context context) {
        super(context);
    }

    public void doAfterQueryMediaInfo() {
    }

    /**
     * Scans the whole list without stopping, so when several items share the text the last match
     * wins. Null text, a null list or no match returns null. Example: contents "A", "B", "A" with
     * text "A" return the third item.
     */
    public OperationItem getClickedTextChainByTextContent(String stringContent,
            List<OperationItem> clickedTextData_mList) {

        OperationItem item = null;
        if (null != stringContent && null != clickedTextData_mList) {

            for (int i = 0; i < clickedTextData_mList.size(); i++) {
                if (stringContent.equals(clickedTextData_mList.get(i)
                        .getContent())) {
                    item = clickedTextData_mList.get(i);
                }
            }
        }
        return item;
    }

    public void handleOperationJumpEvent() {

        // mCurrentOperationItem is inherited state that must be set before this call; when it is
        // null nothing runs and no statistic is saved.
        if (null == mCurrentOperationItem) {
            return;
        }

        int linkType = mCurrentOperationItem.getLinkType();
        
        // Negative types, and any type without a case below, are ignored without recording a
        // click.
        if (linkType >= 0) {
            switch (linkType) {
            case LINK_TYPE_BROWSER: // browser

                // The statistic below is saved as soon as the dialog is shown, whether or not the
                // user later accepts it.
                if (AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()) {
                    DialogInterface.OnClickListener browserDialogListener  = new onlyWlanDialogClickListener(
                            linkType);
                    AlertDlgFac
                            .createTrafficAlertDlg(mContext,browserDialogListener ).show();

                } else {
                    handleBrowser();
                }
                StatisticsUtils.saveClickEven(mContext,
                        "browser");

                break;

            case LINK_TYPE_SONGBOARD: // song board

                if (AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()) {
                    DialogInterface.OnClickListener songBoardDialogListener = new onlyWlanDialogClickListener(
                            linkType);
                    AlertDlgFac.createTrafficAlertDlg(mContext,
                            songBoardDialogListener).show();
                } else {
                    handleSongBoard();
                }

                StatisticsUtils.saveClickEven(mContext,
                        "SongBoard");
                break;

            case LINK_TYPE_BILLBOARD: // bill board

                if (AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()) {
                    DialogInterface.OnClickListener billBoardDialogListener = new onlyWlanDialogClickListener(
                            linkType);
                    AlertDlgFac.createTrafficAlertDlg(mContext,
                            billBoardDialogListener).show();
                } else {
                    handleBillBoard();
                }
                StatisticsUtils.saveClickEven(mContext,
                        "BillBoard");
                break;
            case LINK_TYPE_SINGER: // singer

                // The singer handler saves a second statistic of its own, so this type records two
                // events per click.
                handleSingerTypeEvent();
                StatisticsUtils.saveClickEven(mContext,
                        "Singer");
                break;
            case LINK_TYPE_SETTING: // setting

                handleSettingTypeEvent();
                StatisticsUtils.saveClickEven(mContext,
                        "Setting");
                break;
            case LINK_TYPE_USER_FEEDBACK: // user feedback

                handleUserFeedbackTypeEvent();
                StatisticsUtils.saveClickEven(mContext,
                        "UserFeedBack");
                break;
            case LINK_TYPE_DTS: // audio effect
                handleDtsTypeEvent();
                StatisticsUtils.saveClickEven(mContext,
                        "Dts");
                break;
            case LINK_TYPE_ABOUT: // about
                handleAboutTypeEvent();
                StatisticsUtils.saveClickEven(mContext,
                        "About");
                break;
            case LINK_TYPE_SEARCHRESULT: // search result

                if (AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()) {
                    DialogInterface.OnClickListener searchResultDialogListener = new onlyWlanDialogClickListener(linkType);
                    AlertDlgFac
                            .createTrafficAlertDlg(mContext,searchResultDialogListener ).show();
                } else {
                    // Does nothing when the item has no target name, but the statistic is still
                    // saved.
                    handleSearchResultTypeEvent();
                }
                StatisticsUtils.saveClickEven(mContext,
                        "Search");

                break;
            case LINK_TYPE_MEDIA_PLAYBACK: // media playback

                if (AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()) {
                    DialogInterface.OnClickListener mediaPlaybackDialogListener = new onlyWlanDialogClickListener(linkType);
                    AlertDlgFac.createTrafficAlertDlg(mContext,mediaPlaybackDialogListener).show();
                } else {
                    // When playback goes ahead, handleMediaPlayback saves its own extra statistic
                    // after launching.
                    handleMediaPlayback();
                }
                StatisticsUtils.saveClickEven(mContext,
                        "MediaPlayback");

                break;
            case LINK_TYPE_APPUPGRADE: // app upgrade
                // Runs directly, with no traffic dialog.
                handleAppUpgrade();
                StatisticsUtils.saveClickEven(mContext,
                        "appUpgrade");
                break;
            case LINK_TYPE_CHANGE_BACKGROUND: // change background
                handleBackgroundChangeTypeEvent();
                StatisticsUtils.saveClickEven(mContext,
                        "ChangeBackGound");
                break;
            case LINK_TYPE_APP_RECOMMEND: // app recommend

                handleAppRecommendTypeEvent();
                StatisticsUtils.saveClickEven(mContext,
                        "recommend");
                break;
            default:
                break;
            }
        }

    }

    /**
     * Launches a pick intent with an empty URI and a custom cursor-directory MIME type, so
     * whichever activity declares that type handles it.
     */
    private void handleSingerTypeEvent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.EMPTY, "vnd.gionee.cursor.dir/artistalbum");
        mContext.startActivity(intent);
        StatisticsUtils.saveClickEven(mContext, "点击歌手");
    }
    
    /**
     * Same pick-intent pattern as the singer handler with a different MIME type. The app-recommend
     * type reuses this, so both link types open the same screen.
     */
    private void handleSettingTypeEvent() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.EMPTY, "vnd.gionee.cursor.dir/more");
        mContext.startActivity(intent);
    }
    
    private void handleUserFeedbackTypeEvent() {
        Intent intent = new Intent();
        intent.setClass(mContext, ConversationActivity.class);
        mContext.startActivity(intent);
    }
    
    private void handleDtsTypeEvent() {
        Intent intent = new Intent();
        intent.setClass(mContext, ActivityAudioEffect.class);
        mContext.startActivity(intent);
    }
    
    private void handleAboutTypeEvent() {
		Intent intent = new Intent();
        intent.setClass(mContext, MusicAbout.class);
        mContext.startActivity(intent);
    }
    
    private void handleSearchResultTypeEvent() {
        // A null or empty target name skips the launch. CLEAR_TOP reuses a search screen already
        // in the task instead of stacking another, and the term travels in the searchStr extra.
        String search = mCurrentOperationItem.getTargetName();
        if (null != search && !search.equals("")) {
             Intent intent = new Intent();
             intent.setClass(mContext, SearchResultActivity.class);
             intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             intent.putExtra("searchStr", search);
             mContext.startActivity(intent);
        }
    }
    
    private void handleBackgroundChangeTypeEvent() {
        Intent intent = new Intent(mContext, IndividualBgActivity.class);
        intent.setClass(mContext, IndividualBgActivity.class);
        mContext.startActivity(intent);
    }
    
    private void handleAppRecommendTypeEvent() {
        handleSettingTypeEvent(); 
    }
    
    /**
     * The intents come from inherited helpers. The method is public so the dialog listener can run
     * it after acceptance without repeating the traffic check.
     */
    public void handleBrowser(){
        
        Intent intent = getBrowserIntent();
        mContext.startActivity(intent);
    }
    
    public void handleSongBoard(){
        Intent intent = getSongBoardIntent();        
        mContext.startActivity(intent);
    }
    
    public void handleBillBoard(){
        Intent intent = getBillBoardIntent();
        mContext.startActivity(intent);
    }
    
    /**
     * Plays the inherited initial track list from index 0, using the first track's source type,
     * then opens the playback screen. A null or empty list returns before any playback, launch or
     * statistic.
     */
    public void handleMediaPlayback(){
        List<TrackInfoItem> mData_List = getInitialPlaybackInfo();
        if(mData_List == null || mData_List.size() == 0){  
            return;
        }
        MusicUtils.playOnlineListAll(mContext, mData_List, 0,
                mData_List.get(0).getSongSourceType(), "");
        
        Intent intent = new Intent()
                .setClass(mContext, MediaPlaybackActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("mode", 0);
        intent.putExtra("isOnline", true);
        // The transition override below casts mContext to Activity, so this handler requires an
        // Activity context.
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(
                R.anim.media_play_back_in, R.anim.media_play_back_keep);
        StatisticsUtils.saveClickEven(mContext, "在线播放");        
    }
    
    public void handleAppUpgrade(){
      // Initializes the upgrade singleton with this context before asking it to check, in that
      // order.
      AppUpgradeCheck.getInstance().initAppUpgrade(mContext,false);
      AppUpgradeCheck.getInstance().checkUpgradeInfo();
    }
    
    /**
     * Remembers which link type raised the traffic dialog so the matching handler can be replayed.
     * As an inner class it reaches the outer context and handlers.
     */
    private class onlyWlanDialogClickListener implements DialogInterface.OnClickListener{

        private int mLinkType;
        
        public onlyWlanDialogClickListener(int linkType) {
            mLinkType = linkType;
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE://设置可以随时上网
                // Accepting clears the WLAN-only preference, then runs the handler for the stored
                // type. Only the five dialog-gated types are matched; any other type does nothing
                // here.
                MusicPreference.setConnectNetOnlyWlan(mContext, false);
                if (mLinkType == LINK_TYPE_BROWSER) {
                    handleBrowser();
                } else if (mLinkType == LINK_TYPE_SONGBOARD) {
                    handleSongBoard();
                } else if (mLinkType == LINK_TYPE_BILLBOARD) {
                    handleBillBoard();
                } else if (mLinkType == LINK_TYPE_SEARCHRESULT) {
                    handleSearchResultTypeEvent();
                }else if (mLinkType == LINK_TYPE_MEDIA_PLAYBACK) {
                    handleMediaPlayback();
                }
                break;
            // Cancelling, or any other button, leaves the preference unchanged and does nothing.
            case DialogInterface.BUTTON_NEGATIVE:   
            default:
                break;
            }
        }
        
    }

}
