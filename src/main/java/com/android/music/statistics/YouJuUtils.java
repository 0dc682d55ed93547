/*
 * Builds analytics event payloads and sends them through YouJuAgent.onEvent, and every sending
 * path first checks AppConfig's statistics switch. The report* methods take alternating key/value
 * strings as varargs. They drop calls with an odd count, copy the pairs into a per-thread reused
 * map, and pass that map to report(), which adds netType before sending. The post* methods build a
 * new HashMap for each call with fixed keys, add netType, and send with an empty label. Song
 * events get their track fields from putDefaultSongInfoSixKey, using either the queue's current
 * track or a given TrackInfoItem.
 */
package com.android.music.statistics;

import android.content.Context;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.PlayQueue;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.LogUtil;
import com.android.music.utils.NetWorkMonitor;
import com.obtatec.music.vip.SongQualityUtil;
import com.obtatec.youju.statistics.sdk.YouJuAgent;

import java.util.HashMap;
import java.util.Map;

public class YouJuUtils {
	
	private static final String LOG_TAG = "YouJuUtils";
	
	/**
	 * One map per thread, reused by every report* call on that thread, so no map is allocated per
	 * event. The same instance is handed to YouJuAgent each time, and its contents last only until
	 * the next getMapWithFilled on that thread clears it.
	 */
	private static final ThreadLocal<Map<String, Object>> sThreadLocal = new ThreadLocal<Map<String, Object>>() {
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		};
	};
	
	
	/**
	 * Treats parms as key/value pairs, for example ("from","1","pos","3") gives {from=1, pos=3}.
	 * With an odd length the last key would read past the array, so every caller checks
	 * isVariableArgsOddNumber first. A repeated key keeps its last value.
	 */
	private static Map<String, Object> getMapWithFilled(String ... parms) {
		Map<String, Object> map = sThreadLocal.get();
		// Clearing first removes keys left by the previous event on this thread, including the
		// netType that report() added.
		map.clear();
		int len = parms.length;
		for (int i = 0; i < len; i+=2) {
			map.put(parms[i], parms[i + 1]);
		}
		return map;
	}
	
	private static boolean isVariableArgsOddNumber(String ... parms) {
		// Tests the lowest bit of the length: 3 & 1 = 1 means odd, so the call is rejected. Zero
		// arguments count as even, so the event is sent with only netType.
		return (parms.length & 1) == 1;
	}
	
	/**
	 * Shared sender for the report* methods. When the statistics switch is off it returns before
	 * touching the map.
	 */
	private static void report(Context context, String eventID, String eventLabel, Map<String, Object> eventMap) {
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		// Added after the caller's pairs, so a caller key named "netType" is always overwritten.
		eventMap.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
		try {
			// Any Throwable from the agent is caught and printed, so a reporting failure never
			// reaches the UI code that triggered it.
			YouJuAgent.onEvent(context, eventID, eventLabel, eventMap);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Every report* method below has this shape: an odd argument count is logged with the event ID
	 * and nothing is sent. Otherwise the pairs go through getMapWithFilled into report() with the
	 * caller's Context, event ID and label.
	 */
	public static void reportVIPDialog(Context context, String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(context, eventID, eventLabel, getMapWithFilled(parms));
	}
	
	public static void reportUserCenterClick(Context context, String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(context, eventID, eventLabel, getMapWithFilled(parms));
	}
	
	public static void reportHotMusicBtnClick(Context context, String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(context, eventID, eventLabel, getMapWithFilled(parms));
	}
	
	
	public static void reportOnlineCardClick(Context context, String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(context, eventID, eventLabel, getMapWithFilled(parms));
	}
	
	public static void reportSearchCardClick(Context context, String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(context, eventID, eventLabel, getMapWithFilled(parms));
	}
	
	public static void reportLocalMusicCardPlayClick(Context context, String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(context, eventID, eventLabel, getMapWithFilled(parms));
	}
	
	public static void reportLocalMusicCardMoreClick(Context context, String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(context, eventID, eventLabel, getMapWithFilled(parms));
	}
	
	
	public static void reportOperationCardClick(Context context, String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(context, eventID, eventLabel, getMapWithFilled(parms));
	}
	
	public static void reportInfoStreamLoadMore(Context context, String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(context, eventID, eventLabel, getMapWithFilled(parms));
	}
	
	
	public static void reportInfoStreamItemClick(Context context, String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(context, eventID, eventLabel, getMapWithFilled(parms));
	}
	
	
	/** 推送相关*/
	public static void reportPushInNotification(Context context, String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(context, eventID, eventLabel, getMapWithFilled(parms));
	}
	
	public static void reportPushNotificationClcikEvent(Context context, String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(context, eventID, eventLabel, getMapWithFilled(parms));
	}
	
	
	/**
	 * This group takes no Context and uses the application instance instead, so it can be called
	 * from places that hold no Context.
	 */
	public static void reportOnlyWlanPopShow(String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(GnMusicApp.getInstance(), eventID, eventLabel, getMapWithFilled(parms));
	}
	
	public static void reportOnlyWlanPopClick(String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(GnMusicApp.getInstance(), eventID, eventLabel, getMapWithFilled(parms));
	}
	
	public static void reportCellularDataPopShow(String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(GnMusicApp.getInstance(), eventID, eventLabel, getMapWithFilled(parms));
	}
	
	public static void reportCellularDataPopClick(String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(GnMusicApp.getInstance(), eventID, eventLabel, getMapWithFilled(parms));
	}
	
	public static void reportNetErrorToast(String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(GnMusicApp.getInstance(), eventID, eventLabel, getMapWithFilled(parms));
	}
	
	/***
	 * 信息流展示的广告Id
	 * @param adId
	 */
	public static void postHeadlinesAdShowEvent(String adId, int itemPosition) {
		// Same payload as the click event; only the event ID differs.
		postHeadlinesAdEvent("show_h_newsAD", adId, itemPosition);
	}
	
	public static void postHeadlinesAdClickEvent(String adId, int itemPotistion) {
		postHeadlinesAdEvent("h_newsAD", adId, itemPotistion);
	}
	
	/**
	 * Uses a new map rather than the thread-local one. The list position is stored as a String
	 * under "POI", for example 4 becomes "4".
	 */
	private static void postHeadlinesAdEvent(String eventId, String adId, int itemPosition) {
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("ID", adId);
		map.put("POI", String.valueOf(itemPosition));
		try {
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), eventId, "", map);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 音效变化事件
	 * @param c
	 * @param state 1 为开, 0 为关
	 */
	public static void reportWavesStateChanged(Context c, int state) {
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		Map<String, Object> map = new HashMap<>();
		// Only 1 maps to "OPEN"; 0 and any other value map to "CLOSE".
		map.put("WAVES_STATE", state == 1 ? "OPEN" : "CLOSE");
		try {
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(c, "WAVES", "", map);
		} catch (Throwable e) {
			LogUtil.e(LOG_TAG, "reportWavesStateChanged fail" + e);
		}
	}
	
	public static void reportSearchResultClick(Context context, String eventID, String eventLabel, String ... parms) {
		if (isVariableArgsOddNumber(parms)) {
			LogUtil.i(LOG_TAG, "report failed. eventID = " + eventID);
			return;
		}
		report(context, eventID, eventLabel, getMapWithFilled(parms));
	}
	
	// 音频播放 start
	public static void postSimplePlayerPlayingStart(int timer, String path){
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		try {
			// The audio name is the last "/" segment of the path, so "/sdcard/a/b.mp3" gives
			// "b.mp3". A null path throws inside the try and is only logged.
			String[] arrs = path.split("/");
			String songName = arrs[arrs.length - 1];
			Map<String, Object> map = new HashMap<>();
			map.put("audioName", songName);
			// The start event records the duration as "songTime", while the stop event below
			// records elapsed time as "playingTime".
			map.put("songTime", timer);
			map.put("audioAddresss", path);
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), "audioplaying_S", "", map);
		} catch (Throwable e) {
			LogUtil.e(LOG_TAG, "postSimplePlayerPlayingStart fail "+ e);
		}
	}

	public static void postSimplePlayerPlayingStop(int timer, String path,String completePlaying) {
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		try {
			String[] arrs = path.split("/");
			String songName = arrs[arrs.length - 1];
			Map<String, Object> map = new HashMap<>();
			map.put("audioName", songName);
			map.put("playingTime", timer);
			// completePlaying is passed through unchanged as supplied by the caller.
			map.put("completePlaying", completePlaying);
			map.put("audioAddresss", path);
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), "audioplaying_PT", "", map);
		} catch (Throwable e) {
			LogUtil.e(LOG_TAG, "postSimplePlayerPlayingStop fail "+ e);
		}
	}
	
	// 歌曲播放 start
		public static void postPlayingStatus(String eventID, int timer){
			if (!AppConfig.getInstance().getYujuStatics()) {
				return;
			}
			// The track is always the queue's current one, so call this while the track being
			// reported is still current. With no current track nothing is sent.
			TrackInfoItem trackInfoItem = PlayQueue.getInstance().getCurTrackInfoItem();
			if(trackInfoItem == null){
				// 出现 playing S和C状态push出来，但是trackInfoItem 为Null的时候就直接return
				return;
			}
			try {
				Map<String, Object> map = new HashMap<>();
				putDefaultSongInfoSixKey(map, trackInfoItem, null);
				// The meaning of timer depends on the event: it is "songTime" for songplaying_S
				// and "playingTime" for songplaying_C and songplaying_stop. Any other event ID is
				// sent with only the song keys and netType.
				if("songplaying_S".equals(eventID)){
					map.put("songTime", timer);
				}else if("songplaying_C".equals(eventID)) {
					map.put("playingTime", timer);
				} else if("songplaying_stop".equals(eventID)) {
					map.put("playingTime", timer);
				}
				map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
				YouJuAgent.onEvent(GnMusicApp.getInstance(), eventID, "", map);
			} catch (Throwable e) {
				LogUtil.e(LOG_TAG, "postPlayingStatus fail" + e);
			}
	}
	// 歌曲播放 end
		
	//下载页事件 start
	/***
	 * download 开始下载时需要Track Bitrate
	 * @param from
	 * @param trackInfoItem
	 * @param qualityType
	 * @param destBitrate
	 */
	public static void postDownloadStart(String from, TrackInfoItem trackInfoItem, int qualityType,String destBitrate){
		// A null track returns before any map is built, because putDefaultSongInfoSixKey reads it
		// without a null check.
		if (!AppConfig.getInstance().getYujuStatics() || trackInfoItem == null) {
			return;
		}
		try {
			Map<String, Object> map = new HashMap<>();
			map.put("from", from);
			
			if(trackInfoItem != null){
				// songVIP is 1 when SongQualityUtil classes this charge type at this quality as a
				// VIP download, and 0 otherwise.
				map.put("songVIP", SongQualityUtil.isVipDownlaod(trackInfoItem.getChargeType(), qualityType)? 1 : 0);
			}
			// destBitrate is the target bitrate of the download. When it is non-null it replaces
			// whatever songBitrate the helper derived.
			putDefaultSongInfoSixKey(map,trackInfoItem,destBitrate);
			// Written after the helper, so the requested qualityType replaces the quality the
			// helper derived from the track.
			map.put("songQuality", qualityType);
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), "songdownload_S", "", map);
		} catch (Throwable e) {
			LogUtil.e(LOG_TAG, "postDownloadStatus fail"+ e);
		}
	}
	
	public static void postDownloadOtherStatus(String eventId,int from,String errorCode,long songId,String quality){
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		try {
			Map<String, Object> map = new HashMap<>();
			// songID is added only for positive IDs, so 0 or a negative ID leaves the key out.
			if(songId > 0L){
				map.put("songID", songId);
			}
			// The bitrate string is sent twice: raw as songBitrate, and converted by
			// SongQualityUtil as songQuality.
			if(quality != null){
				map.put("songQuality", SongQualityUtil.getQualityTypeBaseBitrateString(quality));
				map.put("songBitrate", quality);
			}
			// Each event ID gets its own extras. _C adds none, _P adds from with reason 0, _E sets
			// reason to errorCode, and _Cancel adds from. Any other ID sends only the shared keys.
			if("songdownload_C".equals(eventId)){
				
			}else if("songdownload_P".equals(eventId)){
				map.put("from", from);
				map.put("reason", 0);
			}else if("songdownload_E".equals(eventId)){
				map.put("reason", errorCode);
			} else if("songdownload_Cancel".equals(eventId)) {
				map.put("from", from);
			}
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), eventId, "", map);
		} catch (Throwable e) {
			LogUtil.e(LOG_TAG, "postDownloadOtherStatus fail"+ e);
		}
		
	}
	
	public static void postDownloadPauseReason(int type){
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		try {
			Map<String, Object> map = new HashMap<>();
			// The batch pause event carries only the caller's reason code and netType.
			map.put("reason", type);
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), "songdownload_BatchP", "", map);
		} catch (Throwable e) {
			LogUtil.e(LOG_TAG, "postDownloadPauseReason fail"+ e);
		}
	}
	//下载页事件 end
	
	/***
	 * song Quality（音质，数字）      
	 * song Source（歌曲来源）         
	 * 
	 * object 0 本地                                    
	1 在线            

	 * @param map
	 * @param trackInfoItem
	 * @param destBitrate
	 */
	private static void putDefaultSongInfoSixKey(Map<String, Object> map,TrackInfoItem trackInfoItem,String destBitrate){
		// Always writes songID, songName, songArtist, songType, songQuality and songSource.
		// songBitrate is written only on some paths. The caller's map is changed in place, and a
		// null track throws a NullPointerException, which each caller catches.
		map.put("songID", trackInfoItem.getSDKSongId());
		map.put("songName", trackInfoItem.getTitle());
		map.put("songArtist", trackInfoItem.getArtist());
		map.put("songType", SongQualityUtil.getSongType(trackInfoItem.getChargeType()));
		int quality;
		
		// A downloaded track takes its quality from its stored bitrate. A downloaded track with no
		// stored bitrate gets the fixed string from the next line as songBitrate.
		if(trackInfoItem.isHasBeeanDownloaded()){
			quality = SongQualityUtil.transformBitrateToQualityType(trackInfoItem.getBitrate());
			if(trackInfoItem.getBitrate() == null){
				map.put("songBitrate", "MP3-128K-FTD");
			}
		}else{
			// A track that is not downloaded uses the queue's current play quality. That quality
			// is turned into a bitrate string for this track, and the string is mapped back to a
			// quality type so songBitrate and songQuality agree.
			int qulityType = PlayQueue.getInstance().getCurPlayQuality();
			String bitrate = SongQualityUtil.transformQualityTypeToBitrate(trackInfoItem, qulityType);
			map.put("songBitrate", bitrate);
			quality = SongQualityUtil.transformBitrateToQualityType(bitrate);
		}
		// A non-null destBitrate always wins over the bitrate derived above, but songQuality still
		// comes from the derived value.
		if(destBitrate != null){
			map.remove("songBitrate");
			map.put("songBitrate", destBitrate);
		}
		map.put("songQuality", quality);
		// songSource is 0 for a downloaded track and 1 otherwise.
		map.put("songSource", trackInfoItem.isHasBeeanDownloaded() ? 0 : 1);
	}
	
	/**
	 * The caller's map is filled in place with the song keys and netType, overwriting any keys
	 * with those names. A null map or track throws inside the try and is only printed.
	 */
	public static void reportSearchResultPlaySongClick(String eventID, Map<String, Object> map, TrackInfoItem trackInfoItem) {
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		try {
			putDefaultSongInfoSixKey(map, trackInfoItem, null);
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), eventID, "", map);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void postShowPlayerPage(int status, int effect, long exposeTimeMillis) {
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		try {
			Map<String, Object> map = new HashMap<>();
			// status, effect and the exposure time in milliseconds are passed through unchanged.
			map.put("status", status);
			map.put("effect", effect);
			map.put("time", exposeTimeMillis);
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), "show_playerPage", "", map);
		} catch (Throwable e) {
			LogUtil.e(LOG_TAG, "postShowPlayerPage fail"+ e);
		}
	}
	
	/**
	 * The event ID comes from the caller, and the payload is netType alone.
	 */
	public static void postPlayerPageView(String eventID) {
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		try {
			Map<String, Object> map = new HashMap<>();
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), eventID, "", map);
		} catch (Throwable e) {
			LogUtil.e(LOG_TAG, "postPlayerPageView fail"+ e);
		}
	}
	
	public static void postSonglistInfo(String songlistID, String songlistName, int songListDataFrom) {
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		try {
			Map<String, Object> map = new HashMap<>();
			map.put("songlistID", songlistID);
			map.put("songlistName", songlistName);
			// The data source is an int code sent unchanged under "from".
			map.put("from", songListDataFrom);
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), "show_songlist", "", map);
		} catch (Throwable e) {
			LogUtil.e(LOG_TAG, "postSonglistInfo fail"+ e);
		}
	}
	
	public static void postToplistInfo(String toplistID, String toplistName, int toplistDataFrom) {
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		try {
			Map<String, Object> map = new HashMap<>();
			map.put("toplistID", toplistID);
			map.put("toplistName", toplistName);
			// Same layout as the song-list event, with toplist keys and the show_toplist event ID.
			map.put("from", toplistDataFrom);
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), "show_toplist", "", map);
		} catch (Throwable e) {
			LogUtil.e(LOG_TAG, "postToplistInfo fail"+ e);
		}
	}
	
	
	public static void postArtistPageInfo(String artistID, String artistName) {
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		try {
			Map<String, Object> map = new HashMap<>();
			// ID and name are sent as given, with no null check.
			map.put("artistID", artistID);
			map.put("artistName", artistName);
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), "show_artist", "", map);
		} catch (Throwable e) {
			LogUtil.e(LOG_TAG, "postArtistPageInfo fail"+ e);
		}
	}
	
	public static void postAlbumPageInfo(String albumID, String albumName, String albumArtistID, String albumArtistName, int albumFrom) {
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		try {
			Map<String, Object> map = new HashMap<>();
			map.put("albumID", albumID);
			map.put("albumName", albumName);
			map.put("albumArtistID", albumArtistID);
			map.put("albumArtistName", albumArtistName);
			// The album source code is sent under the key "status", not "from".
			map.put("status", albumFrom);
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), "show_album", "", map);
		} catch (Throwable e) {
			LogUtil.e(LOG_TAG, "postAlbumPageInfo fail"+ e);
		}
	}
	
	
	public static void postLocalSongAllCount(int songCount) {
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		try {
			Map<String, Object> map = new HashMap<>();
			// The count is sent as given under "amount".
			map.put("amount", songCount);
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), "show_localSongAll", "", map);
		} catch (Throwable e) {
			LogUtil.e(LOG_TAG, "postLocalSongAllCount fail"+ e);
		}
	}
	
	public static void postHomePageExposeTime(long exposureTime) {
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		try {
			Map<String, Object> map = new HashMap<>();
			// Same "time" key as the music center event below; only the event ID tells the two
			// pages apart.
			map.put("time", exposureTime);
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), "show_home", "", map);
		} catch (Throwable e) {
			LogUtil.e(LOG_TAG, "postHomePageExposeTime fail"+ e);
		}
	}
	
	public static void postMusicCenterPageExposeTime(long exposureTime) {
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		try {
			Map<String, Object> map = new HashMap<>();
			// The log tag in the catch below names the home page method, although the event ID
			// here is show_online.
			map.put("time", exposureTime);
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), "show_online", "", map);
		} catch (Throwable e) {
			LogUtil.e(LOG_TAG, "postHomePageExposeTime fail"+ e);
		}
	}
	
	public static void postSearchPageExposeCount() {
		if (!AppConfig.getInstance().getYujuStatics()) {
			return;
		}
		try {
			Map<String, Object> map = new HashMap<>();
			// Each call sends one event whose payload is netType alone.
			map.put("netType", NetWorkMonitor.getInstance().getNetworkStrType());
			YouJuAgent.onEvent(GnMusicApp.getInstance(), "show_searchPage_Result", "", map);
		} catch (Throwable e) {
			LogUtil.e(LOG_TAG, "postSearchPageExposeCount fail"+ e);
		}
	}
	
}
