/*
 * Turns a selected operation item into a screen jump. handleOperationJumpEvent reads the inherited
 * mCurrentOperationItem. A non-empty flow URL goes to handleFlowUrl; otherwise the item's numeric
 * link type picks a handler. Browser, song board, bill board, search, playback and advertisement
 * jumps run inside a Runnable queued on NetworkGuard, while the other types start their activity
 * at once. Each jump ends in mContext.startActivity, and the playback path also casts mContext to
 * Activity, so the manager must be built with an Activity context.
 */
package com.android.music.jumpmanage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.music.AppUpgradeCheck;
import com.android.music.GnMusicApp;
import com.android.music.MediaPlaybackActivity;
import com.android.music.MusicAbout;
import com.android.music.MusicJumpWebView;
import com.android.music.MusicUtils;
import com.android.music.OperationEventHandler;
import com.android.music.R;
import com.android.music.SearchResultActivity;
import com.android.music.backgroundcontrol.IndividualBgActivity;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.statistics.StatisticsUtils;
import com.android.music.utils.JumpItentUtil;
import com.android.music.utils.JumpUtils;
import com.android.music.utils.LogUtil;
import com.obtatec.feedback.FeedbackApi;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.alert.OnPlayMusicNoWlanCallback;
import com.obtatec.music.network.NetworkGuard;

import java.util.List;

/**
 * 跳转管理类 需要传Activity上下文
 * 
 */
public class JumpManager extends OperationEventHandler {
	private static final String LOG_TAG = "JumpManager";

	public JumpManager(Context context) {
		super(context);
	}

	/**
	 * Scans the whole list and overwrites the match each time, so with duplicate contents the last
	 * matching item wins; null text, a null list or no match gives null.
	 */
	public OperationItem getClickedItemChainByTextContent(
			String textContent, List<OperationItem> linkItemsList) {
		OperationItem item = null;
		if (textContent != null && linkItemsList != null) {
			for (int index = 0; index < linkItemsList.size(); index++) {
				if (textContent.equals(linkItemsList.get(index).getContent())) {
					item = linkItemsList.get(index);
				}
			}
		}
		return item;
	}

	/**
	 * The switch runs only when the OnCloseOnlyWlanCallback handed to NetworkGuard runs its
	 * Runnable, so these jumps depend on that guard; linkType is final so the anonymous Runnable
	 * can capture it.
	 */
	private void handleOperationJumpEventByType(final int linkType,
			String scene) {
		NetworkGuard.getInstance().enqueueNetworkAction(
				new OnCloseOnlyWlanCallback(false, true, new Runnable() {
					@Override
					public void run() {
						switch (linkType) {
						case LINK_TYPE_BROWSER:
							handleBrowser();
							break;
						case LINK_TYPE_SONGBOARD:
							handleSongBoard();
							break;
						case LINK_TYPE_BILLBOARD:
							handleBillBoard();
							break;
						case LINK_TYPE_SEARCHRESULT:
							handleSearchResultTypeEvent();
							break;
						case LINK_TYPE_MEDIA_PLAYBACK:
							handleMediaPlayback();
							break;
						// Advertisement links open the same browser intent as LINK_TYPE_BROWSER.
						case LINK_TYPE_ADVERTISEMENT:
							handleBrowser();
							break;
						default:
							break;
						}

					}
				}));
	}

	@Override
	public void handleOperationJumpEvent() {
		// mCurrentOperationItem is inherited state; with none set there is nothing to jump to, so
		// the call only logs.
		if (mCurrentOperationItem == null) {
			LogUtil.e(LOG_TAG, "handleOperationJumpEvent null mCurrentOperationItem");
			return;
		}
		// A non-empty flow URL takes priority over linkType, so an item carrying both never
		// reaches the switch below.
		String url = mCurrentOperationItem.getFlowUrl();
		if (!TextUtils.isEmpty(url)) {
			LogUtil.d(LOG_TAG, "handleOperationJumpEvent by url " +url);
			handleFlowUrl(url);
			return;
		}

		// getLinkType yields -1 when the stored text is not a number, for example the default "",
		// so such items stop here.
		int type = mCurrentOperationItem.getLinkType();
		if (type < 0) {
			LogUtil.e(LOG_TAG, "handleOperationJumpEvent invalid linkType");
			return;
		}
		LogUtil.d(LOG_TAG, "handleOperationJumpEvent linkType=" + type);
		switch (type) {
		case LINK_TYPE_BROWSER:
			handleOperationJumpEventByType(LINK_TYPE_BROWSER,"banner跳转webview");
			break;
		case LINK_TYPE_SONGBOARD:
			handleOperationJumpEventByType(LINK_TYPE_SONGBOARD, "SongBoard");
			break;
		case LINK_TYPE_BILLBOARD:
			handleOperationJumpEventByType(
					LINK_TYPE_BILLBOARD,
					"BillBoard");
			break;
		// Singer, setting, feedback, DTS, about, upgrade, background and recommend jumps skip the
		// NetworkGuard queue and start immediately.
		case LINK_TYPE_SINGER:
			handleSingerTypeEvent();
			break;
		case LINK_TYPE_SETTING:
			handleSettingTypeEvent();
			break;
		case LINK_TYPE_USER_FEEDBACK:
			handleUserFeedbackTypeEvent();
			break;
		case LINK_TYPE_DTS:
			handleDtsTypeEvent();
			break;
		case LINK_TYPE_ABOUT:
			handleAboutTypeEvent();
			break;
		case LINK_TYPE_SEARCHRESULT:
			handleOperationJumpEventByType(LINK_TYPE_SEARCHRESULT,
					"Search");
			break;
		// Playback passes through NetworkGuard twice: once here and again inside
		// handleMediaPlayback with OnPlayMusicNoWlanCallback.
		case LINK_TYPE_MEDIA_PLAYBACK:
			handleOperationJumpEventByType(LINK_TYPE_MEDIA_PLAYBACK,
					"MediaPlayback");
			break;
		case LINK_TYPE_APPUPGRADE:
			handleAppUpgrade();
			break;
		case LINK_TYPE_CHANGE_BACKGROUND:
			handleBackgroundChangeTypeEvent();
			break;
		case LINK_TYPE_APP_RECOMMEND:
			handleAppRecommendTypeEvent();
			break;
		case LINK_TYPE_ADVERTISEMENT:
			handleOperationJumpEventByType(LINK_TYPE_ADVERTISEMENT,"banner跳转webview");
			break;
		default:
			break;
		}
	}

	private void handleFlowUrl(String url) {
		// Query parameters are read from this Uri, parsed before any stripping, so componentName,
		// activityName and action stay readable after url is cut down.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent();
		if(url.contains("&pkg=")) {
			url = url.replaceAll("&pkg=[a-z0-9A-Z.]*", "");
		}
		if(url.contains("?pkg=")) {
			url = url.replaceAll("\\?pkg=[a-z0-9A-Z.]*", "");
		}
		if(url.contains("&action=")) {
			url = url.replaceAll("&action=[a-z0-9A-Z.]*", "");
		}
		if(url.contains("&minVersion=")) {
			url = url.replaceAll("&minVersion=[a-z0-9A-Z.]*", "");
		}
		if(url.contains("&title=")) {
			url = url.replaceAll("&title=.*", "");
		}
		if(url.contains("&content=")) {
			url = url.replaceAll("&content=.*", "");
		}
		if(url.contains("&componentName=")) {
			url = url.replaceAll("&componentName=.*", "");
		}
		if(url.contains("&activityName=")) {
			url = url.replaceAll("&activityName=.*", "");
		}
		// An explicit component from the query takes precedence over action-based resolution, and
		// the stripped url becomes the intent data.
		String componentName = uri.getQueryParameter("componentName");
		if (componentName != null) {
			String activityName = uri.getQueryParameter("activityName");
			intent.setComponent(new ComponentName(componentName,activityName));
			intent.setData(Uri.parse(url));
			// One specific package also gets NaviIndex 3 in the extras plus the NEW_TASK and
			// CLEAR_TOP flags.
			if(componentName.equals("com.chaozh.iReaderGionee")){
				Bundle bundle = new Bundle();
				bundle.putInt("NaviIndex", 3);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		} else {
			String action = uri.getQueryParameter("action");
			uri = Uri.parse(url);
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				intent = JumpUtils.getDefaultIntent(uri, action);
			} else {
				intent = JumpUtils.getH5Intent(uri);
			}
		}
		mContext.startActivity(intent);
	}
	   
	private void handleSingerTypeEvent() {
		// Opens the online artist page for the item's target name and id, then records a click
		// statistic.
		mContext.startActivity(JumpItentUtil.getJumpToOnlineArtistMainActivityIntent(mContext, mCurrentOperationItem.getTargetName(),
				mCurrentOperationItem.getTargetId(), false, null, null));
		StatisticsUtils.saveClickEven(mContext, "点击歌手");
	}

	private void handleSettingTypeEvent() {
		Intent intent = new Intent();
		// An implicit ACTION_PICK with an empty Uri and a custom cursor MIME type; whichever
		// activity declares that type handles it.
		intent.setAction(Intent.ACTION_PICK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.EMPTY, "vnd.gionee.cursor.dir/more");
		mContext.startActivity(intent);
	}

	private void handleUserFeedbackTypeEvent() {
		FeedbackApi fbApi = FeedbackApi.createFeedbackApi(mContext);
		// Any Throwable from the feedback library is printed and swallowed, so a failed launch
		// leaves the user on the current screen.
		try {
			fbApi.gotoFeedback(mContext);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void handleDtsTypeEvent() {
		MusicUtils.intentAudioEffect();
	}

	private void handleAboutTypeEvent() {
		Intent intent = new Intent();
		intent.setClass(mContext, MusicAbout.class);
		mContext.startActivity(intent);
	}

	private void handleSearchResultTypeEvent() {
		String searchString = mCurrentOperationItem.getTargetName();
		// A null or empty target name starts no search and logs nothing.
		if (searchString == null || searchString.equals("")) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(mContext, SearchResultActivity.class);
		intent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("searchStr", searchString);
		mContext.startActivity(intent);
	}

	private void handleBackgroundChangeTypeEvent() {
		Intent intent = new Intent(mContext, IndividualBgActivity.class);
		intent.setClass(mContext, IndividualBgActivity.class);
		mContext.startActivity(intent);
	}

	// Just opens the setting screen
	private void handleAppRecommendTypeEvent() {
		handleSettingTypeEvent();
	}

	@Override
	public void doAfterQueryMediaInfo() {

	}

	@Override
	public void handleBrowser() {
		Intent intent = getBrowserIntent();
		mContext.startActivity(intent);
	}

	@Override
	public void handleSongBoard() {
		Intent intent = getSongBoardIntent();
		mContext.startActivity(intent);
	}

	@Override
	public void handleBillBoard() {
		Intent intent = getBillBoardIntent();
		mContext.startActivity(intent);
	}

	@Override
	public void handleMediaPlayback() {
		NetworkGuard.getInstance().enqueueNetworkAction(
				new OnPlayMusicNoWlanCallback(new Runnable() {
					@Override
					public void run() {
						// getInitialPlaybackInfo comes from the base class; an empty list only
						// logs and starts nothing.
						List<TrackInfoItem> trackInfo = getInitialPlaybackInfo();
						Intent intent = new Intent();
						if (MusicUtils.isListEmpty(trackInfo)) {
							LogUtil.d(LOG_TAG,
									"handleMediaPlayback empty track list");
						} else {
							// When the main activity already runs, playback starts here at track 0
							// and MediaPlaybackActivity opens with mode 0 as online; otherwise an
							// entry-action intent carries only the first track's song id in a
							// fixed http URL for the entry screen to handle.
							if (GnMusicApp.getInstance().isMainActivityStarted()) {
								MusicUtils
										.playOnlineListAll(mContext, trackInfo, 0,
												"Banner总播放", "10");
								intent.setClass(mContext,
										MediaPlaybackActivity.class).setFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("mode", 0);
								intent.putExtra("isOnline", true);
							} else {
								intent.setAction("com.obtatec.music.entry");
								String url = "http://music.vendor.example:80?bundle_extra_type=play&id="
										+ trackInfo.get(0).getSongId();
								intent.setData(Uri.parse(url));
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							}
							// The Activity cast that follows needs an Activity context; the
							// transition applies to the activity just started.
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(
									R.anim.media_play_back_in,
									R.anim.media_play_back_keep);
							StatisticsUtils.saveClickEven(mContext, "在线播放");
						}
					}
				}));
	}

	// Check upgrade
	@Override
	public void handleAppUpgrade() {
		AppUpgradeCheck upgradecheck = new AppUpgradeCheck();
		upgradecheck.checkUpgradeInfo();
	}
	
    /**
     * Static helper usable from any context: NEW_TASK lets a non-Activity context start the web
     * view, and a null context or empty url returns without doing anything.
     */
    public static void startWebViewActivity(Context context,String url){
    	  if (context == null || TextUtils.isEmpty(url)) {
                return ;
            }
            Intent intent = new Intent(context, MusicJumpWebView.class);
            intent.putExtra("link_url", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
    }
}
