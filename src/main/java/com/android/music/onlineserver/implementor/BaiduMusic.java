/*
 * Implements the online music server interface on top of a remote REST music API, covering track
 * search, track details and playback links, banner playlists, lyric links and artist pictures.
 * Each request method first calls isTokenValid, which fills the shared mToken field from
 * preferences or the token endpoint. It then builds a GET URL ending in the access token, sends it
 * through OnlineUtil and parses the JSON reply with org.json. When a reply is flagged as a token
 * error, the method fetches a new client-credentials token, rebuilds the URL and retries once.
 * getAccessToken persists the token, the refresh token and the issue time in seconds to private
 * SharedPreferences, so getToken can reuse them across runs. JSON and network failures come back
 * as null, an empty list or false rather than as thrown exceptions.
 */
package com.android.music.onlineserver.implementor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.music.onlineserver.ProductItem;
import com.android.music.onlineserver.SubedProductItem;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.BAIDU_RESPONSE_CODE;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.NetworkInfoListener;
import com.android.music.utils.OnlineUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one in-memory token per instance, so concurrent calls on the same object read and replace
 * the same mToken.
 */
public class BaiduMusic implements OnlineMusicServer {
	private final String TAG = "BaiduMusic";

	/**
	 * Listener handed to the lyrics requests, because getLrcFileList and getLrcJsonResponse
	 * receive no listener parameter of their own.
	 */
	NetworkInfoListener networkInfo;

	// ERROR CODE
	private static final int TOKEN_INVALID_CODE = 110;
	/**
	 * Read only in the JSON-failure fallbacks, where a reply that has no expected list is checked
	 * for this key equal to TOKEN_INVALID_CODE.
	 */
	private static final String ERROR_CODE = "error_code";

	// SCOPE
	private static final String BASIC_SCOPE = "music_media_basic";

	// PREFERENCES KEY
	private static final String TOKEN_INFO_PERFERENCE = "com.android.music_preferences";
	/**
	 * Preference keys double as the JSON field names read from the token reply, and REFRESH_TOKEN
	 * is also used as the grant_type value when refreshing.
	 */
	private static final String REFRESH_TOKEN = "refresh_token";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String ACCESS_TOKEN_TIME = "access_token_time";
	/**
	 * getToken reuses a stored token only while TOKEN_VALID_DAY > usedTime + 1, which means ages
	 * of 0 to 28 whole days.
	 */
	private static final int TOKEN_VALID_DAY = 30;

	// CLIENT INFO
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	// REQUEST URL
	private static final String REQUEST_TOKEN_URL = "https://openapi.baidu.com/oauth/2.0/token?grant_type=";
	/**
	 * Most of these prefixes end in the first query parameter with its "=", so callers append the
	 * value and then further "&name=value" pairs.
	 */
	private static final String REQUEST_SEARCH_URL = "https://openapi.baidu.com/rest/2.0/music/search/common?page_no=";
	private static final String REQUEST_SONG_URL = "https://openapi.baidu.com/rest/2.0/music/song/info?songid=";
	private static final String REQUEST_BANNER_URL = "https://openapi.baidu.com/rest/2.0/music/officialdiy/diylist?page_size=";
	private static final String REQUEST_BANNER_SONG_URL = "https://openapi.baidu.com/rest/2.0/music/officialdiy/songlist?code=";
	private static final String REQUEST_LRC_URL="https://openapi.baidu.com/rest/2.0/music/search/lyrics?query=";
	private static final String REQUEST_SONG_LNK_URL="https://openapi.baidu.com/rest/2.0/music/song/Link?songid=";
	
	private static final String ARTISTID="&artistid=";
	private static final String TYPE_STRING="&type=";
	private static final String ALBUM_REQUEST_ARTIST_PIC="&type=0";
	private static final String SEARCH_IMAGE="https://openapi.baidu.com/rest/2.0/music/search/photo?query=";
	// OTHER REQUEST URL
	private static final String REQUEST_SUGGESTION_URL = "https://openapi.baidu.com/rest/2.0/music/search/suggestion?query=";
	private static final String REQUEST_CATALOG_URL = "https://openapi.baidu.com/rest/2.0/music/billboard/catalog?";
	private static final String REQUEST_HOTARTIST_URL = "https://openapi.baidu.com/rest/2.0/music/artist/artistlist?page_no=";
	private static final String REQUEST_ARTIST_URL = "https://openapi.baidu.com/rest/2.0/music/artist/songlist?page_no=";
	private static final String REQUEST_HOTLIST_URL = "https://openapi.baidu.com/rest/2.0/music/hot/hotlist?page_no=";

	// REQUEST VALUE
	private static final String CLIENT_CREDENTIALS = "client_credentials";
	private static final String CLIENT_ID_STRING = "&client_id=";
	private static final String CLIENT_SECRET_STRING = "&client_secret=";
	private static final String REFRESH_TOKEN_STRING = "&refresh_token=";

	private static final String ERROR_CODE_STRING = "error_code";

	// request language
	private static final String QUERY_STRING = "&query=";
	private static final String PAGE_NO_STRING = "&page_no=";
	private static final String PAGE_SIZE_STRING = "&page_size=";
	private static final String ORDER_STRING = "&order=";
	private static final String ACCESS_TOKEN_STRING = "&access_token=";
	private static final String GET = "get";
	private static final String POST = "post";

	// json info
	private static final String SONG_LIST = "song_list";
	private static final String LIST = "list";
	private static final String SONG = "song";
	private static final String SONG_ID = "song_id";
	private static final String TITLE = "title";
	private static final String AUTHOR = "author";
	private static final String ARTIST = "artist";
	private static final String ALBUM_TITLE = "album_title";
	private static final String ALBUM_ID = "album_id";
	private static final String HTML_EM_START = "<em>";
	private static final String HTML_EM_END = "</em>";

	private static final String NAME = "name";
	private static final String URL = "url";
	private static final String BILL_LIST = "bill_list";
	private static final String BILL_ID = "bill_id";
	private static final String CREATE_TIME = "createTime";
	private static final String CODE="code";
	private static final String DESC = "desc";
	private static final String IN_CATA = "in_cata";

	private static final String BILLBOARD = "billboard";
	private static final String SUGGESTION_LIST = "suggestion_list";
	private static final String ARTIST_ID = "artist_id";
	private static final String ARTIST_NAME = "artist_name";

	private static final String SONG_INFO = "songinfo";
	private static final String SONG_URL = "songurl";

	private static final String SONG_TITLE = "song_title";
	private static final String ALBUM_List = "albumList";
	/**
	 * The search accepts at most MAX_SIZE * 2 = 200 results counted as pageNo * page size.
	 */
	private static final int MAX_SIZE = 100;
	
	private static final String LRC_LINK="lrclink";
	private static final String PIC="pic";
	private static final String PIC_BIG = "pic_huge";
	private static final String PIC_SMALL="pic_small";
	private static final String ARTIST_BIG_PIC="avatar_big";
	private static final String FILE_DURATION="file_duration";
	private static final String FILE_BITRATE="file_bitrate";
	private static final String FILE_SIZE="file_size";
	private static final String FILE_EXTENSION="file_extension";
	private static final String FILE_LINK="file_link";
	private static final String PIC_QQ="pic_qq";
	
	

	/**
	 * 黑名单歌手，不获取其图片
	 */
	private static final String[] BLACK_SINGERS = new String[] { "苏醒", "阿牛",
			"白雪", "常静", "黑豹乐队", "黄国俊", "江南", "浪漫满屋", "迈克学摇滚", "棉花糖", "恰恰",
			"任静", "太极", "王俊雄", "我的野蛮女友", "无印良品", "吴建豪", "西游记", "弦子", "萧萧", "信",
			"雨天", "昨日重现", "Beast", "MR.", "阿炳", "葫芦丝", "Sara", "Smile", "Tank",
			"Wonder Girls", "Rain"};

	/**
	 * Searches tracks by free text and maps each song_list entry to a TrackInfoItem with id,
	 * title, artist and, if present, album. A token error detected by checkResponse gets one retry
	 * with a fresh token. A parse failure whose body carries error_code 110 fetches a new token
	 * and calls this method again recursively.
	 */
	@Override
	public List<TrackInfoItem> getTrackListFromSearch(Context context,
			int pageNo, int sCurrentPageSize, String queryValues,NetworkInfoListener networkInfoListener) {
		LogUtil.e(TAG, "getTrackListFromSearch");
		// A zero or negative page number or size gives null and sends no request.
		if (pageNo * sCurrentPageSize < 1) {
			return null;
		}
		// Requests beyond the 200-result window return an empty list, not null. For example, page
		// 11 with size 20 gives 220 and lands here.
		if (pageNo * sCurrentPageSize > MAX_SIZE * 2) {
			return new ArrayList<TrackInfoItem>();
		}
		boolean isValid = isTokenValid(context,networkInfoListener);
		if (!isValid) {
			return null;
		}
		// Only the query is percent-encoded. Any literal space left in the assembled URL, such as
		// one inside the token, is stripped next.
		String queryValuesEncoded = Uri.encode(queryValues);
		String requestURL = REQUEST_SEARCH_URL + pageNo + PAGE_SIZE_STRING
				+ sCurrentPageSize + QUERY_STRING + queryValuesEncoded
				+ ACCESS_TOKEN_STRING + mToken;

		requestURL = requestURL.replace(" ", "");
		String jsonSearchList = OnlineUtil.getResponseStringByHttpsURLConnection(
				requestURL, GET,networkInfoListener);
		if (jsonSearchList == null) {
			LogUtil.d(TAG, "jsonSearchList JSONString = null");
			return null;
		}

		// After the retry the response is not checked again, so a second token error falls through
		// to JSON parsing and the catch block below.
		BAIDU_RESPONSE_CODE errCode = checkResponse(jsonSearchList);
		if (errCode == BAIDU_RESPONSE_CODE.ERR_TOKEN_INVALID) {
			mToken = getTokenFromServer(context,networkInfoListener);
			requestURL = REQUEST_SEARCH_URL + pageNo + PAGE_SIZE_STRING
					+ sCurrentPageSize + QUERY_STRING + queryValuesEncoded
					+ ACCESS_TOKEN_STRING + mToken;
			jsonSearchList = OnlineUtil.getResponseStringByHttpsURLConnection(
					requestURL, GET,networkInfoListener);
		}
		if (jsonSearchList == null) {
			return null;
		}
		// Items are added as they parse, but a JSONException part-way through discards the list
		// and takes the fallback path.
		List<TrackInfoItem> result = new ArrayList<TrackInfoItem>();

		try {
			JSONObject searchObject = new JSONObject(jsonSearchList);
			JSONArray songArray = searchObject.getJSONArray(SONG_LIST);
			int songArrayLength = songArray.length();
			for (int i = 0; i < songArrayLength; i++) {
				JSONObject songObject = songArray.getJSONObject(i);
				TrackInfoItem trackInfoItem = new TrackInfoItem();
				trackInfoItem.setSongId(songObject.getInt(SONG_ID));
				String mTitle = songObject.getString(TITLE);
				// The <em> and </em> markers are removed from title, author and album title alike,
				// so that only plain text reaches the item.
				mTitle = mTitle.replace(HTML_EM_START, "");
				mTitle = mTitle.replace(HTML_EM_END, "");
				trackInfoItem.setTitle(mTitle);
				String mAuthor = songObject.getString(AUTHOR);
				mAuthor = mAuthor.replace(HTML_EM_START, "");
				mAuthor = mAuthor.replace(HTML_EM_END, "");
				trackInfoItem.setArtist(mAuthor);
				// Every search result is tagged with source type "1".
				trackInfoItem.setSongSourceType(Integer.toString(1));

				// The album is skipped when the key is absent, empty or the literal text "null",
				// leaving the item's album title unset.
				if (songObject.has(ALBUM_TITLE)
						&& !"".equals(songObject.getString(ALBUM_TITLE))
						&& !"null".equals(songObject.getString(ALBUM_TITLE))) {
					String mAlbum_title = songObject.getString(ALBUM_TITLE);
					mAlbum_title = mAlbum_title.replace(HTML_EM_START, "");
					mAlbum_title = mAlbum_title.replace(HTML_EM_END, "");
					trackInfoItem.setAlbumTitle(mAlbum_title);
				}
				result.add(trackInfoItem);
			}
		} catch (JSONException e) {
			// A reply with no song_list arrives here. The body is parsed again to see whether it
			// is a token error object. Any other error code, or a body that is not JSON, yields
			// null.
			LogUtil.d(TAG,"getTrackListFromSearch jsonSearchList ="+jsonSearchList);
			try {
				JSONObject tokenObject = new JSONObject(jsonSearchList);
				int tokenErrCode = tokenObject.getInt(ERROR_CODE);
				if (tokenErrCode == TOKEN_INVALID_CODE) {
					// get new token.
					String requestUrl = REQUEST_TOKEN_URL
							+ CLIENT_CREDENTIALS + CLIENT_ID_STRING + CLIENT_ID
							+ CLIENT_SECRET_STRING + CLIENT_SECRET;
					String response = OnlineUtil.getResponseStringByHttpsURLConnection(
							requestUrl, POST,networkInfoListener);
					mToken = getAccessToken(context, response);
					if (mToken != null && !"".equals(mToken)) {
						// Recursion restarts the whole search with the new mToken. It only happens
						// after a non-empty token was obtained, and each level costs a token
						// request.
						return getTrackListFromSearch(context, pageNo,
								sCurrentPageSize, queryValues,networkInfoListener);
					} else {
						return null;
					}

				} else {
					return null;
				}
			} catch (JSONException er) {
				er.printStackTrace();
				return null;
			}

		}
		return result;
	}

	/**
	 * Fetches full track details for one song id. Artist, album, lyric and picture fields come
	 * from songinfo, and duration, bitrate, size, extension and the fallback link come from the
	 * first entry of songurl.url. Any missing field raises JSONException and the method returns
	 * null.
	 */
	@Override
	public TrackInfoItem getTrackInfoFromId(Context context, long id,NetworkInfoListener networkInfoListener) {
		boolean isValid = isTokenValid(context,networkInfoListener);
		if (!isValid) {
			return null;
		}

		String requestURL = REQUEST_SONG_URL + id + ACCESS_TOKEN_STRING
				+ mToken;
		String jsonTrackInfo = OnlineUtil.getResponseStringByHttpsURLConnection(
				requestURL, GET,networkInfoListener);
		if (jsonTrackInfo == null) {
			LogUtil.d(TAG, "getTrackInfoListFromId JSONString = null");
			return null;
		}
		// token失效时重新获取token并再次请求
		BAIDU_RESPONSE_CODE errCode = checkResponse(jsonTrackInfo);
		if (errCode == BAIDU_RESPONSE_CODE.ERR_TOKEN_INVALID) {
			mToken = getTokenFromServer(context,networkInfoListener);
			requestURL = REQUEST_SONG_URL + id + ACCESS_TOKEN_STRING
					+ mToken;
			jsonTrackInfo = OnlineUtil.getResponseStringByHttpsURLConnection(
					requestURL, GET,networkInfoListener);
		}

		// The bitrate chosen for the current network drives a separate link request. Its result
		// overrides the file_link from the info reply when it is not null.
		int rate=OnlineUtil.getBitrateByNetwork(context);
		LogUtil.d(TAG, "bitrate ==" + rate);
		 // Called before the null check on the info reply, so the link request is made even when
		 // the info request failed.
		 String fileLink=getLinkFromId(context,networkInfoListener, id, rate);
		
		if (jsonTrackInfo == null) {
			return null;
		}

		try {
			JSONObject resultObject = new JSONObject(jsonTrackInfo);
			JSONObject songUrlObject = resultObject.getJSONObject(SONG_URL);
			JSONArray urlArray = songUrlObject.getJSONArray(URL);
			// An empty url array means there is no playable file, so no item is built.
			if (urlArray.length() < 1) {
				return null;
			}
			// Only the first url entry is used, even when the array holds several.
			JSONObject urlObject = urlArray.getJSONObject(0);
			JSONObject songInfoObject = resultObject.getJSONObject(SONG_INFO);
			TrackInfoItem trackInfoItem = new TrackInfoItem();
			trackInfoItem.setSongId(songInfoObject.getInt(SONG_ID));
			trackInfoItem.setTitle(songInfoObject.getString(TITLE));
			trackInfoItem.setArtist(songInfoObject.getString(AUTHOR));
			trackInfoItem.setArtistId(songInfoObject.getInt(ARTIST_ID));
			trackInfoItem.setAlbumTitle(songInfoObject.getString(ALBUM_TITLE));
			trackInfoItem.setAlbumId(songInfoObject.getInt(ALBUM_ID));
			trackInfoItem.setLrcLink(songInfoObject.getString(LRC_LINK));
			trackInfoItem.setBigPicPath(songInfoObject.getString(PIC_BIG));
			trackInfoItem.setSmallPicPath(songInfoObject.getString(PIC_SMALL));

			trackInfoItem.setDuration(urlObject.getInt(FILE_DURATION));
			trackInfoItem.setBitrate(String.valueOf(urlObject.getInt(FILE_BITRATE)));
			trackInfoItem.setSize(urlObject.getLong(FILE_SIZE));

			// 优先使用按码率获取的链接
			if(fileLink!=null){
				// The network-dependent link is preferred, while the other file fields above still
				// describe the first url entry.
				trackInfoItem.setFileLink(fileLink);
			}else{
				trackInfoItem.setFileLink(urlObject.getString(FILE_LINK));
			}
			 
			trackInfoItem.setExtension(urlObject.getString(FILE_EXTENSION));

			return trackInfoItem;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Returns the song-info URL prefix and the access-token parameter name, the two fixed pieces
	 * around the id and token in requests built by getTrackInfoFromId.
	 */
	@Override
	public List<String> getPartUrl() {
		List<String> mPartUrl = new ArrayList<String>();
		mPartUrl.add(REQUEST_SONG_URL);
		mPartUrl.add(ACCESS_TOKEN_STRING);
		return mPartUrl;
	}

	/**
	 * Empty means not loaded yet. It is set by isTokenValid and replaced on token errors, and it
	 * may become null when a token request fails.
	 */
	private String mToken = "";

	/**
	 * Returns a usable access token in three stages. First it reuses the stored token when it is
	 * younger than the validity window. Otherwise it tries the stored refresh token. As a last
	 * resort it requests a new client-credentials token. Only the last two stages contact the
	 * server, and both persist their result through getAccessToken.
	 */
	@Override
	public String getToken(Context context,NetworkInfoListener networkInfoListener) {
		LogUtil.i(TAG, "getToken");
		SharedPreferences mPreferences = context.getSharedPreferences(
				TOKEN_INFO_PERFERENCE, Context.MODE_PRIVATE);
		String tokenString = mPreferences.getString(ACCESS_TOKEN, "");
		String refreshTokenString = mPreferences.getString(REFRESH_TOKEN, "");
		// Times are kept in whole seconds. If no issue time is stored, the current time is the
		// default, so usedTime is 0.
		long currentSystemTime = System.currentTimeMillis() / 1000;
		long ACCESS_TOKEN_LAST_TIME = mPreferences.getLong(ACCESS_TOKEN_TIME,
				currentSystemTime);
		// Whole days since issue, rounded down. For example, 2,500,000 seconds / 3600 / 24 = 28.9,
		// stored as 28, and 30 > 29 keeps the token. At 29 days, 30 > 30 fails and the refresh
		// path runs.
		int usedTime = (int) ((currentSystemTime - ACCESS_TOKEN_LAST_TIME) / 3600 / 24);
		LogUtil.d(TAG, "usedTime =" + usedTime);

		if (!tokenString.equals("")) {
			if (TOKEN_VALID_DAY > usedTime + 1) {
				return tokenString;
			} else if (!refreshTokenString.equals("")) {
				// refresh token
				LogUtil.d(TAG, "refresh token");
				// The refresh request sends grant_type=refresh_token together with the stored
				// refresh token and the client id and secret, as a POST.
				String requestUrl = REQUEST_TOKEN_URL + REFRESH_TOKEN
						+ REFRESH_TOKEN_STRING + refreshTokenString
						+ CLIENT_ID_STRING + CLIENT_ID
						+ CLIENT_SECRET_STRING + CLIENT_SECRET;
				String tokenResponse = OnlineUtil
						.getResponseStringByHttpsURLConnection(requestUrl,
								POST,networkInfoListener);
				tokenString = getAccessToken(context, tokenResponse);
				if (tokenString != null && !"".equals(tokenString)) {
					LogUtil.d(TAG, "tokenString != null");
					return tokenString;
				}
			}
		}

		// get new token.
		String requestUrl = REQUEST_TOKEN_URL + CLIENT_CREDENTIALS
				+ CLIENT_ID_STRING + CLIENT_ID + CLIENT_SECRET_STRING
				+ CLIENT_SECRET;
		// Reached when no token is stored, when the refresh failed, or when the token is expired
		// and no refresh token exists.
		String response = OnlineUtil.getResponseStringByHttpsURLConnection(
				requestUrl, POST,networkInfoListener);
		tokenString = getAccessToken(context, response);

		return tokenString;
	}

	/**
	 * Parses a token reply, stores access token, refresh token and current time in seconds, and
	 * returns the access token. If the reply lacks either token field, nothing is stored and null
	 * is returned.
	 */
	private String getAccessToken(Context context, String response) {
		// Comparing with "" first keeps a null response from throwing before the null test.
		if ("".equals(response) || response == null) {
			return null;
		}
		SharedPreferences mPreferences = context.getSharedPreferences(
				TOKEN_INFO_PERFERENCE, Context.MODE_PRIVATE);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String tokenString = jsonObject.getString(ACCESS_TOKEN);
			String refreshTokenString = jsonObject.getString(REFRESH_TOKEN);
			long currentSystemTime = System.currentTimeMillis() / 1000;
			// All three values are written together, so the stored time always matches the stored
			// token. commit writes synchronously before the token is returned.
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(ACCESS_TOKEN, tokenString);
			editor.putLong(ACCESS_TOKEN_TIME, currentSystemTime);
			editor.putString(REFRESH_TOKEN, refreshTokenString);
			editor.commit();
			return tokenString;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 检验token是否有效
	 */
	private boolean isTokenValid(Context context,NetworkInfoListener networkInfoListener) {
		// Only checks that a token is held in memory, not its age. Expired tokens are caught by
		// getToken on first load or by the server's token-error reply later.
		if ("".equals(mToken) || mToken == null) {
			mToken = getToken(context,networkInfoListener);
			if ("".equals(mToken) || mToken == null) {
				LogUtil.d(TAG, "sTOKEN == NULL");
				return false;
			}
		}
		return true;
	}

	/**
	 * Lists the songs of one banner playlist by its code, keeping only author, title and song id
	 * for each entry. Token handling matches getTrackListFromSearch, including the recursive retry
	 * after a parse failure that carries error_code 110.
	 */
	@Override
	public List<TrackInfoItem> getBannerSongList(Context context,
			String bannerCode,NetworkInfoListener networkInfoListener) {
		// A null or empty code returns null before any token work or request.
		if (bannerCode == null || "".equals(bannerCode)) {
			LogUtil.i(TAG, "code == null");
			return null;
		}
		boolean isValid = isTokenValid(context,networkInfoListener);
		if (!isValid) {
			return null;
		}

		String requestBannerSongListUrl = REQUEST_BANNER_SONG_URL + bannerCode
				+ ACCESS_TOKEN_STRING + mToken;
		String bannerSongListJson = OnlineUtil
				.getResponseStringByHttpsURLConnection(requestBannerSongListUrl,
						GET,networkInfoListener);
		if (bannerSongListJson == null) {
			LogUtil.d(TAG, "getBannerSongList bannerSongListJson = null");
			return null;
		}
		BAIDU_RESPONSE_CODE errCode = checkResponse(bannerSongListJson);
		if (errCode == BAIDU_RESPONSE_CODE.ERR_TOKEN_INVALID) {
			mToken = getTokenFromServer(context,networkInfoListener);
			requestBannerSongListUrl = REQUEST_BANNER_SONG_URL + bannerCode
					+ ACCESS_TOKEN_STRING + mToken;
			bannerSongListJson = OnlineUtil
					.getResponseStringByHttpsURLConnection(
							requestBannerSongListUrl, GET,networkInfoListener);
		}
		if (bannerSongListJson == null) {
			return null;
		}
		List<TrackInfoItem> bannerSongInfoList = new ArrayList<TrackInfoItem>();
		try {
			JSONObject resultObject = new JSONObject(bannerSongListJson);
			// The songs are expected under the key "list". Any entry without author, title or an
			// integer song_id aborts the whole list.
			JSONArray bannerSongListArray = resultObject.getJSONArray(LIST);
			int bannerSongListArrayLen = bannerSongListArray.length();
			for (int i = 0; i < bannerSongListArrayLen; i++) {
				JSONObject bannerObj = bannerSongListArray.getJSONObject(i);
				TrackInfoItem bannerSongInfoItem = new TrackInfoItem();
				bannerSongInfoItem.setArtist(bannerObj.getString(AUTHOR));
				bannerSongInfoItem.setTitle(bannerObj.getString(TITLE));
				int song_id = bannerObj.getInt(SONG_ID);
				LogUtil.i(TAG, "title = " + bannerObj.getString(TITLE));
				LogUtil.i(TAG, "song_id = " + song_id);
				bannerSongInfoItem.setSongId(song_id);
				bannerSongInfoList.add(bannerSongInfoItem);
			}
		} catch (JSONException e) {
			// This block handles only JSONException. The later Exception catch receives other
			// runtime failures from the loop and returns null.
			LogUtil.d(TAG,"bannerSongListJson  ="+bannerSongListJson);
			try {
				JSONObject tokenObject = new JSONObject(bannerSongListJson);
				int tokenErrCode = tokenObject.getInt(ERROR_CODE);
				if (tokenErrCode == TOKEN_INVALID_CODE) {
					// get new token.
					String requestUrl = REQUEST_TOKEN_URL
							+ CLIENT_CREDENTIALS + CLIENT_ID_STRING + CLIENT_ID
							+ CLIENT_SECRET_STRING + CLIENT_SECRET;
					String response = OnlineUtil.getResponseStringByHttpsURLConnection(
							requestUrl, POST,networkInfoListener);
					mToken = getAccessToken(context, response);
					if (mToken != null && !"".equals(mToken)) {
						return getBannerSongList(context, bannerCode,networkInfoListener);
					} else {
						return null;
					}

				} else {
					return null;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.getCause();
			e.printStackTrace();
			return null;
		}
		return bannerSongInfoList;
	}

	/**
	 * Collects the lrclink of every entry in lrcys_list for an artist and song name. It returns
	 * null when the token cannot be obtained or no reply arrives, and an empty list when the reply
	 * cannot be parsed.
	 */
	@Override
	public List<String> getLrcFileList(Context context, String artist, String songName) {
		List<String> lrcFileList = new ArrayList<String>();
		// No listener is passed here. Token loading and the token-error refresh run without the
		// caller's network callbacks.
		boolean isValid = isTokenValid(context, null);
		if (!isValid) {
			return null;
		}
		
		String jsonSearchList=getLrcJsonResponse(artist,songName);
		// Both attempts go through getLrcJsonResponse, which may itself send two requests, so a
		// token error can lead to up to four lyric requests.
		BAIDU_RESPONSE_CODE errCode = checkResponse(jsonSearchList);
		if (errCode == BAIDU_RESPONSE_CODE.ERR_TOKEN_INVALID) {
			mToken=getTokenFromServer(context,networkInfo);
			jsonSearchList=getLrcJsonResponse(artist,songName);
		}
		if (jsonSearchList == null) {
			return null;
		} else {
			try {
				JSONObject searchObject = new JSONObject(jsonSearchList);
				// A missing lrcys_list or a bad entry is swallowed, leaving whatever links were
				// added before it.
				JSONArray lrcArray = searchObject.getJSONArray("lrcys_list");
				int lrcArrayLength = lrcArray.length();
				for (int i = 0; i < lrcArrayLength; i++) {
					JSONObject lrcObject = lrcArray.getJSONObject(i);
					String lrcLink = lrcObject.getString(LRC_LINK);
					lrcFileList.add(lrcLink);
				}
			} catch (JSONException er) {
			}
		}
		return lrcFileList;
	}
	/**
	 * Builds the lyrics query as the encoded song name, a separator and the encoded artist, then
	 * the token. If the first request returns null, it tries again with a space as separator.
	 */
	private String getLrcJsonResponse(String artist, String songName){
		String sep="&";
		// Placeholder artist names are reduced to one space, which Uri.encode then turns into %20,
		// so the query carries no artist text.
		if(artist.contains("unknown")||artist.contains("未知艺术家")){
			artist=" ";
		}
		songName = Uri.encode(songName);
		artist = Uri.encode(artist);
		// With "&" as separator the artist becomes a separate bare parameter after query, for
		// example query=Song&Artist&access_token=....
		String requestUrl = REQUEST_LRC_URL + songName + sep+ artist+ACCESS_TOKEN_STRING+mToken;
		String response = OnlineUtil.getResponseStringByHttpsURLConnection(requestUrl,GET,networkInfo);
		
		// 请求失败时改用空格分隔再试一次
		if(response==null){
			 // The retry places a raw space between the two encoded values inside the query
			 // parameter.
			 sep=" ";
			requestUrl = REQUEST_LRC_URL + songName + sep+ artist+ACCESS_TOKEN_STRING+mToken;
			response = OnlineUtil.getResponseStringByHttpsURLConnection(requestUrl,GET,networkInfo);
		}
		return response;
	}
	

	/**
	 * 检查响应码
	 * 
	 * @param response
	 *            响应string
	 * @return 返回码
	 */
	private BAIDU_RESPONSE_CODE checkResponse(String response) {
		
		// Delegates to OnlineUtil.checkResponse. Callers here only compare the result with
		// ERR_TOKEN_INVALID.
		return OnlineUtil.checkResponse(response);
	}


	/**
	 * Always asks for a new client-credentials token, ignoring any stored refresh token. Its
	 * result is persisted by getAccessToken, and null is returned when the request or parsing
	 * fails.
	 */
	@Override
	public String getTokenFromServer(Context context,NetworkInfoListener networkInfoListener) {
		// get new token.
		String requestUrl = REQUEST_TOKEN_URL + CLIENT_CREDENTIALS
				+ CLIENT_ID_STRING + CLIENT_ID + CLIENT_SECRET_STRING
				+ CLIENT_SECRET;
		String response = OnlineUtil.getResponseStringByHttpsURLConnection(
				requestUrl, POST,networkInfoListener);
		String tokenString = getAccessToken(context, response);

		return tokenString;
	}
	
	/**
	 * Requests the playback link for a song at a given bitrate and returns songurl.file_link. It
	 * returns null when there is no token or no reply, or when songurl is not an object holding
	 * file_link.
	 */
	private String getLinkFromId(Context context,NetworkInfoListener networkInfoListener,long id,int rate){
		String link=null;
		// The token check runs without a listener, whereas the link requests below use the
		// caller's listener.
		boolean isValid = isTokenValid(context, null);
		if (!isValid) {
			return null;
		}
		String response= OnlineUtil.getResponseStringByHttpsURLConnection(REQUEST_SONG_LNK_URL+id+"&bitrate="+rate+ACCESS_TOKEN_STRING + mToken, 
				GET,networkInfoListener);
		if(response!=null){
			BAIDU_RESPONSE_CODE errCode = checkResponse(response);
			if (errCode == BAIDU_RESPONSE_CODE.ERR_TOKEN_INVALID) {
				mToken=getTokenFromServer(context,networkInfoListener);
				response= OnlineUtil.getResponseStringByHttpsURLConnection(REQUEST_SONG_LNK_URL+id+"&bitrate="+rate+ACCESS_TOKEN_STRING + mToken, 
						GET,networkInfoListener);
			}

			if (response == null) {
				return null;
			}
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONObject jsonObject2 = jsonObject.getJSONObject(SONG_URL);
				// The JSONException catch is empty, so link stays null and getTrackInfoFromId
				// falls back to the info reply's link.
				link=jsonObject2.getString(FILE_LINK);
			} catch (JSONException e) {
			}
		}
		return link;
	}

	/**
	 * Returns the pic_huge URL from the song info of one song id, or null on missing token, no
	 * reply or a missing field. Token handling matches getTrackInfoFromId.
	 */
	@Override
	public String getBigCoverPicUrlFromSongId(Context context, long id,NetworkInfoListener networkInfoListener) {
		LogUtil.d(TAG, "getCoverPicUrlFromSongId " );
		String picUrl=null;
		boolean isValid = isTokenValid(context,networkInfoListener);
		if (!isValid) {
			return null;
		}
		String requestURL = REQUEST_SONG_URL + id + ACCESS_TOKEN_STRING
				+ mToken;
		String jsonTrackInfo = OnlineUtil.getResponseStringByHttpsURLConnection(
				requestURL, GET,networkInfoListener);
		LogUtil.d(TAG, "jsonTrackInfo = " + jsonTrackInfo );
		if (jsonTrackInfo == null) {
			LogUtil.d(TAG, "getTrackPicFromListId JSONString = null");
			return null;
		}
		BAIDU_RESPONSE_CODE errCode = checkResponse(jsonTrackInfo);
		if (errCode == BAIDU_RESPONSE_CODE.ERR_TOKEN_INVALID) {
			mToken = getTokenFromServer(context,networkInfoListener);
			requestURL = REQUEST_SONG_URL + id + ACCESS_TOKEN_STRING
					+ mToken;
			jsonTrackInfo = OnlineUtil.getResponseStringByHttpsURLConnection(
					requestURL, GET,networkInfoListener);
		}
		if (jsonTrackInfo == null) {
			return null;
		}try{
			JSONObject resultObject = new JSONObject(jsonTrackInfo);
			JSONObject songInfoObject = resultObject.getJSONObject(SONG_INFO);
			// pic_huge is read as a string, so a JSON null in that field would come back as the
			// text "null" rather than as Java null.
			picUrl=songInfoObject.getString(PIC_BIG );
		}catch (JSONException e){
			e.getCause();
			e.printStackTrace();
		}catch (Exception e) {
			e.getCause();
			e.printStackTrace();
		}
		return picUrl;
	}

	/**
	 * Resolves an artist picture URL and downloads it to the cache path for that artist. It
	 * returns the download result, or false when no URL is found or an exception occurs.
	 */
	@Override
	public boolean downloadBigCoverPicUrlFromArtist(Context context,
			String artistName, NetworkInfoListener networkInfoListener) {
		try {
			String url = getArtistPicUrl(context, artistName,networkInfoListener);
			if (url != null) {
				// The target file path is derived only from the artist name, so one artist maps to
				// one cached picture.
				String fullpath=CacheDirUtils.getSingerPicPath(artistName);
				return OnlineUtil.downloadSingleFile(url, fullpath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public List<ProductItem> getAvaProducts(Context context,String callPhone) {
		return null;
	}
	
	@Override
	public List<SubedProductItem> qrySubedProducts(Context context,String callPhone) {
		return null;
	}
	
	@Override
	public int orderFlow(Context context,String mVerificationCode, String phoneNumber,
			String productId) throws Exception {
		return 0;
	}
	
	@Override
	public int sendVerifyCode(Context context,String callPhone,String verifyType,
			String verifyParam) throws Exception {
		return 0;
	}



	@Override
	public String getCUCCNoCostPhoneNumber(Context context) {
		return null;
	}



		public boolean activateCUCC(Context context) {
		return false;
	}



	@Override
	public String getDownloadPicParhByArtist(Context context, String mArtistName) {
		return null;
	}



	/**
	 * Same lookup as downloadBigCoverPicUrlFromArtist, but writes to the path the caller supplies.
	 * It returns true only when a URL was found and downloadSingleFile reported success.
	 */
	@Override
	public boolean downloadArtistPicToFilePath(Context context,
			String artistName, String filepath,
			NetworkInfoListener networkInfoListener) {
		boolean downlaoded=false;
		try {
			String url = getArtistPicUrl(context, artistName,networkInfoListener);
			if (url != null) {
				downlaoded= OnlineUtil.downloadSingleFile(url, filepath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downlaoded;
	}
	
	
	/**
	 * Searches pictures for an artist and returns the URL of the first suitable one, or null. It
	 * sends no request when the artist is in BLACK_SINGERS.
	 */
	private String getArtistPicUrl(Context context,
			String artistName, NetworkInfoListener networkInfoListener){
		// Matching is exact and case-sensitive, so names that merely contain a listed name are
		// still looked up.
		for(int i=0;i<BLACK_SINGERS.length;i++){
			if(artistName.equals(BLACK_SINGERS[i])){
				return null;
			}
		}
		LogUtil.d(TAG, "getBigCoverPicUrlFromArtist" );
		String picUrl=null;
		boolean isValid = isTokenValid(context,networkInfoListener);
		if (!isValid) {
			return null;
		}
		// The artist name is percent-encoded, and "&type=0" is appended before the token in both
		// the first and the retried request.
		String requestURL = SEARCH_IMAGE + Uri.encode(artistName) + ALBUM_REQUEST_ARTIST_PIC
				+ ACCESS_TOKEN_STRING
				+ mToken;
		String jsonTrackInfo = OnlineUtil.getResponseStringByHttpsURLConnection(
				requestURL, GET,networkInfoListener);
		LogUtil.d(TAG, "jsonTrackInfo = " + jsonTrackInfo );
		if (jsonTrackInfo == null) {
			LogUtil.d(TAG, "getBigCoverPicUrlFromArtist JSONString = null");
			return null;
		}
		BAIDU_RESPONSE_CODE errCode = checkResponse(jsonTrackInfo);
		if (errCode == BAIDU_RESPONSE_CODE.ERR_TOKEN_INVALID) {
			mToken = getTokenFromServer(context,networkInfoListener);
			requestURL = SEARCH_IMAGE + Uri.encode(artistName) + ALBUM_REQUEST_ARTIST_PIC
					+ ACCESS_TOKEN_STRING
					+ mToken;
			jsonTrackInfo = OnlineUtil.getResponseStringByHttpsURLConnection(
					requestURL, GET,networkInfoListener);
		}
		if (jsonTrackInfo == null) {
			return null;
		}try{
			JSONObject resultObject = new JSONObject(jsonTrackInfo);
			JSONArray photolist=resultObject.getJSONArray("photolist");
			int mLength=photolist.length();
			// 取第一张宽高相等且宽度在500到1000之间的图片
			for(int i=0;i<mLength;i++){
				JSONObject object=photolist.getJSONObject(i);
				int w=object.getInt("sizew");
				int h=object.getInt("sizeh");
				// Accepts only square pictures from 500 to 1000 pixels wide. For example, 800x800
				// is returned, while 1200x1200 and 600x400 are skipped. If none qualify, picUrl
				// stays null.
				if(w==h&&w<1001&&w>499){
					return object.getString("pic");
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return picUrl;
	}

}
