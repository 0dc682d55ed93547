/*
 * Turns push messages into navigation: an instance builds a PendingIntent for a push notification
 * from the superclass's current operation item, and static helpers route a clicked push URI to the
 * matching screen. For an instance, handleOperationJumpEvent dispatches on the item's link type to
 * one handler, which stores its PendingIntent in mCurrentPendingIntent; doAfterQueryMediaInfo then
 * shows the notification. For a click, handlePushJump reads the bundle_extra_type query parameter
 * and starts the matching activity, web view, search or external app. registerPushRid starts
 * registration with the push service only while the saved rid is "-1".
 */
package com.android.music.push;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.MediaPlaybackActivity;
import com.android.music.MusicJumpWebView;
import com.android.music.MusicUtils;
import com.android.music.OperationEventHandler;
import com.android.music.SearchResultActivity;
import com.android.music.TopListActivity;
import com.android.music.bean.SongList;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.JumpItentUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.StringUtil;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class PushJumpManager extends OperationEventHandler{
    public static final String PUSH_PLAYBACK_ACTION = "com.android.music.FromPush";
	private static final String LOG_TAG = "PushJumpManager";
	/**
	 * Image handed to the notification control when the notification is shown; it is fixed at
	 * construction.
	 */
	private Bitmap mBitmap;
	/**
	 * Written by whichever handle* method ran last and read through getCurrentPendingIntent; it
	 * stays null until a handler runs, and an unknown link type leaves it unchanged.
	 */
	private PendingIntent mCurrentPendingIntent;
	private NotificationControl mNotificationControl;
	
    /**
     * Query parameter names read by handlePushJump; the "from" value is matched against the
     * constant below to choose the list source.
     */
    private static final String KEY_MUSIC_RES_ID = "id";
    private static final String KEY_MUSIC_RES_FROM = "from";
    private static final String VALUE_MUSIC_RES_FROM_GIONEE_SERVER = "gionee";

    private static final String VALUE_MUSIC_RES_FROM_ULTIMATE_SDK = "atmd";
    
    /**
     * Extra key telling MediaPlaybackActivity why it was opened: a song was played, the song was
     * not found, or there was no network.
     */
    public static final String KEY_ENTER_ACTIVITY_REASON = "enter_reason";
    public static final String VALUE_ENTER_ACTIVITY_REASON_PLAY_ONLINE = "play_online";
    public static final String VALUE_ENTER_ACTIVITY_REASON_PLAY_ONLINE_NOT_FOUND = "play_online_not_found";
    public static final String VALUE_ENTER_ACTIVITY_REASON_PLAY_ONLINE_NO_NETWORK = "play_online_no_network";
	
	public PushJumpManager(Context context,NotificationControl mNotificationControl,Bitmap mBitmap){
		super(context);
		this.mNotificationControl = mNotificationControl;
		this.mBitmap = mBitmap;
	}

	public PendingIntent getCurrentPendingIntent(){
		return mCurrentPendingIntent;
	}

	@Override
	public void handleOperationJumpEvent() {
		if(mCurrentOperationItem == null){
			return;
		}
		int type = mCurrentOperationItem.getLinkType();
		switch (type) {
		case LINK_TYPE_BROWSER:
			handleBrowser();
			break;
		case LINK_TYPE_SONGBOARD:
			handleSongBoard();
			break;
		case LINK_TYPE_BILLBOARD:
			handleBillBoard();
			break;
		case LINK_TYPE_MEDIA_PLAYBACK:
			handleMediaPlayback();
			break;
		case LINK_TYPE_APPUPGRADE:
			handleAppUpgrade();
			break;
		case LINK_TYPE_MUSICCENTER:
			handleDefault();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fallback target for the music-center link type; the other handlers also fall back to the
	 * same entry intent when their own intent builder returns null.
	 */
	private void handleDefault(){
		Intent intent = getJumpCenterActivityIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Every handler uses request code 0 with FLAG_UPDATE_CURRENT, so a matching existing
		// PendingIntent is reused and its extras are replaced instead of a second one being
		// created.
		mCurrentPendingIntent = PendingIntent.getActivity(mContext, 0, intent, 
                PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	@Override
	public void handleSongBoard() {
		Intent intent = getSongBoardIntent();
		if(intent == null){
		    intent = getJumpCenterActivityIntent();
		}
		mCurrentPendingIntent = PendingIntent.getActivity(mContext, 0, intent, 
                PendingIntent.FLAG_UPDATE_CURRENT);
	}
	@Override
	public void handleBillBoard() {
		Intent billBoardIntent = getBillBoardIntent();
		if(billBoardIntent == null){
		    billBoardIntent = getJumpCenterActivityIntent();
		}
		mCurrentPendingIntent = PendingIntent.getActivity(mContext, 0, billBoardIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void handleMediaPlayback() {
		// The cast is needed because putParcelableArrayListExtra only takes an ArrayList; a null
		// or empty list returns early and leaves the earlier PendingIntent in place.
		ArrayList<TrackInfoItem> initialPlayback = (ArrayList<TrackInfoItem>) getInitialPlaybackInfo();                
        if(initialPlayback == null || initialPlayback.size() == 0){
            return;
        }     
        Intent intent = new Intent();
        // When the main activity is already running, the whole track list goes straight to the
        // player; otherwise only the first song's id goes through the entry action.
        if(GnMusicApp.getInstance().isMainActivityStarted()){
            intent.setAction(PUSH_PLAYBACK_ACTION);
            intent.setClass(mContext, MediaPlaybackActivity.class);  
            // NEW_TASK together with CLEAR_TOP and SINGLE_TOP lets an existing player instance
            // receive the new list instead of a second player stacking on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
            intent.putExtra("mode", 0);
            intent.putExtra("isOnline", true);
            Bundle bundle = new Bundle();        
            intent.putParcelableArrayListExtra("pushPlayback", initialPlayback);
            intent.putExtras(bundle);   
        }else{
            intent.setAction("com.obtatec.music.entry");
            // Carries the same bundle_extra_type=play and id query parameters that handlePushJump
            // reads, for example id 42 gives "...bundle_extra_type=play&id=42".
            String uri = "http://music.example:80?bundle_extra_type=play&id=" + initialPlayback.get(0).getSongId();
            intent.setData(Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        
		mCurrentPendingIntent = PendingIntent.getActivity(mContext, 0, intent, 
                PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	@Override
	public void handleAppUpgrade() {
		Intent intent = new Intent();
		intent.setAction("com.obtatec.music.entry");
		// The bundle_extra_type value here is empty, which handlePushJump treats as blank and
		// returns on.
		String uri = "http://music.example:80?bundle_extra_type=";
		intent.setData(Uri.parse(uri));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mCurrentPendingIntent = PendingIntent.getActivity(mContext, 0, intent, 
                PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	@Override
	public void handleBrowser() {
		Intent browerIntent = getBrowserIntent();
		if(browerIntent == null){
		    browerIntent = getJumpCenterActivityIntent();
		}
		mCurrentPendingIntent = PendingIntent.getActivity(mContext, 0, browerIntent, 
		        PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private Intent getJumpCenterActivityIntent(){
	    Intent intent = new Intent();
        intent.setAction("com.obtatec.music.entry");
        String uri = "http://music.example:80?bundle_extra_type=";
        intent.setData(Uri.parse(uri));
        return intent;
	}


	@Override
	public void doAfterQueryMediaInfo() {
		// Shows the notification with the constructor bitmap; the PendingIntent it can use is
		// whatever a handler last stored.
		mNotificationControl.showNotification(mBitmap);
	}
	
	/**
	 * Registration is skipped in local mode; in online mode it is requested only while the stored
	 * rid equals "-1", so an app that already has a saved rid does not register again.
	 */
	public static void registerPushRid(Context context) {
        if (!AppConfig.getInstance().getIsLocal()) {
            String rid = readRid(context);
            LogUtil.d(LOG_TAG, "get saved rid, rid == " + rid);
            if ("-1".equals(rid)) {
                registerRid();
            }
        }
    }
	
	private static String readRid(Context context) {
        // The context argument is not used; the value is always read through the application
        // instance.
        return MusicPreference.getMusicPushRid(GnMusicApp.getInstance()); 
    }
	
    private static void registerRid() {
        // Starts the push service's REGISTER action inside the fixed service package, passing this
        // app's package name so the service knows who is registering.
        Intent intent = new Intent().setAction("com.obtatec.cloud.intent.REGISTER").
                putExtra("packagename",GnMusicApp.getInstance().getPackageName());
        intent.setPackage("com.obtatec.cloud.gpe");
        GnMusicApp.getInstance().startService(intent);
    }
    
    private static final String KEY_PUSH_TITLE = "title";
    /**
     * Every exit path is a no-op or a navigation: a null intent, a null data URI, or a blank or
     * whitespace-only bundle_extra_type returns before anything is reported or started.
     */
    public static void handlePushJump(Context context, Intent intent) {
        if (intent == null) {
            LogUtil.d(LOG_TAG, "handlePushJump null Intent");
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            LogUtil.d(LOG_TAG, "handlePushJump null Uri");
            return;
        }
        String businessType = uri.getQueryParameter("bundle_extra_type");
        LogUtil.d(LOG_TAG, "businessType=" + businessType);
        if(TextUtils.isEmpty(businessType) || TextUtils.isEmpty(businessType.trim())){
            LogUtil.d(LOG_TAG, "handlePushJump empty push type");
            return;
        }
        
        // The click is reported for every non-blank type, unknown ones included, before dispatch;
        // a missing title parameter goes through StringUtil.getNonNull.
        YouJuUtils.reportPushNotificationClcikEvent(GnMusicApp.getInstance(),
                "push",
                "",
                KEY_PUSH_TITLE,    
                StringUtil.getNonNull(uri.getQueryParameter(KEY_PUSH_TITLE)));
        if (businessType.equals("play")) { 
            String id = uri.getQueryParameter(KEY_MUSIC_RES_ID);
            if(TextUtils.isEmpty(id)){
                // A play, songlist or toplist push without an id returns to the home activity
                // instead of opening an empty screen.
                GnMusicApp.getInstance().returnHomeActivity(false);
                return;
            }
            enterPlayActivity(id);
        } else if (businessType.equals("songlist")) {
            String id = uri.getQueryParameter(KEY_MUSIC_RES_ID);
            // The source defaults to 1 and becomes 2 only when "from" equals the server constant,
            // ignoring case; any other value, the SDK constant included, stays 1.
            int songListFrom = 1;
            if (VALUE_MUSIC_RES_FROM_GIONEE_SERVER.equalsIgnoreCase(
                    uri.getQueryParameter(KEY_MUSIC_RES_FROM))) {
                songListFrom = 2;
            }
            if(TextUtils.isEmpty(id)){
                GnMusicApp.getInstance().returnHomeActivity(false);
                return;
            }
            enterSongListActivity(id, songListFrom, context);
        } else if (businessType.equals("toplist")) {
            String id = uri.getQueryParameter(KEY_MUSIC_RES_ID);
            String title = uri.getQueryParameter(KEY_PUSH_TITLE);
            int topListFrom = 1;
            if (VALUE_MUSIC_RES_FROM_GIONEE_SERVER.equalsIgnoreCase(
                    uri.getQueryParameter(KEY_MUSIC_RES_FROM))) {
                topListFrom = 2;;
            }
            if(TextUtils.isEmpty(id)){
                GnMusicApp.getInstance().returnHomeActivity(false);
                return;
            }
            enterTopListActivity(id, title, topListFrom, context);
        } else if (businessType.equals("http")) {
            String http = uri.getQueryParameter("h5");
            // getQueryParameter already decodes the value, and Uri.decode decodes it a second time
            // before it becomes the web view's link_url.
            enterWebview(Uri.decode(http), context);
        } else if (businessType.equals("searchresult")) {
            String searchStr = uri.getQueryParameter("searchStr");
            enterSearchResultActivity(searchStr, context);
        } else if (businessType.equals("yy")) {
            startYY(context);
        } else if(businessType.equals("jumpapp")) {
            // jumpUri holds an intent in Intent.parseUri's string form, which jumpApp resolves and
            // starts.
            String jumEntityPattern = uri.getQueryParameter("jumpUri");
            jumpApp(context, jumEntityPattern);
        } else {
            LogUtil.d(LOG_TAG, "unknown extra type " + businessType);
        }

    }
    
    private static void jumpApp(Context context,String jumEntityPattern) {
        try{
            Log.d("Morgan", "jumpApp : "+jumEntityPattern);
            // A value beginning "Intent" gets a leading "#", so "Intent;action=X;end" becomes
            // "#Intent;action=X;end", the fragment form parseUri accepts.
            if(jumEntityPattern.startsWith("Intent")){
                jumEntityPattern = "#" +jumEntityPattern;
            }
            Intent it = Intent.parseUri(jumEntityPattern, 0);
            // Clearing the selector makes the launch resolve against the parsed intent itself, and
            // masking the flags drops any read or write URI grant taken from the string.
            it.setSelector(null);
            it.setFlags(it.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(it, 0);
            // The intent is started only when it resolves to an exported activity; otherwise the
            // jump is logged and dropped, and a parse error or a null pattern lands in the catch
            // below.
            if (resolveInfo == null || resolveInfo.activityInfo == null
                    || !resolveInfo.activityInfo.exported) {
                LogUtil.d(LOG_TAG, "jumpApp no exported activity for " + jumEntityPattern);
                return;
            }
            context.startActivity(it);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    private static void startYY(Context context){
        // The fixed external target is addressed by action and data alone; if nothing handles it,
        // only an error is logged.
        String uri = "garvato://3g.yy.com:80?bundle_extra_type=0";
        Intent yy_intent = new Intent();
        yy_intent.setAction("com.duowan.mobile.amigo.entry");
        yy_intent.setData(Uri.parse(uri));
        try {
            context.startActivity(yy_intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(LOG_TAG, "startYY no activity found");
        }
    }
    
    private static void enterSongListActivity(String id, int songListFrom, Context context) {        
        // The id string goes through StringUtil.transeStringToLong; the other fields stay null and
        // the source code picks which server the list loads from.
        SongList songList = new SongList(
                StringUtil.transeStringToLong(id),
                null, 
                null, 
                null, 
                null, 
                songListFrom);
        Intent intent = JumpItentUtil.getJumpToSongListActivityIntent(
                GnMusicApp.getInstance(), false, songList);
        
        context.startActivity(intent);
    }   

    private static void enterTopListActivity(String id, String title, int from, Context context) {
        Intent intent = new Intent(GnMusicApp.getInstance(), TopListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("title", title);
        bundle.putInt("songListFrom", from);
        // The fields travel in a nested Bundle under the "data" extra rather than as top-level
        // extras.
        intent.putExtra("data", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }     

    private static void enterWebview(String http, Context context) {
        Intent intent = new Intent();
        intent.putExtra("link_url", http);
        intent.putExtra(" radio_station", false);
        intent.setClass(GnMusicApp.getInstance(), MusicJumpWebView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }   
    
    private static void enterPlayActivity(final String id) {              
        // The lookup runs on the thread pool because it queries the online server; the player is
        // opened in all three outcomes, with only the enter reason changing.
        ThreadPoolManager.getInstance().executeNeedLooperTask(new Task() {
            
            @Override
            public Object executeTask() {
                String enterReason;
                if (AppConfig.getInstance().isNetworkEnabled()) {
                    List<TrackInfoItem> list = new ArrayList<TrackInfoItem>(1);
                    TrackInfoItem trackInfoItem = RealServerFactory.getOnlineMusicServer()
                            .getTrackInfoFromId(Long.parseLong(id));
                    if (trackInfoItem != null) {
                        list.add(trackInfoItem);
                        // Only a successful lookup starts playback, with a one-item list beginning
                        // at index 0.
                        MusicUtils.playOnlineListAll(GnMusicApp.getInstance(), list, 0, 
                                "Banner\u603b\u64ad\u653e",
                                "10");
                        enterReason = VALUE_ENTER_ACTIVITY_REASON_PLAY_ONLINE;
                    } else {
                        enterReason = VALUE_ENTER_ACTIVITY_REASON_PLAY_ONLINE_NOT_FOUND;
                    }
                } else {
                    enterReason = VALUE_ENTER_ACTIVITY_REASON_PLAY_ONLINE_NO_NETWORK;
                }
                try {
                    LogUtil.d(LOG_TAG, "enterPlayActivity enterReason=" + enterReason);
                    // Started from the application instance, which is why
                    // getEnterPlayActivityIntent sets FLAG_ACTIVITY_NEW_TASK.
                    GnMusicApp.getInstance().startActivity(getEnterPlayActivityIntent(enterReason));
                } catch (Exception e) {
                    LogUtil.e(LOG_TAG, "enterPlayActivity startActivity failed");
                    e.printStackTrace();
                }
                
                return null;
            }
        });    
                
    }         
    
    private static void enterSearchResultActivity(String searchStr , Context context) {
        Intent intent = new Intent();
        intent.putExtra("searchStr", searchStr);
        intent.setClass(GnMusicApp.getInstance(), SearchResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }         

    private static Intent getEnterPlayActivityIntent(String enterReason) {
        Intent intent = new Intent();
        intent.setClass(GnMusicApp.getInstance(), MediaPlaybackActivity.class);
        // NEW_TASK is required when starting an activity from a non-activity context; CLEAR_TOP
        // brings an existing player back to the front instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("mode", 0);
        intent.putExtra("isOnline", true);
        // The player receives mode 0 and isOnline true in every case, so it can tell the three
        // cases apart only through the enter reason.
        intent.putExtra(KEY_ENTER_ACTIVITY_REASON, enterReason);
        return intent;

    }
}
