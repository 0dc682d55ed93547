/*
 * Adapts the online music SDK to the app's OnlineMusicServer contract. A lazily created singleton
 * configures and authorizes the SDK once and caches four SDK managers. Each lookup then makes an
 * SDK request, accepts the result only when its error code is 50000 (the value isValid treats as
 * success), and converts SDK models into the app's TrackInfoItem, BoardItem, BoardSortItem or
 * MusicSearchResult types. Song lists are usually passed through filterSingleChargeSongs and then
 * initHaveBeenDownloaded. Both change the list in place: the second marks tracks that already
 * exist in the local music database and points them at the local file. The artist-name searches
 * reuse searchMusic and then keep only exact artist-name matches.
 */
package com.android.music.onlineserver.implementor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.music.AppConsts;
import com.android.music.BoardHelper;
import com.android.music.BoardItem;
import com.android.music.CollectDetailItem;
import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.boardsort.BoardSortItem;
import com.android.music.boardsort.SortItem;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicDBUtils;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.StringUtil;
import com.obtatec.music.search.MusicSearchResult;
import com.obtatec.music.ultimate.entity.UltimateBoardItem;
import com.obtatec.music.ultimate.entity.UltimateShareMusic;
import com.obtatec.music.ultimate.entity.UltimateTrackInfoItem;
import com.ixderex.music.SDKEngine;
import com.ixderex.music.SDKInterface;
import com.ixderex.music.login.LoginManager;
import com.ixderex.music.model.Album;
import com.ixderex.music.model.AlbumList;
import com.ixderex.music.model.Artist;
import com.ixderex.music.model.ArtistList;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.Playlist;
import com.ixderex.music.model.PlaylistCategoryList;
import com.ixderex.music.model.PlaylistItems;
import com.ixderex.music.model.PlaylistMusicList;
import com.ixderex.music.model.SearchPlaylistResult;
import com.ixderex.music.model.SearchResult;
import com.ixderex.music.model.SearchResultEx;
import com.ixderex.music.model.ShareMusic;
import com.ixderex.music.model.TopListDescription;
import com.ixderex.music.model.TopListDescriptionList;
import com.ixderex.music.model.User;
import com.ixderex.music.oauth.OAuthHelper;
import com.ixderex.music.oauth.OAuthInterface;
import com.ixderex.music.oauth.OAuthManager;
import com.ixderex.music.onlinedata.AlbumManager;
import com.ixderex.music.onlinedata.ArtistManager;
import com.ixderex.music.onlinedata.LyricManager;
import com.ixderex.music.onlinedata.MusicManager;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.ixderex.music.onlinedata.PlaylistManager;
import com.ixderex.music.onlinedata.SearchManager;
import com.ixderex.music.onlinedata.TopListManager;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The lookup methods return the SDK call's result directly, so each call waits for its SDK request
 * to finish. Failures are logged and become null, an empty list or an empty result object; which
 * one a caller gets differs from method to method.
 */
public class UltimateMusic implements OnlineMusicServer {
    private static final String TAG = "UltimateMusic";
    // 歌单各分类关联的类别ID
    public final static String[] DEFAULT_PLAYLIST_CATEGORIES = new String[] {
            "Group_SL_Genre", "Group_SL_Language", "Group_SL_Subject",
            "Group_SL_Age", "Group_SL_Time",
            "Group_SL_Emotion", "Group_SL_Scene"
    };

    /**
     * The field is volatile so the double-checked locking in getInstance never hands out an
     * instance whose fields are not yet visible to another thread.
     */
    private volatile static UltimateMusic sInstance = null;
    /**
     * The four managers are fetched once in the constructor and reused. Several methods instead
     * ask OnlineManagerEngine for a manager on every call.
     */
    private volatile PlaylistManager mPlaylistManager;
    private volatile MusicManager mMusicManager;
    private volatile ArtistManager mArtistManager;
    private volatile SearchManager mSearchManager;

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls cheap, and the second
     * test inside the lock stops two threads from both running the constructor. The first call
     * pays for SDK initialization and requires GnMusicApp.getInstance() to already return the
     * application.
     */
    public static UltimateMusic getInstance() {
        if (sInstance == null) {
            synchronized (UltimateMusic.class) {
                if (sInstance == null) {
                    sInstance = new UltimateMusic();
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs initSdk before asking OnlineManagerEngine for managers, so the managers come from an
     * engine whose SDK configuration step has already run. The elapsed initialization time is only
     * logged.
     */
    private UltimateMusic() {

        long start = System.currentTimeMillis();
        initSdk();
        long time = System.currentTimeMillis() - start;
        LogUtil.d(TAG, "ITingMusic init costs " + time);

        OnlineManagerEngine ome = OnlineManagerEngine.getInstance(GnMusicApp
                .getInstance());
        mPlaylistManager = ome.getPlayListManager(GnMusicApp.getInstance());
        mMusicManager = ome.getMusicManager(GnMusicApp.getInstance());
        mArtistManager = ome.getArtistManager(GnMusicApp.getInstance());
        mSearchManager = ome.getSearchManager(GnMusicApp.getInstance());
    }

    /**
     * Chooses production or test configuration from OnlineUtil.useProductAps. Only production
     * reads the key pair from the manifest meta-data. Both branches register callbacks that just
     * log, and then OAuth authorization is started. Any exception is caught and logged, so the
     * singleton is still constructed even if setup failed part way.
     */
    private void initSdk() {
        try {
            Context appContext = GnMusicApp.getInstance();

            if (OnlineUtil.useProductAps()) {
                LogUtil.d(TAG, "initSdk useProduct");
                SDKEngine.getInstance().setTest(false);
                // If the manifest has no meta-data bundle, the getString calls below throw, and
                // the outer catch logs the failure instead of crashing construction.
                ApplicationInfo appInfo = appContext.getPackageManager()
                        .getApplicationInfo(appContext.getPackageName(),
                                PackageManager.GET_META_DATA);
                // APP_ID,SECRET_KEY由97听提供。
                String appKey = appInfo.metaData.getString("TING_APP_KEY");
                String secretKey = appInfo.metaData
                        .getString("TING_SECRET_KEY");
                // Both branches pass the same "deviceid" scope; only the test flag and the key
                // source differ.
                String scope = "deviceid";
                SDKEngine.getInstance().init(GnMusicApp.getInstance(), appKey,
                        secretKey, scope, new SDKInterface() {

                            // Token invalidation is only logged here; nothing in this class logs
                            // in again or re-authorizes in response.
                            @Override
                            public void onOrdinaryInvalid() {
                                LogUtil.d(TAG, "ITingMusic onOrdinaryInvalid");
                            }

                            @Override
                            public void onAccountTokenInvalid() {
                                LogUtil.d(TAG,
                                        "ITingMusic onAccountTokenInvalid");
                            }

                        });
            } else {
                LogUtil.d(TAG, "initSdk useProduct FALSE");
                // Test mode uses fixed key strings instead of manifest values, so no manifest
                // entries are needed in this branch.
                SDKEngine.getInstance().setTest(true);
                String appKey = "YOUR_APP_KEY";
                String secretKey = "YOUR_SECRET_KEY";
                String scope = "deviceid";
                SDKEngine.getInstance().init(GnMusicApp.getInstance(), appKey,
                        secretKey, scope, new SDKInterface() {

                            @Override
                            public void onOrdinaryInvalid() {
                                LogUtil.d(TAG, "ITingMusic onOrdinaryInvalid");
                            }

                            @Override
                            public void onAccountTokenInvalid() {
                                LogUtil.d(TAG,
                                        "ITingMusic onAccountTokenInvalid");
                            }

                        });
            }

            // The listener only logs the result code and whether an access token exists. Nothing
            // in this class waits for it or stores the token.
            OAuthManager.getInstance(appContext).authorize(
                    new OAuthInterface.onAuthorizeFinishListener() {

                        @Override
                        public void onAuthorizeFinish(int error) {
                            LogUtil.d(TAG, "onAuthorizeFinish " + error);
                            String accessToken = OAuthHelper.getToken()
                                    .getAccessToken();
                            // Logs only the presence of the token, never its value.
                            LogUtil.d(TAG, "ITingMusic accessToken present="
                                    + !TextUtils.isEmpty(accessToken));
                        }

                    });

        } catch (Exception e) {
            LogUtil.e(TAG, "fail to init 97Ting sdk");
            e.printStackTrace();
        }
    }

    /**
     * Turns an SDK result into a short label for log messages: null gives NULL_ERROR, code 101
     * gives RESULT_NOT_FOUND, and every other code gives UNKNOWN_ERROR. That includes the success
     * code 50000, so the label is only meaningful for results that already failed isValid.
     */
    public static String getErrorCode(BaseObject bo) {
        String error = "UNKNOWN_ERROR";
        if (bo == null) {
            error = "NULL_ERROR";
        } else {
            int errorCode = bo.getErrorCode();
            switch (errorCode) {
                case 101:
                    error = "RESULT_NOT_FOUND";
                    break;
                default:
                    break;
            }
        }
        return error;
    }

    /**
     * The single success test used across the class: the object must be non-null and carry error
     * code 50000. A null result therefore counts as invalid rather than throwing.
     */
    public static boolean isValid(BaseObject bo) {
        boolean valid = (bo != null) && (bo.getErrorCode() == 50000);
        return valid;
    }

    /**
     * 全民sdk,不使用此方法,所以暂时返回空.
     */
    @Override
    public List<TrackInfoItem> getTrackListFromSearch(int firstResult,
            int maxResult, String keyword) {
        LogUtil.d(TAG, "getTrackListFromSearch NOT SUPPORTED");
        // Callers get null here, never an empty list, so they must handle null.
        return null;
    }

    /**
     * 查找歌单列表: 通过搜索内容搜索歌单列表.
     */
    @Override
    public List<BoardItem> searchSongList(String keyword, int firstResult,
            int maxResult) {
        // Returns null when the keyword is empty or either paging value is not positive. It
        // returns an empty list when the SDK fails or finds no playlists, so callers can tell bad
        // input (null) from "no results" (empty list).
        List<BoardItem> searchResult = null;
        if (TextUtils.isEmpty(keyword)) {
            LogUtil.d(TAG, "searchSongList invalid keyword: empty");
        } else if (firstResult <= 0 || maxResult <= 0) {
            LogUtil.d(TAG, "searchSongList invalid pageNo/pageSize: "
                    + firstResult + "/" + maxResult);
        } else {
            searchResult = new ArrayList<BoardItem>();
            Context appContext = GnMusicApp.getInstance();
            // Fetches the search manager from the engine on each call rather than using the cached
            // mSearchManager field.
            SearchManager sm = OnlineManagerEngine.getInstance(appContext)
                    .getSearchManager(appContext);
            SearchPlaylistResult result = sm.searchPlaylistSync(keyword,
                    firstResult, maxResult, false);
            if (result == null || result.getErrorCode() != 50000) {
                LogUtil.d(TAG, "searchSongList return error: "
                        + (result != null ? result.getErrorCode() : ""));
            } else if (result.mItems == null || result.mItems.size() <= 0) {
                LogUtil.d(TAG, "searchSongList empty list");
            } else {
                for (PlaylistItems each : result.mItems) {
                    searchResult.add(UltimateBoardItem.create(each));
                }
            }
        }
        return searchResult;
    }

    /**
     * 搜索音乐: 通过搜索内容搜索歌曲、专辑和歌手列表.
     */
    @Override
    public MusicSearchResult searchMusic(String key, int firstResult,
            int maxResult) {
        // Always returns a non-null MusicSearchResult. Each of the song, album and artist lists is
        // set only when the SDK returned items of that kind, so an unset list means nothing was
        // found or the search failed.
        MusicSearchResult searchResult = new MusicSearchResult();
        SearchResultEx ultimateSearchResult = aggregateSearch(key, firstResult,
                maxResult);
        if (ultimateSearchResult != null) {
            // music songs
            List<Music> musicList = ultimateSearchResult.mMusics;
            if (musicList != null && musicList.size() > 0) {
                List<TrackInfoItem> resultList = new ArrayList<TrackInfoItem>(musicList.size());
                for (Music each : musicList) {
                    resultList.add(UltimateTrackInfoItem.create(each));
                }
                // Filtering runs before download marking, so the local database query covers only
                // the songs that will actually be shown.
                resultList = filterSingleChargeSongs(resultList);
                resultList = initHaveBeenDownloaded(resultList);
                searchResult.setMusicList(resultList);
            }

            // albums
            List<Album> albumList = ultimateSearchResult.mAlbums;
            // Albums and artists are converted as they are, without charge filtering or download
            // marking, because those two steps only make sense for songs.
            if (albumList != null && albumList.size() > 0) {
                List<TrackInfoItem> resultList = new ArrayList<TrackInfoItem>(albumList.size());
                for (Album each : albumList) {
                    resultList.add(UltimateTrackInfoItem.create(each));
                }
                searchResult.setAlbumList(resultList);
            }

            // artists
            List<Artist> artistList = ultimateSearchResult.mArtists;
            if (artistList != null && artistList.size() > 0) {
                List<TrackInfoItem> resultList = new ArrayList<TrackInfoItem>(artistList.size());
                for (Artist each : artistList) {
                    resultList.add(UltimateTrackInfoItem.create(each));
                }
                searchResult.setArtistList(resultList);
            }
        } else {
            LogUtil.d(TAG, "searchMusic null SearchResultEx");
        }
        return searchResult;
    }

    @Override
    public MusicSearchResult searchMusicForSearchAty(String key,
            int firstResult, int maxResult) {
        // Same flow as searchMusic, except downloaded songs are matched by keyword and title,
        // artist and album through initHaveBeenDownloadedForSearchAty, rather than by SDK song id
        // alone.
        MusicSearchResult searchResult = new MusicSearchResult();
        SearchResultEx ultimateSearchResult = aggregateSearch(key,
                firstResult, maxResult);
        if (ultimateSearchResult != null) {
            List<Music> musicList = ultimateSearchResult.mMusics;
            if (musicList != null && musicList.size() > 0) {
                List<TrackInfoItem> resultList = new ArrayList<TrackInfoItem>(musicList.size());
                for (Music each : musicList) {
                    TrackInfoItem obj = UltimateTrackInfoItem
                            .create(each);
                    resultList.add(obj);
                }
                resultList = filterSingleChargeSongs(resultList);
                resultList = initHaveBeenDownloadedForSearchAty(key,
                        resultList);
                searchResult.setMusicList(resultList);
            }

            List<Album> albumList = ultimateSearchResult.mAlbums;
            if (albumList != null && albumList.size() > 0) {
                List<TrackInfoItem> resultList = new ArrayList<TrackInfoItem>(albumList.size());
                for (Album each : albumList) {
                    TrackInfoItem obj = UltimateTrackInfoItem
                            .create(each);
                    resultList.add(obj);
                }
                searchResult.setAlbumList(resultList);
            }

            // artists
            List<Artist> artistList = ultimateSearchResult.mArtists;
            if (artistList != null && artistList.size() > 0) {
                List<TrackInfoItem> resultList = new ArrayList<TrackInfoItem>(artistList.size());
                for (Artist each : artistList) {
                    TrackInfoItem obj = UltimateTrackInfoItem
                            .create(each);
                    resultList.add(obj);
                }
                searchResult.setArtistList(resultList);
            }
        } else {
            LogUtil.d(TAG, "searchMusic null SearchResultEx");
        }
        return searchResult;
    }

    /**
     * 聚合搜索歌曲、专辑和歌手.
     */
    private SearchResultEx aggregateSearch(String keyword, int pageNo,
            int pageSize) {
        // Returns null for an empty keyword, for non-positive paging, and whenever the final
        // result does not carry the success code. Callers therefore only ever see a successful
        // SearchResultEx or null.
        SearchResultEx searchResult = null;
        if (TextUtils.isEmpty(keyword)) {
            LogUtil.d(TAG, "aggregateSearch invalid keyword: empty");
        } else if (pageNo <= 0 || pageSize <= 0) {
            LogUtil.d(TAG, "aggregateSearch invalid pageNo/pageSize: "
                    + pageNo + "/" + pageSize);
        } else {
            Context appContext = GnMusicApp.getInstance();
            SearchManager sm = OnlineManagerEngine.getInstance(appContext)
                    .getSearchManager(appContext);
            searchResult = sm.aggregateSearchSync(keyword, pageNo, pageSize,
                    false);
            String searchLocalSwitch = MusicPreference
                    .getSearchAPIEnable(appContext);
            // When the search API preference is anything other than "1", a second plain song
            // search replaces only the song list; albums and artists still come from the aggregate
            // search. For example, with the preference "0" and both calls succeeding, mMusics
            // holds the plain search's items. If the second call returns null, the aggregate songs
            // are kept. The null test on searchResult keeps this step from touching a failed
            // aggregate search.
            if (!"1".equals(searchLocalSwitch) && searchResult != null) {
                SearchResult searchResultOld = sm.searchMusic(keyword, pageNo,
                        pageSize, false);
                if (searchResultOld != null) {
                    searchResult.mMusics = searchResultOld.mItems;// 只需要Music，替换其他的
                }
            }
            // The success check runs after the replacement and looks at the aggregate result's own
            // code, so a failed replacement call never turns a successful aggregate result into
            // null.
            if (searchResult == null
                    || searchResult.getErrorCode() != 50000) {
                LogUtil.d(TAG,
                        "aggregateSearch search result is error, "
                                + (searchResult != null ? searchResult
                                        .getErrorCode() : ""));
                searchResult = null;
            }
        }
        return searchResult;
    }

    /**
     * 返回歌曲详情.
     */
    @Override
    public TrackInfoItem getTrackInfoFromId(long songId) {
        // Returns null when the song cannot be loaded; getMusicById already maps every non-success
        // result to null.
        LogUtil.d(TAG, "getTrackInfoFromId songId " + songId);
        UltimateTrackInfoItem track = null;
        Music music = getMusicById(songId);
        if (music != null && music.getErrorCode() == 50000) {
            LogUtil.d(TAG, "name=" + music.mTitle + ", id=" + music.mId);
            track = UltimateTrackInfoItem.create(music);
        } else {
            LogUtil.d(TAG, "getTrackInfoFromId result is error,  "
                    + (music != null ? music.getErrorCode() : ""));
        }
        return track;
    }

    /**
     * 不支持, 返回空.
     */
    @Override
    public List<String> getLrcFileList(String title, String artist) {
        // Lyric file lists are not offered through this SDK; callers always receive null.
        return null;
    }

    /**
     * 歌词API: 通过歌名和歌手名获得相应的lrc文件并返回文件的本地地址.
     */
    @Override
    public String requestLrcFileByName(String songName, String artistName,
            String lrcFolderPath) {
        // Needs a non-empty song name and folder path; the artist name may be empty. The
        // downloaded file is renamed to "<song>-<artist>.lrc" in the same folder, so for song
        // "Song" and artist "Singer" the result ends in "Song-Singer.lrc".
        String lrcPath = null;
        if (TextUtils.isEmpty(songName)) {
            LogUtil.e(TAG, "requestLrcFileByName invalid song name");
        } else if( TextUtils.isEmpty(lrcFolderPath)) {
            LogUtil.e(TAG, "requestLrcFileByName invalid lrc path");
        } else {
            LyricManager lyricMgr = OnlineManagerEngine.getInstance(
                    GnMusicApp.getInstance()).getLyricManager(GnMusicApp.getInstance());
            String filePath = lyricMgr.getLyricFileSync(0, // 0 means query by song name
                    songName, artistName, lrcFolderPath);
            LogUtil.d(TAG, "requestLrcFileByName LRC file path: " + filePath);
            lrcPath = renameLrcFileName(filePath, songName, artistName);
        }
        return lrcPath;
    }

    /**
     * A null path stays null. An existing file with a non-empty song name is renamed within its
     * own folder. If the rename fails or the file does not exist, the original location is
     * returned as an absolute path. A null artist is concatenated as the text "null", giving for
     * example "Song-null.lrc".
     */
    private String renameLrcFileName(final String path, final String songName,
            final String artistName) {
        String resultPath;
        if (path == null) {
            resultPath = null;
        } else {
            File file = new File(path);
            if (file.exists() && !TextUtil.isEmpty(songName)) {
                File newfile = new File(file.getParent(), songName + "-"
                        + artistName + ".lrc");
                if (file.renameTo(newfile)) {
                    file = newfile;
                }
            }
            resultPath = file.getAbsolutePath();
        }
        return resultPath;
    }

    /**
     * 歌词API: 通过song id来获得相应的lrc文件并返回文件的本地地址.
     */
    @Override
    public String requestLrcFileBySongId(long songId, String lrcFolderPath) {
        String filePath = null;

        // Loads the song first to get the title and artist that the lyric request and the later
        // rename both need.
        Music music = mMusicManager.getMusicSync(songId,
                "MP3-128K-FTD");

        if (music != null && music.getErrorCode() == 50000) {
            LyricManager lyricMgr = OnlineManagerEngine.getInstance(
                    GnMusicApp.getInstance()).getLyricManager(GnMusicApp.getInstance());
            // The id goes through its decimal text into an int, so it must lie within int range; a
            // larger value makes parseInt throw NumberFormatException.
            int songIdInt = Integer.parseInt(String.valueOf(songId));
            String songName = music.mTitle;
            String songArtist = music.mArtist;
            filePath = lyricMgr.getLyricFileSync(songIdInt,
                    songName, songArtist, lrcFolderPath);
            filePath = renameLrcFileName(filePath, songName, songArtist);
            LogUtil.d(TAG, "requestLrcFileBySongId LRC file path: " + filePath);
        } else {
            LogUtil.e(TAG, "getLrcUrl return error " + getErrorCode(music)
                    + " songId:" + songId + " lrcFolderPath:" + lrcFolderPath);
        }
        return filePath;
    }

    @Override
    public String getDownloadPicParhByArtist(String artist) {
        // No artist picture path is offered; callers always receive null.
        return null;
    }

    @Override
    public boolean downloadArtistPicToFilePath(String artist, String path) {
        return false;
    }

    /* 全民sdk不提供此功能,所以返回空. */
    @Override
    public String getBigCoverPicUrlFromSongId(long songID) {
        return null;
    }

    /* 全民sdk不提供此功能,所以返回false. */
    @Override
    public boolean downloadBigCoverPicUrlFromArtist(String artist) {
        return false;
    }

    /**
     * 返回指定歌手的专辑列表.
     */
    @Override
    public List<TrackInfoItem> getAlbumsByArtistId(int artistId,
			int firstResult, int maxResult) {
		// firstResult and maxResult go to the SDK without checks. Only a null result or an empty
		// item list produces null; the error code is not checked here.
		AlbumList albumList = mArtistManager.getArtistAlbumListSync(
				GnMusicApp.getInstance(), artistId, firstResult, maxResult);
		if (albumList != null) {
			List<Album> albums = albumList.getItems();
			if (albums != null && albums.size() > 0) {
				List<TrackInfoItem> list = new ArrayList<TrackInfoItem>();
				for (Album each : albums) {
					UltimateTrackInfoItem obj = UltimateTrackInfoItem
							.create(each);
					list.add(obj);
				}
				return list;
			}
		}
		return null;
	}

    /**
     * 返回专辑详情.
     */
    @Override
    public TrackInfoItem getAlbumById(long albumId) {
        // The SDK album goes to UltimateTrackInfoItem.create without a null or error-code check,
        // so what comes back for a missing album depends on create.
        AlbumManager albumMgr = OnlineManagerEngine.getInstance(
                GnMusicApp.getInstance()).getAlbumManager(GnMusicApp.getInstance());
        Album album = albumMgr.getAlbum(GnMusicApp.getInstance(), albumId);
        return UltimateTrackInfoItem.create(album);
    }

    /**
     *　返回指定专辑的歌曲列表.
     */
	@Override
	public List<TrackInfoItem> getSonglistByAlbumId(long albumId) {
		// Returns null when the album is null or has no songs. Otherwise its songs are
		// charge-filtered and marked as downloaded, which may leave an empty list. The album's
		// error code is not checked.
		AlbumManager albumMgr = OnlineManagerEngine.getInstance(
				GnMusicApp.getInstance()).getAlbumManager(
				GnMusicApp.getInstance());
		Album album = albumMgr.getAlbum(GnMusicApp.getInstance(), albumId);
		if (album != null) {
			List<Music> musicList = album.mItems;
			if (musicList != null && musicList.size() > 0) {
				List<TrackInfoItem> result = new ArrayList<TrackInfoItem>(
						musicList.size());
				for (Music each : musicList) {
					TrackInfoItem obj = UltimateTrackInfoItem
							.create(each);
					result.add(obj);
				}
				result = filterSingleChargeSongs(result);
				return initHaveBeenDownloaded(result);
			}
			LogUtil.d(TAG, "getSonglistByAlbumId empty list");
		} else {
			LogUtil.d(TAG, "getSonglistByAlbumId null Album");
		}
		return null;
	}

    @Override
    public List<TrackInfoItem> getArtistListByRegion(int language, int gender,
            int firstResult, int maxResult) {
        // Maps the app's language and gender values to SDK codes and requests artists with genre
        // "0". Gender 0 uses the SDK's hot list, while other genders use the full item list.
        // Artists whose pinyin name starts with an ASCII letter keep their SDK order; all others
        // move to the end. For example, pinyin names "Zhou", "3ren", "Ai" come out as Zhou, Ai,
        // 3ren. A failure leaves result null, and both helpers below pass null through.
        List<TrackInfoItem> result = null;
        LogUtil.d(TAG, "getArtistListByRegion " + language + ", " + gender);
        String convertedGender = transformArtistGender(gender);
        String convertedArea = transformArtistArea(language);
        LogUtil.d(TAG, "getArtistListByRegion gender=" + convertedGender
                + ", area=" + convertedArea + ", genre="
                + "0");
        ArtistList artistList = mArtistManager.getArtistListInAreaSync(
                convertedGender, convertedArea, "0");
        if (artistList != null
                && artistList.getErrorCode() == 50000) {
            // The choice between lists tests the caller's original int gender, not the converted
            // string.
            List<Artist> allArtists = (gender == 0) ? artistList
                    .getHotItems() : artistList.getItems();
            if (!MusicUtils.isListEmpty(allArtists)) {
                List<TrackInfoItem> specialName = new ArrayList<TrackInfoItem>();
                result = new ArrayList<TrackInfoItem>(allArtists.size());
                for (Artist eachArtist : allArtists) {
                    // Reads the first character of mPinYinName, so every artist returned must have
                    // a non-empty pinyin name.
                    int firstChar = (int) eachArtist.mPinYinName.charAt(0);
                    boolean isAlphabet = (('A' <= firstChar) && (firstChar <= 'Z'))
                            || (('a' <= firstChar) && (firstChar <= 'z'));
                    if (isAlphabet) {
                        result.add(UltimateTrackInfoItem.create(eachArtist));
                    } else {
                        specialName.add(UltimateTrackInfoItem.create(eachArtist));
                    }
                }
                result.addAll(specialName);
            } else {
                LogUtil.e(TAG, "getArtistListByRegion return empty");
            }
        } else {
            LogUtil.e(TAG, "getArtistListByRegion return error: "
                    + getErrorCode(artistList));
        }
        // 为了使在线精选列表，每首歌显示是否下载，
        // 在hasBeenDownloaded属性为true时，filePath属性有值。
        result = filterSingleChargeSongs(result);
        // Artist items go through the same download marking as songs, matched by SDK song id.
        return initHaveBeenDownloaded(result);
    }

    /**
     * Maps language 1 to "1", 2 to "6", 3 to "4" and 4 to "7"; any other value, for example 0,
     * becomes "5".
     */
    private static String transformArtistArea(int area) {
        String convertedArea;
        switch (area) {
            case 1:
                convertedArea = "1";
                break;
            case 2:
                convertedArea = "6";
                break;
            case 3:
                convertedArea = "4";
                break;
            case 4:
                convertedArea = "7";
                break;
            default:
                convertedArea = "5";
                break;
        }
        return convertedArea;
    }

    /**
     * Gender values 0 to 3 pass through as their decimal text. Any other value becomes null, and
     * that null is passed on to the SDK as the gender argument.
     */
    private static String transformArtistGender(int gender) {
        String convertedGender;
        switch (gender) {
            case 0:
                convertedGender = "0";
                break;
            case 1:
                convertedGender = "1";
                break;
            case 2:
                convertedGender = "2";
                break;
            case 3:
                convertedGender = "3";
                break;
            default:
                convertedGender = null;
                break;
        }
        return convertedGender;
    }

    @Override
    public List<CollectDetailItem> getCollectRecommendItem(int type, int count) {
        // Collection recommendations are not offered by this SDK; callers always receive null.
        return null;
    }

    @Override
    public List<TrackInfoItem> getCollectSongListItem(int id, boolean proxy) {
        return null;
    }

    @Override
    public List<TrackInfoItem> getRelatedWords(String keyword) {
        // Uses the first page of 10 aggregate results and keeps only the songs as related items.
        // Albums and artists from the same search are ignored.
        SearchResultEx ultimateSearchResult = aggregateSearch(keyword, 1, 10);

        if (ultimateSearchResult == null
                || ultimateSearchResult.getErrorCode() != 50000) {
            LogUtil.e(TAG,
                    "getRelatedWords return error: "
                            + (ultimateSearchResult != null ? ultimateSearchResult
                                    .getErrorCode() : ""));
        } else {

            List<Music> musicList = ultimateSearchResult.mMusics;
            if (musicList == null || musicList.size() <= 0) {
                LogUtil.e(TAG, "getRelatedWords empty list");
            } else {
                List<TrackInfoItem> result = new ArrayList<TrackInfoItem>(musicList.size());
                for (Music each : musicList) {
                    result.add(UltimateTrackInfoItem.create(each));
                }
                result = filterSingleChargeSongs(result);
                return initHaveBeenDownloaded(result);
            }
        }
        return null;
    }

    /**
     * 返回歌单小分类列表.
     */
    @Override
    public List<BoardSortItem> getAllBoardSortItems() {
        // Makes one SDK request per category id. A category whose request fails is left out, so
        // the result can have fewer groups than DEFAULT_PLAYLIST_CATEGORIES. A category that
        // succeeds but has no playlists is still added, with an empty sort list. Each sub-item
        // uses its playlist id as text and its name as the tag.
        List<BoardSortItem> allItems = new ArrayList<BoardSortItem>();
        for (String each : DEFAULT_PLAYLIST_CATEGORIES) {
            PlaylistCategoryList subCategories = mPlaylistManager
                    .getPlaylistCategorySync(GnMusicApp.getInstance(), each, false);
            if (subCategories == null
                    || subCategories.getErrorCode() != 50000) {
                LogUtil.e(TAG, "getAllBoardSortItems fail to get sub categories by "
                        + each);
            } else {
                List<SortItem> subItems = new ArrayList<SortItem>();
                List<Playlist> pl = subCategories.getItems();
                if (pl != null && pl.size() > 0) {
                    for (Playlist eachPlaylist : pl) {
                        SortItem subItem = new SortItem();
                        subItem.setSubItemId(String.valueOf(eachPlaylist.getId()));
                        subItem.setBoardChildTag(eachPlaylist.getName());
                        subItems.add(subItem);
                    }
                }

                BoardSortItem item = new BoardSortItem();
                item.setBoardSortItemId(each);
                item.setSortList(subItems);
                allItems.add(item);
            }
        }
        return allItems;
    }

    /**
     * 根据小分类Id返回歌单列表.
     */
    @Override
    public List<BoardItem> getSongBoardListBySubCategory(String subCategoryId,
            int pageIndex, int pageSize) {
        // Unlike searchSongList, this returns null in every failure case: bad paging, SDK error or
        // an empty page. subCategoryId is passed to the SDK unchecked.
        List<BoardItem> result = null;
        if (pageIndex <= 0 || pageSize <= 0) {
            LogUtil.d(TAG,
                        "getSongBoardListBySubCategory invalid pageNo/pageSize: "
                                + pageIndex + "/" + pageSize);
        } else {
            LogUtil.d(TAG, "getSongBoardList id=" + subCategoryId);
            Playlist playlist = mPlaylistManager
                    .getPlaylistSync(GnMusicApp.getInstance(), subCategoryId,
                            pageIndex, pageSize, false);
            if (playlist == null
                    || playlist.getErrorCode() != 50000) {
                LogUtil.e(TAG, "getSongBoardList PlaylistManager.getPlayList error "
                        + (playlist != null ? playlist.getErrorCode() : ""));
            } else {
                List<PlaylistItems> items = playlist.getItems();
                if (items != null && items.size() > 0) {
                    result = new ArrayList<BoardItem>(items.size());
                    for (PlaylistItems each : items) {
                        result.add(UltimateBoardItem.create(each));
                    }
                } else {
                    LogUtil.d(TAG, "getSongBoardList empty");
                }
            }
        }

        return result;
    }

    /**
     * 根据歌单Id返回歌曲列表.
     */
    @Override
    public List<TrackInfoItem> getSongListById(String songListId) {
        // Returns null on an SDK error or an empty playlist. Otherwise it returns the
        // charge-filtered, download-marked songs.
        LogUtil.d(TAG, "getSongBoardList id=" + songListId);
        PlaylistMusicList musicList = mPlaylistManager
                .getPlayListInfo(GnMusicApp.getInstance(), songListId, false);
        if (musicList == null
                || musicList.getErrorCode() != 50000) {
            LogUtil.e(TAG, "getSongBoardList PlaylistManager.getPlayList error "
                    + (musicList != null ? musicList.getErrorCode() : ""));
        } else {
            List<Music> allMusic = musicList.getItems();
            if (allMusic != null && allMusic.size() > 0) {
                List<TrackInfoItem> result = new ArrayList<TrackInfoItem>(allMusic.size());
                for (Music each : allMusic) {
                    result.add(UltimateTrackInfoItem.create(each));
                }
                result = filterSingleChargeSongs(result);
                return initHaveBeenDownloaded(result);
            } else {
                LogUtil.d(TAG, "getSongBoardList empty");
            }
        }
        return null;
    }

    /**
     * 查询歌单贴图及信息, 来源为REQUEST_MUSIC_DATA_FROM_SERVER时从DB查询, 否则从SDK获取.
     */
    @Override
    public BoardItem getSongListInfoById(String songListId,
            int songListDataFrom) {
        // The server source asks this app's server through BoardHelper; every other value goes to
        // the SDK.
        if (songListDataFrom == AppConsts.REQUEST_MUSIC_DATA_FROM_SERVER) {
            return BoardHelper.getSongBoardDetail(songListId);
        }
        return getSongListInfoByIdFromSDK(songListId);
    }

    /**
     * 从SDK获取歌单信息.
     */
    public BoardItem getSongListInfoByIdFromSDK(String songListId) {
        // Always returns a non-null BoardItem. Its fields stay unset when the playlist manager is
        // missing or the SDK call fails, so callers must tolerate empty titles and images.
        BoardItem boardItem = new BoardItem();
        if (mPlaylistManager != null) {
            PlaylistMusicList musicList = mPlaylistManager
                    .getPlayListInfo(GnMusicApp.getInstance(), songListId, false);
            if (musicList != null
                    && musicList.getErrorCode() == 50000) {
                boardItem.setBoardTitle(musicList.getTitle());
                boardItem.setBoardDiscription(musicList.getDesc());
                boardItem.setBackgroundUrl(musicList.getPic_300());
                // The listen count is stored as its decimal text.
                boardItem.setPlayedNumbers(String.valueOf(musicList
                        .getListenum()));
            } else {
                LogUtil.d(TAG, "getSongListInfoByIdFromSDK:error: "
                        + musicList);
            }
        }
        return boardItem;
    }

    /**
     * The bitrate is chosen in this order: the argument, then the song's own bitrate, then
     * "MP3-128K-FTD". For example, a null argument with music.bitrate "X" requests "X".
     */
    private MusicFile getMusicFile(Music music, String bitrate) {
        MusicFile file = null;
        if (music == null) {
            LogUtil.d(TAG, "getMusicFile invalid empty param");
        } else {
            Context appContext = GnMusicApp.getInstance();
            MusicManager musicMgr = OnlineManagerEngine.getInstance(appContext)
                    .getMusicManager(appContext);
            if (TextUtils.isEmpty(bitrate)) {
                if (TextUtils.isEmpty(music.bitrate)) {
                    bitrate = "MP3-128K-FTD";
                } else {
                    bitrate = music.bitrate;
                }
            }
            file = musicMgr.getMusicFileSync(music, "Streaming",// 此方法只能是网络操作
                    bitrate);
        }
        return file;
    }

    /**
     * 根据歌曲ID获取播放链接.
     */
    @Override
    public String requestMusicPlayLinkById(long songId, String bitrate) {
        // Makes two SDK requests: getMusicById loads the song, then requestMusicPlayLink asks for
        // its file. Either one failing gives a null link.
        LogUtil.d(TAG, "requestMusicPlayLinkById songId=" + songId
                + ", bitrate=" + bitrate);
        String link = null;
        Music music = getMusicById(songId);
        if (isValid(music)) {
            link = requestMusicPlayLink(music, bitrate);
        } else {
            LogUtil.e(TAG, "requestMusicPlayLinkById error " + getErrorCode(music));
        }
        return link;
    }

    /**
     * Public so callers that already hold a Music can skip the lookup by id. It returns the file's
     * link only when the MusicFile passes isValid, and null otherwise.
     */
    public String requestMusicPlayLink(Music music, String bitrate) {
        String link = null;
        if (music == null) {
            LogUtil.d(TAG, "requestMusicPlayLink invalid empty param");
        } else {
            LogUtil.d(TAG,
                    "requestMusicPlayLink songId=" + music.mId + ", bitrate="
                            + bitrate);
            MusicFile musicFile = getMusicFile(music, bitrate);
            if (isValid(musicFile)) {
                link = musicFile.mFileLink;
            } else {
                LogUtil.e(TAG, "requestMusicPlayLink error " + getErrorCode(musicFile));
            }
        }
        return link;
    }

    /**
     * 根据song Id获取长歌名和歌手等歌曲信息.
     */
    public Music getMusicById(long songId) {
        // Public entry that always asks for the default "MP3-128K-FTD" bitrate.
        return getMusicById(songId, "MP3-128K-FTD");
    }

    /**
     * Every non-success result, including a non-null object carrying an error code, is turned into
     * null. Callers can therefore treat a non-null return as a loaded song.
     */
    private Music getMusicById(long songId, String bitrate) {
        Music music = mMusicManager.getMusicSync(songId, "MP3-128K-FTD");
        if (music != null && music.getErrorCode() == 50000) {
            LogUtil.d(TAG, "name=" + music.mTitle + ", id=" + music.mId);
        } else {
            LogUtil.d(TAG, "getTrackInfoFromId result is error,  "
                    + (music != null ? music.getErrorCode() : ""));
            music = null;
        }
        return music;
    }

    /**
     * 返回歌手信息，包括图片、简介.
     */
    @Override
    public TrackInfoItem getArtistInfo(int artistId) {
        // Ids of zero or below are rejected without an SDK request.
        TrackInfoItem obj = null;
        if (artistId <= 0) {
            LogUtil.d(TAG, "getArtistInfo: invalid id: " + artistId);
        } else {
            Artist artist = mArtistManager.getArtistSync(
                    GnMusicApp.getInstance(), artistId);
            if (artist != null && artist.getErrorCode() == 50000) {
                obj = UltimateTrackInfoItem.create(artist);
            } else {
                LogUtil.d(TAG, "getArtistInfo result is error,  "
                        + (artist != null ? artist.getErrorCode() : ""));
            }
        }
        return obj;
    }

    /**
     * 通过榜单ID,返回相对应的排行版的音乐列表.
     */
	@Override
	public List<TrackInfoItem> getMusicListByTopListId(String topListId,
			int pageIndex, int pageSize) {
		// Returns null for an empty id or bad paging. On an SDK error or an empty page, result
		// stays null, and the filter and marking helpers pass that null through. So every failure
		// yields null.
		if (TextUtils.isEmpty(topListId)) {
			LogUtil.e(TAG, "getMusicListByTopListId invalid empty id");
		} else if (pageIndex <= 0 || pageSize <= 0) {
			LogUtil.e(TAG, "getMusicListByTopListId invalid pageNo/pageSize: "
					+ pageIndex + "/" + pageSize);
		} else {
			List<TrackInfoItem> result = null;
			TopListManager topMgr = OnlineManagerEngine.getInstance(
					GnMusicApp.getInstance()).getTopListManager(
					GnMusicApp.getInstance());
			MusicList musicList = topMgr.getTopListSync(
					GnMusicApp.getInstance(), topListId, pageIndex,
					pageSize, false);
			if (musicList == null || musicList.getErrorCode() != 50000) {
				LogUtil.e(TAG, "getMusicListByTopListId error "
						+ (musicList != null ? musicList.getErrorCode() : ""));
			} else {
				List<Music> allMusic = musicList.getItems();
				if (allMusic != null && allMusic.size() > 0) {
					result = new ArrayList<TrackInfoItem>(allMusic.size());
					for (Music each : allMusic) {
						TrackInfoItem obj = UltimateTrackInfoItem
								.create(each);
						result.add(obj);
					}
				} else {
					LogUtil.e(TAG, "getMusicListByTopListId empty");
				}
			}
			result = filterSingleChargeSongs(result);
			return initHaveBeenDownloaded(result);
		}
		return null;
	}

    /**
     * 获取所有topList的展示音乐.
     */
    public Map<String, List<TrackInfoItem>> getDisplayedMusicListOfAllTopLists() {
        // A single request returns the top-list descriptions together with their preview songs.
        // The map is keyed by each list's id, and lists without songs are left out. Songs here are
        // neither charge-filtered nor download-marked. On any error the map is empty, never null,
        // and a repeated id keeps the last list seen.
        Map<String, List<TrackInfoItem>> result = new HashMap<String, List<TrackInfoItem>>();
        Context appContext = GnMusicApp.getInstance();
        TopListDescriptionList list = OnlineManagerEngine
                .getInstance(appContext).getTopListManager(appContext)
                .getTopListDescSync(appContext, "Genre_RankList",
                        3, true);
        if (isValid(list)) {
            List<TopListDescription> descList = list.getItems();
            if (MusicUtils.isListEmpty(descList)) {
                LogUtil.e(TAG, "getDisplayedMusicListOfAllTopLists empty descList");
            } else {
                for (TopListDescription each : descList) {
                    List<Music> musicList = each.items;
                    if (MusicUtils.isListEmpty(musicList)) {
                        LogUtil.e(TAG,
                                "getDisplayedMusicListOfAllTopLists empty musicList");
                    } else {
                        List<TrackInfoItem> displayedTrackList = new ArrayList<TrackInfoItem>(
                                musicList.size());
                        for (Music eachMusic : musicList) {
                            displayedTrackList.add(UltimateTrackInfoItem.create(eachMusic));
                        }
                        result.put(each.id, displayedTrackList);
                    }
                }
            }
        } else {
            LogUtil.e(TAG, "getDisplayedMusicListOfAllTopLists error="
                    + getErrorCode(list));
        }
        return result;
    }

    /**
     * 获取分享歌曲信息.
     */
    @Override
    public UltimateShareMusic getShareMusicBySongId(long id,
            int musicSourceType, String userContent) {
        // Confirms the song exists before asking for share data. The share result is handed to
        // UltimateShareMusic.create without its own error check, and null is returned only when
        // the song lookup fails.
        UltimateShareMusic ultimateShare = null;
        Music music = getMusicById(id);
        if (music != null && music.getErrorCode() == 50000) {
            ShareMusic mShareMusic = mMusicManager.shareMusicSync(id,
                    userContent);
            ultimateShare = UltimateShareMusic.create(mShareMusic);
        }
        return ultimateShare;
    }

    /**
     * @param multiSongIds
     *            歌曲ID列表，每个ID之间用”，”分割.
     * @return 歌曲信息列表.
     */
	@Override
	public List<TrackInfoItem> getTrackListByMultiSongIds(String multiSongIds) {
		// Expects ids joined with commas. Returns null for empty input, an SDK error or an empty
		// reply. The items are converted only, without charge filtering or download marking.
		List<TrackInfoItem> trackList = null;
		if (TextUtils.isEmpty(multiSongIds)) {
			LogUtil.e(TAG, "getTrackListByMultiSongIds empty param");
		} else {
			MusicList result = mMusicManager.getItemInfo(
					GnMusicApp.getInstance(), multiSongIds);
			if (isValid(result)) {
				List<Music> musicList = result.getItems();
				if (MusicUtils.isListEmpty(musicList)) {
					LogUtil.e(TAG, "getTrackListByMultiSongIds return empty");
				} else {
					trackList = new ArrayList<TrackInfoItem>();
					for (Music each : musicList) {
						trackList.add(UltimateTrackInfoItem.create(each));
					}
				}
			} else {
				LogUtil.e(TAG, "getTrackListByMultiSongIds error="
						+ getErrorCode(result));
			}
		}
		return trackList;
	}

	/**
	 * Asks the SDK for full details of the positive song ids, then rebuilds the list in the
	 * original order and size. Each original is replaced by the SDK item with the same positive
	 * SDK song id, and unmatched originals stay as they are. For example, originals with SDK ids
	 * 5, 0, 9 and an SDK reply holding ids 9 and 5 give [reply item 5, original 0, reply item 9].
	 * An empty or null input is returned unchanged.
	 */
	private List<TrackInfoItem> fillTrackItems(
			List<TrackInfoItem> originalTrackList) {
		List<TrackInfoItem> filledTrackList;
		if (MusicUtils.isListEmpty(originalTrackList)) {
			LogUtil.e(TAG, "fillTrackItems empty originalTrackList");
			filledTrackList = originalTrackList;
		} else {
			final int originalSize = originalTrackList.size();
			List<String> idList = new ArrayList<String>(originalSize);
			for (TrackInfoItem each : originalTrackList) {
				// The ids sent to the SDK come from getSongId, while the matching below compares
				// getSDKSongId values.
				if (each.getSongId() > 0) {
					idList.add(String.valueOf(each.getSongId()));
				}
			}
			String multiIds = StringUtil.combineMultiStringWithComma(idList);
			List<TrackInfoItem> trackListFromSdk = getTrackListByMultiSongIds(multiIds);
			// If the SDK returns nothing, the originals are returned as they are, without download
			// marking.
			if (MusicUtils.isListEmpty(trackListFromSdk)) {
				filledTrackList = originalTrackList;
			} else {
				filledTrackList = new ArrayList<TrackInfoItem>(originalSize);
				for (TrackInfoItem eachOriginalItem : originalTrackList) {
					TrackInfoItem sdkItem = null;
					if (eachOriginalItem.getSDKSongId() > 0) {
						// A linear search per original item, so the cost grows with the product of
						// the two list sizes; the first match wins.
						for (TrackInfoItem eachSdkItem : trackListFromSdk) {
							if (eachSdkItem.getSDKSongId() == eachOriginalItem
									.getSDKSongId()) {
								sdkItem = eachSdkItem;
								break;
							}
						}
					}
					if (sdkItem != null) {
						filledTrackList.add(sdkItem);
					} else {
						filledTrackList.add(eachOriginalItem);
					}
				}
				filledTrackList = initHaveBeenDownloaded(filledTrackList);
			}
		}
		return filledTrackList;
	}

    /**
     * 根据歌曲ID补全歌曲的其他信息.
     */
    @Override
    public List<TrackInfoItem> fillSongsInfos(List<TrackInfoItem> songs) {
        // Delegates to fillTrackItems, so the returned list can be the caller's own list or a new
        // one.
        return fillTrackItems(songs);
    }

    /**
     * 获取歌手的歌曲列表.
     */
	@Override
	public List<TrackInfoItem> getSongsBySingerId(int artistId, int pageIndex,
			int pageSize) {
		// Paging values go to the SDK unchecked. Returns null on error or an empty page, and
		// otherwise the filtered, marked songs.
		MusicList musicList = mArtistManager.getArtistMusicList(GnMusicApp
				.getInstance(), artistId, pageIndex, pageSize);
		if (isValid(musicList)) {
			List<Music> allMusic = musicList.getItems();
			if (MusicUtils.isListEmpty(allMusic)) {
				LogUtil.e(TAG, "getSongsBySingerId empty list");
			} else {
				List<TrackInfoItem> result = new ArrayList<TrackInfoItem>(
						allMusic.size());
				for (Music each : allMusic) {
					result.add(UltimateTrackInfoItem.create(each));
				}
				result = filterSingleChargeSongs(result);
				return initHaveBeenDownloaded(result);
			}
		} else {
			LogUtil.e(TAG, "getSongsBySingerId error " + getErrorCode(musicList));
		}
		return null;
	}

    /**
     * 查询会员已下载到服务器的歌曲数量.
     */
    @Override
    public int requestVipDownloadUsedCount() {
        // Reads the used-space count from the SDK's current user; the count is returned as is,
        // after logging.
        int usedCount = SDKEngine.getInstance().getUser()
                .getSpaceUsed(GnMusicApp.getInstance());
        LogUtil.d(TAG, "requestVipDownloadUsedCount " + usedCount);
        return usedCount;
    }

    /****
     * 过滤掉单曲付费的歌曲.
     */
    private List<TrackInfoItem> filterSingleChargeSongs(
            List<TrackInfoItem> songs) {
        // Removes items in place through the iterator, so the list must be modifiable, and the
        // same list object is returned. For example, charge types [0, 1111, 2] leave [0, 2]. A
        // null list is logged and returned as null.
        if (songs != null) {
            Iterator<TrackInfoItem> iterator = songs.iterator();
            while (iterator.hasNext()) {
                TrackInfoItem song = iterator.next();
                if (song.getChargeType() == 1111) {
                    iterator.remove();
                }
            }
        } else {
            LogUtil.e(TAG, "filterSingleChargeSongs songs is null");
        }
        return songs;
    }

    /**
     * Builds a query condition such as "song_id in (5,9)" from every item's SDK song id and reads
     * the matching local songs. Each online item whose SDK id equals a local item's positive SDK
     * id is marked downloaded and takes that local file link and bitrate. Items are changed in
     * place and the same list is returned.
     */
    private List<TrackInfoItem> initHaveBeenDownloaded(List<TrackInfoItem> onlineItems) {
        if (MusicUtils.isListEmpty(onlineItems)) {
            LogUtil.e(TAG, "initHaveBeenDownloaded onlineItems empty");
        } else {
            // 查询本地歌曲.
            // 用sdkSongId，查找本地对应存在的歌曲.
            StringBuilder selectionString = new StringBuilder("");
            selectionString.append("song_id").append(" in (");
            for (TrackInfoItem each : onlineItems) {
                selectionString.append(each.getSDKSongId()).append(',');
            }
            // The list is non-empty here, so at least one trailing comma was appended, and
            // removing the last character always drops that comma.
            selectionString.deleteCharAt(selectionString.length() - 1).append(
                    ')');
            List<TrackInfoItem> localItems = MusicDBUtils
                    .getHasBeenDownloadedSongs(selectionString.toString());
            if (MusicUtils.isListEmpty(localItems)) {
                LogUtil.d(TAG, "initHaveBeenDownloaded local empty");
            } else {
                for (TrackInfoItem eachOnlineItem : onlineItems) {
                    for (TrackInfoItem eachLocalItem : localItems) {
                        // Local songs without a positive SDK id are skipped, so online items with
                        // SDK id 0 are never marked by this method.
                        if (eachLocalItem.getSDKSongId() <= 0) {
                            continue;
                        }
                        // 比较sdkSongId
                        if (eachOnlineItem.getSDKSongId() == eachLocalItem
                                .getSDKSongId()) {
                            eachOnlineItem.setHasBeeanDownloaded(true);
                            // 在歌曲列表中如果有已经下载好的歌曲在线歌曲这里就设置状态，
                            // 并且播放就直接播放本地
                            eachOnlineItem.setFileLink(eachLocalItem.getFileLink());
                            eachOnlineItem.setBitrate(eachLocalItem.getBitrate());
                        }
                    }
                }
            }
        }
        return onlineItems;
    }

    /**
     * Finds local songs with a non-empty title whose title or artist contains the keyword, then
     * matches them to online items by SDK id or by identical title, artist and album. Nothing is
     * queried when the list or the keyword is empty. Items are changed in place and the same list
     * is returned.
     */
    private List<TrackInfoItem> initHaveBeenDownloadedForSearchAty(String keyword,
            List<TrackInfoItem> onlineItems) {
        // 查询本地歌曲.
        if (MusicUtils.isListEmpty(onlineItems) || TextUtils.isEmpty(keyword)) {
            LogUtil.e(TAG, "initHaveBeenDownloaded onlineItems empty");
        } else {
            // 转义单引号, 防止关键字破坏SQL语句
            String escapedKeyword = keyword.replace("'", "''");
            String titleCondition = "title" + " LIKE '%" + escapedKeyword
                    + "%'";
            // The closing parenthesis added to artistCondition closes the "(" that addCondition
            // opens, giving title != '' AND (title LIKE ... OR artist LIKE ...).
            String artistCondition = "artist" + " LIKE '%" + escapedKeyword
                    + "%')";
            String addCondition = "title" + " != '' AND ("
                    + titleCondition + " OR " + artistCondition;
            List<TrackInfoItem> localItems = MusicDBUtils
                    .getHasBeenDownloadedSongs(addCondition);
            if (MusicUtils.isListEmpty(localItems)) {
                LogUtil.d(TAG, "initHaveBeenDownloaded local empty");
            } else {
                for (TrackInfoItem eachOnlineItem : onlineItems) {
                    for (TrackInfoItem eachLocalItem : localItems) {

                        // 已标记为下载的歌曲不再匹配.
                        if (eachOnlineItem.isHasBeeanDownloaded()
                                && eachOnlineItem.getSDKSongId() != 0) {
                            continue;
                        }

                        // 比较sdkSongId, 不同时再比较歌名、歌手和专辑
                        if ((eachOnlineItem.getSDKSongId() == 0
                                || eachOnlineItem.getSDKSongId() != eachLocalItem
                                        .getSDKSongId())
                                && (!eachLocalItem.getTitle().equals(
                                        eachOnlineItem.getTitle())
                                        || !eachLocalItem.getArtist().equals(
                                                eachOnlineItem.getArtist()) || !eachLocalItem
                                        .getAlbumTitle().equals(
                                                eachOnlineItem.getAlbumTitle()))) {
                            continue;
                        }
                        // Copies the local ids so later id-based steps refer to the downloaded
                        // copy.
                        eachOnlineItem.setSongId(
                                eachLocalItem.getSongId());
                        eachOnlineItem.setSDKSongId(
                                eachLocalItem.getSDKSongId());
                        eachOnlineItem.setHasBeeanDownloaded(true);
                        // 在歌曲列表中如果有已经下载好的歌曲在线歌曲这里就设置状态，并且播放就直接播放本地
                        eachOnlineItem.setFileLink(eachLocalItem.getFileLink());
                        eachOnlineItem.setBitrate(eachLocalItem.getBitrate());
                        eachOnlineItem.setBitRates(eachLocalItem.getBitRates());
                    }
                }
            }
        }
        return onlineItems;
    }

    /**
     * 根据歌手名查询歌手信息.
     */
    @Override
    public TrackInfoItem searchArtistInfoByArtistName(String artistName) {
        // Searches the first page of 10 results and returns the first artist whose name equals
        // artistName exactly, with case counting. Returns null if no artist matches. An empty name
        // yields null because aggregateSearch rejects empty keywords.
        TrackInfoItem result = null;
        if (artistName != null) {
            MusicSearchResult searchResult = this.searchMusic(artistName, 1, 10);
            if (searchResult != null) {
                List<TrackInfoItem> artistList = searchResult.getArtistList();
                if (artistList != null && artistList.size() > 0) {
                    for (TrackInfoItem each : artistList) {
                        if (artistName.equals(each.getArtist())) {
                            result = each;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 根据歌手名查询首页歌曲列表.
     */
    @Override
	public List<TrackInfoItem> searchAritstSongsByArtistName(String artistName,
			int pageIndex, int pageSize) {
		// Runs a full searchMusic and then removes, in place, every song whose artist is not
		// exactly artistName. A page can therefore hold fewer than pageSize songs, and the
		// returned list is the one held by the search result.
		List<TrackInfoItem> result = null;
		if (artistName != null) {
			MusicSearchResult searchResult = this.searchMusic(artistName,
					pageIndex, pageSize);
			if (searchResult != null) {
				result = searchResult.getMusicList();
				if (result != null) {
					Iterator<TrackInfoItem> iterator = result.iterator();
					while (iterator.hasNext()) {
						// 根据歌手名过滤
						TrackInfoItem song = iterator.next();
						if (!artistName.equals(song.getArtist())) {
							iterator.remove();
						}
					}
				}
			}
		}
		return result;
	}

    /**
     * 根据歌手名查询首页专辑列表.
     */
    @Override
    public List<TrackInfoItem> searchArtistAlbumsByArtistName(
			String artistName, int pageIndex, int pageSize) {
		// Same approach as the song version, applied to the album list: albums whose artist text
		// is not exactly artistName are removed.
		List<TrackInfoItem> result = null;
		if (artistName != null) {
			MusicSearchResult searchResult = this.searchMusic(artistName,
					pageIndex, pageSize);
			if (searchResult != null) {
				result = searchResult.getAlbumList();
				if (result != null) {
					Iterator<TrackInfoItem> iterator = result.iterator();
					while (iterator.hasNext()) {
						// 根据歌手名相同过滤
						TrackInfoItem song = iterator.next();
						if (!artistName.equals(song.getArtist())) {
							iterator.remove();
						}
					}
				}
			}
		}
		return result;
	}
    
    /**
     * Logs in to the SDK with the partner user id. Returns null when the id is empty, when the
     * login result does not carry the success code, or when the call throws; the exception is only
     * logged.
     */
    public User loginUltimateSdk(String guid) {
        User ultimateUser = null;
        if (TextUtils.isEmpty(guid)) {
            LogUtil.e(TAG, "loginUltimateSdk empty userId");
        } else {
            try {
                ultimateUser = LoginManager.getInstance(GnMusicApp.getInstance())
                        .loginByPartnerUID(GnMusicApp.getInstance(), guid);
                if (!isValid(ultimateUser)) {
                    LogUtil.e(TAG, "loginUltimateSdk error code "
                            + ultimateUser.getErrorCode());
                    ultimateUser = null;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "loginUltimateSdk error happened");
                e.printStackTrace();
            }
        }
        return ultimateUser;
    }

}
