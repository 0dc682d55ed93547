/*
 * Connects the app's OnlineMusicServer interface to the Xiami music SDK. It turns song, album,
 * artist, collect and search-tip lookups into lists of TrackInfoItem or CollectDetailItem. Most
 * public methods follow one path: check the network switch in AppConfig, let OnlineUtil show its
 * traffic dialog, put the query into a HashMap and send it through XiamiSDK.xiamiSDKRequest under
 * one of the method-name constants. Replies whose "state" is not "0" are rejected by
 * isResponseValid; otherwise the "data" object and one named array are pulled out and mapped by
 * the shared Gson instance into the xiami model classes. Some methods build on others:
 * getLrcFileList and getBigCoverPicUrlFromSongId call getTrackInfoFromId, and both artist-picture
 * download methods call getDownloadPicParhByArtist.
 */
package com.android.music.onlineserver.implementor;

import com.android.music.AppConfig;
import com.android.music.CollectDetailItem;
import com.android.music.CollectRecommendItem;
import com.android.music.GnMusicApp;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.xiami.OnlineAlbum;
import com.android.music.onlineserver.implementor.xiami.OnlineArtist;
import com.android.music.onlineserver.implementor.xiami.OnlineRelateWords;
import com.android.music.onlineserver.implementor.xiami.OnlineSong;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvanix.sdk.XiamiSDK;
import com.selvanix.sdk.utils.ImageUtil;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiaMiMusic implements OnlineMusicServer {
    private static final String TAG = "XiaMiMusic";
    /**
     * Credentials handed to XiamiSDK.init in the constructor; nothing else in the class reads
     * them.
     */
    private static final String KEY = "YOUR_XIAMI_APP_KEY";
    private static final String SECRET = "YOUR_XIAMI_APP_SECRET";

    /**
     * Operation names passed as the first argument of XiamiSDK.xiamiSDKRequest; the chosen string
     * decides which array under "data" the reply carries, such as songs, albums, artists, collects
     * or object_list.
     */
    public static final String SEARCH_SONGS = "search.songs";
    public static final String SEARCH_AUTO_TIPS = "search.auto-tips";
    /**
     * This value is the artist.albums operation, which getAlbumsByArtistId uses to page through
     * one artist's albums. Likewise GET_ARTISTS_DETAIL is the operation getRegionArtistList pages
     * through, and GET_ALBUM_SONGS_DETAIL is the one that lists an album's songs.
     */
    public static final String GET_ALBUM_DETAIL = "artist.albums";
    public static final String GET_ARTISTS_DETAIL = "artist.wordbook";
    public static final String GET_SONG_DETAIL = "song.detail";
    public static final String GET_ALBUM_SONGS_DETAIL = "album.detail";
    public static final String SEARCH_ALBUMS_DETAIL = "search.albums";
    public static final String SEARCH_ARTISTS_DETAIL = "search.artists";
    public static final String COLLECT_DETAIL = "collect.detail";
    public static final String COLLECT_RECOMMEND = "collect.recommend";

    /**
     * Shared by every parsing step: each method turns a JSON array or object back into text and
     * hands it to this instance together with a TypeToken or class.
     */
    private Gson mGson;

    /**
     * Initialises the SDK with the application instance and the credentials above. Requests go out
     * only from instance methods, so this setup runs before any of them.
     */
    public XiaMiMusic() {
        LogUtil.i(TAG, "XiaMiMusic");
        XiamiSDK.init(GnMusicApp.getInstance(), KEY, SECRET);
         mGson = new Gson();
    }

    /**
     * Accepts a reply only when its top-level "state" field reads as the string "0". A missing
     * field, any other value or an exception while reading it all yield false. Callers treat false
     * as a failed request and answer with null, -1, an empty item or, in the paging loop, a stop.
     */
    private boolean isResponseValid(final JSONObject obj) {
        try {
            if (obj.has("state")) {
                String status = obj.getString("state");
                if (status != null && status.equals("0")) {
                    return true;
                }
            }
        } catch (Throwable e) {
            LogUtil.i(TAG, "isResponseValid e=" + e.toString());
        }
        return false;

    }

    @Override
    public List<CollectDetailItem> getCollectRecommendItem(int page, int limit) {
        // Unlike most lookups here, this one does not consult AppConfig's network switch before
        // showing the traffic dialog and sending the request.
        OnlineUtil.popTrafficDialogIfShould();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("page", page);
        paramMap.put("limit", limit);
        List<CollectDetailItem> mCollectDetailItemList = null;
        try {
            String result = XiamiSDK.xiamiSDKRequest(COLLECT_RECOMMEND, paramMap);
            // A null reply or a rejected state yields null, while a valid reply with no collects
            // yields an empty list, so callers can tell a failure from an empty page.
            if (result == null) {
                return null;
            }
            JSONObject obj = new JSONObject(result);
            if (!isResponseValid(obj)) {
                return null;
            }
            JSONObject data = obj.getJSONObject("data");
            JSONArray jArry = data.getJSONArray("collects");
            // The raw collects array is stored as JSON text in MusicPreference before conversion.
            // Only a request with exactly page 1 and limit 3 refreshes that stored copy; page 1
            // with limit 10 leaves it untouched.
            if(page == 1  &&  limit ==3){
                MusicPreference.setCollectItem(GnMusicApp.getInstance(), jArry.toString());
            }
            // Gson maps the array into CollectRecommendItem objects, whose fields are then copied
            // one by one into CollectDetailItem; tag array, list id and song count pass through
            // unchanged.
            List<CollectRecommendItem> mCollectRecommendItemList = mGson.fromJson(jArry.toString(),
                    new TypeToken<List<CollectRecommendItem>>() {
                    }.getType());

            // The result list exists only from here on. An exception thrown earlier, such as a
            // missing data or collects key, returns null through the catch path, while one thrown
            // inside the loop returns the items converted so far.
            mCollectDetailItemList = new ArrayList<CollectDetailItem>();
            int collectItemSize = mCollectRecommendItemList.size();
            if (collectItemSize > 0) {

                for (int i = 0; i < collectItemSize; i++) {
                    CollectDetailItem mCollectDetailItem = new CollectDetailItem();
                    mCollectDetailItem.setCollectname(mCollectRecommendItemList.get(i).getCollectName());
                    mCollectDetailItem.setPlaycount(mCollectRecommendItemList.get(i).getPlayCount());
                    mCollectDetailItem.setTagArray(mCollectRecommendItemList.get(i).getTag_array());
                    mCollectDetailItem.setListid(mCollectRecommendItemList.get(i).getListId());
                    mCollectDetailItem.setDescription(mCollectRecommendItemList.get(i).getDescription());
                    mCollectDetailItem.setSongCount(mCollectRecommendItemList.get(i).getSongCount());
                    // The collect logo URL is rewritten by ImageUtil.transferImgUrl for size 300,
                    // the only size used for collects; songs, albums and artists here use 720 and
                    // 220.
                    String picpathx = ImageUtil.transferImgUrl(mCollectRecommendItemList.get(i).getCollectLogo(), 300);
                    mCollectDetailItem.setCollectlogo(picpathx);
                    mCollectDetailItemList.add(mCollectDetailItem);
                }

            }
            return mCollectDetailItemList;
        } catch (Throwable e) {
            LogUtil.i(TAG, "getCollectRecommendItem e=" + e.toString());
            e.printStackTrace();
        }
        return mCollectDetailItemList;
    }

    @Override
    public List<TrackInfoItem> getCollectSongListItem(int listid, boolean full_des) {
        OnlineUtil.popTrafficDialogIfShould();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("list_id", listid);
        // Loads the songs of one collect by list_id; full_des is passed through unchanged as a
        // request parameter.
        paramMap.put("full_des", full_des);
        List<TrackInfoItem> searchList = null;
        try {
            String result = XiamiSDK.xiamiSDKRequest(COLLECT_DETAIL, paramMap);
            if (result == null) {
                return null;
            }
            JSONObject obj = new JSONObject(result);
            if (!isResponseValid(obj)) {
                return null;
            }
            JSONObject data = obj.getJSONObject("data");
            JSONArray jArry = data.getJSONArray("songs");
            // Song entries are mapped into CollectDetailItem, the same class used for collect
            // summaries, and are read back through its song getters.
            List<CollectDetailItem> value = mGson.fromJson(jArry.toString(),
                    new TypeToken<List<CollectDetailItem>>() {
                    }.getType());

            // From here on, an exception returns the playable songs collected so far rather than
            // null.
            searchList = new ArrayList<TrackInfoItem>();
            int songsize = value.size();
            if (songsize > 0) {

                for (int i = 0; i < songsize; i++) {
                    // Gson delivers the permission object as a map. A song is kept when there is
                    // no permission map at all, and is dropped only when its available entry is
                    // false.
                    LinkedHashMap<String, Object> permissionMap = (LinkedHashMap<String, Object>) value.get(i).getPermission();
                    boolean can_be_played = true;
                    if(permissionMap != null) {
                        can_be_played =  (Boolean)permissionMap.get("available");
                    }
                    if (can_be_played) {
                        TrackInfoItem item = new TrackInfoItem();
                        item.setSongId(value.get(i).getSongId());
                        item.setTitle(value.get(i).getSongname());
                        item.setArtist(value.get(i).getArtistName());
                        // The song length reported by the service is stored in the item's size
                        // field.
                        item.setSize(value.get(i).getLength());

                        // The album title is set only for a non-blank name, so a name made of
                        // spaces leaves the item's album title at whatever TrackInfoItem starts
                        // with.
                        if (value.get(i).getAlbumName() != null && !value.get(i).getAlbumName().trim().equals("")) {
                            item.setAlbumTitle(value.get(i).getAlbumName());
                        }
                        // Every TrackInfoItem filled from a reply in this class gets source type
                        // "4".
                        item.setSongSourceType(String.valueOf(4));
                        searchList.add(item);
                    }

                }

            }

            return searchList;
        } catch (Throwable e) {
            LogUtil.i(TAG, "getTrackListFromSearch e=" + e.toString());
            e.printStackTrace();
        }
        return searchList;
    }

    @Override
    public List<TrackInfoItem> getTrackListFromSearch(int pageIndex, int pageSize, String search_key) {
        // Searches songs by keyword one page at a time. Returns null when the network switch is
        // off, the reply is null or the state check fails. Otherwise it returns only playable
        // songs, so the list can be shorter than pageSize.
        LogUtil.e(TAG, "getTrackListFromSearch query=" + search_key);
        if(!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        OnlineUtil.popTrafficDialogIfShould();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("key", search_key);
        paramMap.put("page", pageIndex);
        paramMap.put("limit", pageSize);
        List<TrackInfoItem> searchList = null;
        try {
            String result = XiamiSDK.xiamiSDKRequest(SEARCH_SONGS, paramMap);
            if (result == null) {
                return null;
            }
            JSONObject obj = new JSONObject(result);
            if (!isResponseValid(obj)) {
                return null;
            }
            JSONObject data = obj.getJSONObject("data");
            JSONArray jArry = data.getJSONArray("songs");
            // Search results use OnlineSong, whose artist text comes from getSingers rather than
            // from an artist-name field.
            List<OnlineSong> value = mGson.fromJson(jArry.toString(),
                    new TypeToken<List<OnlineSong>>() {
                    }.getType());

            searchList = new ArrayList<TrackInfoItem>();
            int songsize = value.size();
            if (songsize > 0) {

                for (int i = 0; i < songsize; i++) {
                    //这里需要过滤掉不能播放的歌曲
                    LinkedHashMap<String, Object> permissionMap = value.get(i).getPermission();
                    boolean can_be_played = true;
                    if(permissionMap != null) {
                        can_be_played =  (Boolean)permissionMap.get("available");
                    }
                    if (can_be_played) {

                        TrackInfoItem item = new TrackInfoItem();
                        item.setSongId(value.get(i).getSongId());
                        item.setTitle(value.get(i).getSongName());
                        item.setArtist(value.get(i).getSingers());
                        if (value.get(i).getAlbumName() != null && !value.get(i).getAlbumName().trim().equals("")) {
                            item.setAlbumTitle(value.get(i).getAlbumName());
                        }
                        item.setSongSourceType(String.valueOf(4));
                        searchList.add(item);
                    }
                }

            }
            return searchList;
        } catch (Throwable e) {
            LogUtil.i(TAG, "getTrackListFromSearch e=" + e.toString());
            e.printStackTrace();
        }
        return searchList;
    }

    @Override
    public TrackInfoItem getTrackInfoFromId(long songid) {
        LogUtil.i(TAG, "getTrackInfoFromId songId=" + songid);
        // The item is created before the network check, so outcomes differ. Network off or a
        // socket timeout gives null. A null or rejected reply gives an item with no fields set.
        // Any other exception gives whatever fields were filled before it.
        TrackInfoItem item = new TrackInfoItem();
        if(!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        OnlineUtil.popTrafficDialogIfShould();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("song_id", songid);
        String result;
        try {
            result = XiamiSDK.xiamiSDKRequest(GET_SONG_DETAIL, paramMap);
            if (result == null) {
                return item;
            }
            JSONObject obj = new JSONObject(result);
            if (!isResponseValid(obj)) {
                return item;
            }
            JSONObject searchValue = obj.getJSONObject("data");

            // The detail reply carries a single song object under data rather than an array, so
            // Gson maps it straight to OnlineSong.
            OnlineSong value = mGson.fromJson(searchValue.toString(),
                    OnlineSong.class);

            item.setSongId(value.getSongId());
            item.setTitle(value.getSongName());
            item.setArtist(value.getSingers());
            item.setArtistId(value.getArtistId());
            if (value.getAlbumName() != null && !value.getAlbumName().trim().equals("")) {
                item.setAlbumTitle(value.getAlbumName());
            }

            // With an album logo, two URLs are derived from it: 720 for the large cover and 220
            // for the small one. Without a logo, both stay unset.
            if (value.getAlbumLogo() != null) {
                String picpath = ImageUtil.transferImgUrl(value.getAlbumLogo(), 720);
                item.setAlbumPicPath(picpath);
                String picpath_small = ImageUtil.transferImgUrl(value.getAlbumLogo(), 220);
                item.setAlbumSmallPicPath(picpath_small);
            }

            item.setFileLink(value.getListenFile());
            item.setLrcLink(value.getLyric());
            // The file extension is cut out of the listen-file URL and stored only when non-null;
            // getXiaMiMusicExtention shows which URLs produce one.
            String extention = getXiaMiMusicExtention(value.getListenFile());
            LogUtil.i(TAG, "getTrackInfoFromId extention=" + extention);
            if (extention != null) {
                item.setExtension(extention);
            }
            item.setSongSourceType(String.valueOf(4));
        } catch (SocketTimeoutException e) {
            LogUtil.i(TAG, "getTrackListFromSearch e=" + e.toString());
            e.printStackTrace();
            return null;
        } catch (Throwable e1) {
            LogUtil.i(TAG, "getTrackListFromSearch e1=" + e1.toString());
            e1.printStackTrace();
        }
        return item;
    }

    @Override
    public List<String> getLrcFileList(String artist_name, String song_name) {
        // Finds lyric URLs for a song by searching title plus artist, then fetching the full
        // detail of each hit whose title is close.
        LogUtil.i(TAG, "getLrcFileList artist=" + artist_name + "   song=" + song_name);
        if(!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        OnlineUtil.popTrafficDialogIfShould();
        if (song_name == null) {
            return null;
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // The search key is the song name, a space and the artist name. Only the first five hits
        // are examined, so at most five detail requests follow.
        paramMap.put("key", song_name + " " + artist_name);
        paramMap.put("page", 1);
        paramMap.put("limit", 5);
        List<String> lrc_url_list = new ArrayList<String>();
        try {
            String result = XiamiSDK.xiamiSDKRequest(SEARCH_SONGS, paramMap);
            if (result == null) {
                return null;
            }
            JSONObject obj = new JSONObject(result);
            if (!isResponseValid(obj)) {
                return null;
            }
            JSONObject data = obj.getJSONObject("data");
            JSONArray jArry = data.getJSONArray("songs");
            List<OnlineSong> value = mGson.fromJson(jArry.toString(),
                    new TypeToken<List<OnlineSong>>() {
                    }.getType());

            if (value.size() > 0) {
                for (int i = 0; i < value.size(); i++) {
                    String local_song_name = value.get(i).getSongName();
                    // A hit matches when either title contains the other. For song_name "Hello",
                    // the hits "Hello (Live)" and "Hell" both match while "Goodbye" does not; the
                    // comparison is case-sensitive.
                    if (local_song_name != null && (local_song_name.contains(song_name) || song_name.contains(local_song_name))) {
                        // Each match costs a full getTrackInfoFromId request, which repeats the
                        // network check and the traffic dialog. A null item, an item without a
                        // lyric link or an empty link adds nothing.
                        TrackInfoItem itemx_detail = getTrackInfoFromId(value.get(i).getSongId());
                        if (itemx_detail != null && itemx_detail.getLrcLink() != null && !"".equals(itemx_detail.getLrcLink())) {
                            lrc_url_list.add(itemx_detail.getLrcLink());
                        }
                    }
                }
            }

        } catch (Throwable e) {
            LogUtil.i(TAG, "getTrackListFromSearch e=" + e.toString());
            e.printStackTrace();
        }
        // Null means the lookup could not run or was rejected. An empty list means the search ran
        // but found no lyric links. An exception mid-loop returns the links gathered before it.
        return lrc_url_list;
    }

    @Override
    public boolean downloadBigCoverPicUrlFromArtist(String artistname) {
        // Resolves the artist's picture URL and saves it to the singer-picture path CacheDirUtils
        // gives for that name, returning what OnlineUtil.downloadSingleFile reports. No URL means
        // false and no download.
        String artistImgUrl = getDownloadPicParhByArtist(artistname);
        if (artistImgUrl != null) {
            String filepath = CacheDirUtils.getSingerPicPath(artistname);
            return OnlineUtil.downloadSingleFile(artistImgUrl, filepath);
        }
        return false;
    }

    @Override
    public boolean downloadArtistPicToFilePath(String artistname, String filepath) {
        // Same flow as the method above but writes to the caller's path, and any exception is
        // logged and turned into false.
        try {
            String artistImgUrl = getDownloadPicParhByArtist(artistname);
            if (artistImgUrl != null) {
                return OnlineUtil.downloadSingleFile(artistImgUrl, filepath);
            }
        } catch (Throwable e) {
            LogUtil.i(TAG, "downloadArtistPicToFilePath e=" + e.toString());
        }
        return false;
    }

    @Override
    public long getArtistIdByArtistName(String artist_name) {
        
        // Returns the id of the first artist, among the top ten search hits, whose name equals
        // artist_name exactly, case included. Every other outcome is -1: network off, null name,
        // failed request or no exact match.
        if (!AppConfig.getInstance().isEnableNetwork()) {
            return -1;
        }
        OnlineUtil.popTrafficDialogIfShould();
        if (artist_name == null) {
            return -1;
        }
        
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("key", artist_name);
        paramMap.put("page", 1);
        paramMap.put("limit", 10);
        
        try {
            String result = XiamiSDK.xiamiSDKRequest(SEARCH_ARTISTS_DETAIL, paramMap);
            if (result == null) {
                return -1;
            }
            JSONObject obj = new JSONObject(result);
            if (!isResponseValid(obj)) {
                return -1;
            }
            JSONObject data = obj.getJSONObject("data");
            JSONArray jArry = data.getJSONArray("artists");
            // The artists array is read through OnlineSong, using only its artist-name and
            // artist-id getters.
            List<OnlineSong> value = mGson.fromJson(jArry.toString(),
                    new TypeToken<List<OnlineSong>>() {
                    }.getType());
            
            int valuesize = value.size();
            if (valuesize > 0) {
                for (int i = 0; i < value.size(); i++) {
                    String  local_artist_name = value.get(i).getArtistName();
                    if (local_artist_name != null && artist_name.equals(local_artist_name)) {
                        return value.get(i).getArtistId();
                    }
                }
            }
            return -1;    
        } catch (Throwable e) {
            LogUtil.i(TAG, "getTrackListFromSearch e=" + e.toString());
            e.printStackTrace();
        }
        return -1;
    }
    
    @Override
    public String getDownloadPicParhByArtist(String artist_name) {
        
        // Searches the top ten artists for artist_name and returns the 720-size picture URL of the
        // first matching artist that has a logo, or null.
        if (!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        OnlineUtil.popTrafficDialogIfShould();
        if (artist_name == null) {
            return null;
        }
        
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("key", artist_name);
        paramMap.put("page", 1);
        paramMap.put("limit", 10);
        
        try {
            String result = XiamiSDK.xiamiSDKRequest(SEARCH_ARTISTS_DETAIL, paramMap);
            if (result == null) {
                return null;
            }
            JSONObject obj = new JSONObject(result);
            if (!isResponseValid(obj)) {
                return null;
            }
            JSONObject data = obj.getJSONObject("data");
            JSONArray jArry = data.getJSONArray("artists");
            List<OnlineSong> value = mGson.fromJson(jArry.toString(),
                    new TypeToken<List<OnlineSong>>() {
                    }.getType());
            
            int valuesize = value.size();
            if (valuesize > 0) {
                for (int i = 0; i < value.size(); i++) {
                    String  local_artist_name = value.get(i).getArtistName();
                    // A name matches exactly or after lower-casing both sides, so "adele" finds
                    // "Adele" here although getArtistIdByArtistName would not. A matching artist
                    // without a logo is passed over and later hits are still tried.
                    if (local_artist_name != null && 
                                ((artist_name.equals(local_artist_name)  
                                      || (artist_name.toLowerCase().equals(local_artist_name.toLowerCase()))))){
                            if (value.get(i).getArtistLogo() != null) {
                                String picpath = ImageUtil.transferImgUrl(value.get(i).getArtistLogo(), 720);
                                return picpath;
                            }
                    }
                }
            }
            return null;    
        } catch (Throwable e) {
            LogUtil.i(TAG, "getTrackListFromSearch e=" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getBigCoverPicUrlFromSongId(long songid) {
       // Costs a full song-detail request just to read the 720-size album cover URL that request
       // sets; null when getTrackInfoFromId returns null.
       TrackInfoItem item = getTrackInfoFromId(songid);
       if(item == null) {
           return null;
       }
       return item.getAlbumPicPath();
    }

    @Override
    public List<TrackInfoItem> getAlbumsByArtistId(String artist_name, long id, int pageSize, int pageIndex) {
        // Pages through the albums of the artist with the given id, pageSize per request.
        LogUtil.i(TAG, "fetchAlbumsByArtistId artistId=" + id + "  pageIndex= " + pageIndex);
        if(!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        OnlineUtil.popTrafficDialogIfShould();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("artist_id", id);
        paramMap.put("page", pageIndex);
        paramMap.put("limit", pageSize);

        List<TrackInfoItem> searchList = null;
        try {
            String result = XiamiSDK.xiamiSDKRequest(GET_ALBUM_DETAIL, paramMap);
            if (result == null) {
                return null;
            }
            // The list is created before the state check, but a rejected reply still returns null.
            // Past the check, an exception while converting returns the albums converted so far.
            searchList = new ArrayList<TrackInfoItem>();
            JSONObject obj = new JSONObject(result);
            if (!isResponseValid(obj)) {
                return null;
            }
            JSONObject data = obj.getJSONObject("data");
            JSONArray jArry = data.getJSONArray("albums");
            List<OnlineAlbum> value = mGson.fromJson(jArry.toString(),
                    new TypeToken<List<OnlineAlbum>>() {
                    }.getType());
            int valuesize = value.size();
            if (valuesize > 0) {
                for (int i = 0; i < valuesize; i++) {
                    TrackInfoItem item = new TrackInfoItem();
                    item.setAlbumTitle(value.get(i).getAlbumName());
                    item.setAlbumId(value.get(i).getAlbumId());
                    item.setArtist(value.get(i).getArtistName());
                    // The publish time is stored as the decimal text of getGmtPublish, with no
                    // date formatting.
                    item.setAlbumPublishTime(String.valueOf(value.get(i).getGmtPublish()));
                    if (value.get(i).getAlbumLogo() != null){
                        String picpath = ImageUtil.transferImgUrl(value.get(i).getAlbumLogo(), 720);
                        item.setAlbumPicPath(picpath);
                        String picpath_small = ImageUtil.transferImgUrl(value.get(i).getAlbumLogo(), 220);
                        item.setAlbumSmallPicPath(picpath_small);
                    }
                    item.setSongSourceType(String.valueOf(4));
                    searchList.add(item);
                }
            }
            return searchList;
        } catch (Throwable e) {
            LogUtil.i(TAG, "getTrackListFromSearch e=" + e.toString());
            e.printStackTrace();
        }
        return searchList;
    }

    @Override
    public List<TrackInfoItem> getSonglistByAlbumId(long albumid) {
        // Lists an album's songs and drops those whose permission map marks them unavailable, in
        // the same way as the song search.
        LogUtil.e(TAG, "fetchSonglistByAlbumId albumid=" + albumid);
        if(!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        OnlineUtil.popTrafficDialogIfShould();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("album_id", albumid);

        List<TrackInfoItem> searchList = null;
        try {
            String result = XiamiSDK.xiamiSDKRequest(GET_ALBUM_SONGS_DETAIL, paramMap);
            if (result == null) {
                return null;
            }
            JSONObject obj = new JSONObject(result);
            if (!isResponseValid(obj)) {
                return null;
            }
            JSONObject data = obj.getJSONObject("data");
            JSONArray jArry = data.getJSONArray("songs");
            List<OnlineSong> value = mGson.fromJson(jArry.toString(),
                    new TypeToken<List<OnlineSong>>() {
                    }.getType());

            searchList = new ArrayList<TrackInfoItem>();
            int songsize = value.size();
            if (songsize > 0) {

                for (int i = 0; i < songsize; i++) {
                    //这里需要过滤掉不能播放的歌曲
                    LinkedHashMap<String, Object> permissionMap = value.get(i).getPermission();
                    boolean can_be_played = true;
                    if(permissionMap != null) {
                        can_be_played =  (Boolean)permissionMap.get("available");
                    }
                    if (can_be_played) {
                        
                        TrackInfoItem item = new TrackInfoItem();
                        item.setSongId(value.get(i).getSongId());
                        item.setTitle(value.get(i).getSongName());
                        item.setArtist(value.get(i).getSingers());
                        if (value.get(i).getAlbumName() != null && !value.get(i).getAlbumName().trim().equals("")) {
                            item.setAlbumTitle(value.get(i).getAlbumName());
                        }
                        item.setSongSourceType(String.valueOf(4));
                        searchList.add(item);
                    }
                }

            }
            return searchList;
        } catch (Throwable e) {
            LogUtil.i(TAG, "getTrackListFromSearch e=" + e.toString());
            e.printStackTrace();
        }
        return searchList;
    }
    
    /**
     * Maps a category and gender pair onto the type value sent by getRegionArtistList. INT, MAN,
     * KR and JP give english, chinese, korea and japanese, and Male, Female and Group add _M, _F
     * and _B, so ("KR", "Group") gives "korea_B". Matching is case-sensitive, and an unknown value
     * or a null argument gives null.
     */
    private String getArtistRegion(String type, String gender) {
        if(type == null || gender == null) {
            return null;
        }
        String region = null;
        if (type.equals("INT")) {
            if (gender.equals("Male")) {
                region = "english_M";
            } else if (gender.equals("Female")) {
                region = "english_F";
            } else if (gender.equals("Group")) {
                region = "english_B";
            }
        } else if (type.equals("MAN")) {
            if (gender.equals("Male")) {
                region = "chinese_M";
            } else if (gender.equals("Female")) {
                region = "chinese_F";
            } else if (gender.equals("Group")) {
                region = "chinese_B";
            }
        } else if (type.equals("KR")) {
            if (gender.equals("Male")) {
                region = "korea_M";
            } else if (gender.equals("Female")) {
                region = "korea_F";
            } else if (gender.equals("Group")) {
                region = "korea_B";
            }
        } else if (type.equals("JP")) {
            if (gender.equals("Male")) {
                region = "japanese_M";
            } else if (gender.equals("Female")) {
                region = "japanese_F";
            } else if (gender.equals("Group")) {
                region = "japanese_B";
            }
        }
        return region;
    }

    @Override
    public List<TrackInfoItem> getRegionArtistList(String type, String gender, int page, int pageSize) {
        // Collects artists of one region and gender, with their pictures, from either a single
        // page or many consecutive pages.
        LogUtil.i(TAG, "getRegionArtistList region=" + type + " gender=" + gender);
        if(!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        OnlineUtil.popTrafficDialogIfShould();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();

        String region = getArtistRegion(type, gender);
        paramMap.put("type", region);
        // Each request asks for 20 artists whatever pageSize is; pageSize only chooses between a
        // single page and the multi-page loop.
        paramMap.put("limit", 20);
        // a page size above 20 means: keep fetching pages until the list runs out
        int end = page;
        if(pageSize > 20) {
            // With pageSize above 20, the loop runs from page through page 200 at most. Starting
            // at page 1 this allows up to 200 requests and 4000 artists, and a start page above
            // 200 sends no request and returns an empty list.
            end = 200;
        }
        List<TrackInfoItem> searchList = new ArrayList<TrackInfoItem>();
        int pageIndex = page;
        try {
            for (; pageIndex <= end; pageIndex++) {
                // The same map is reused, so only the page entry changes between requests.
                paramMap.put("page", pageIndex);
                String result = XiamiSDK.xiamiSDKRequest(GET_ARTISTS_DETAIL, paramMap);
                // A null reply, a rejected state or an empty artists array ends the loop and keeps
                // what earlier pages produced. The method therefore returns a list, possibly
                // empty, unless the network switch is off.
                if (result == null) {
                    break;
                }
                JSONObject obj = new JSONObject(result);
                if (!isResponseValid(obj)) {
                    break;
                }
                JSONObject data = obj.getJSONObject("data");
                JSONArray jArry = data.getJSONArray("artists");
                List<OnlineArtist> value = mGson.fromJson(jArry.toString(),
                        new TypeToken<List<OnlineArtist>>() {
                        }.getType());

                if(value == null || value.size() <= 0) {
                    break;
                }
                int songsize = value.size();
                if (songsize > 0) {
                    for (int i = 0; i < songsize; i++) {
                        TrackInfoItem item = new TrackInfoItem();
                        item.setArtist(value.get(i).getArtistName());
                        item.setArtistId(value.get(i).getArtistId());
                        if (value.get(i).getArtistLogo() != null) {
                            String picpath = ImageUtil.transferImgUrl(value.get(i).getArtistLogo(), 720);
                            // Artist pictures go into the big and small picture fields, not into
                            // the album picture fields used by the album methods.
                            item.setBigPicPath(picpath);
                            String picpath_small = ImageUtil.transferImgUrl(value.get(i).getArtistLogo(), 220);
                            item.setSmallPicPath(picpath_small);
                        }
                        item.setSongSourceType(String.valueOf(4));
                        searchList.add(item);
                    }
                }

            }
        } catch (Throwable e) {
            LogUtil.i(TAG, "getTrackListFromSearch e=" + e.toString());
            e.printStackTrace();
        }
        LogUtil.i(TAG, "getRegionArtistList end");
        return searchList;
    }

    @Override
    public List<TrackInfoItem> getSingersList(String artist_key, int pageSize, int pageIndex) {
        // Searches artists by keyword and returns names and ids only, without pictures. Returns
        // null on network off, a null reply or a rejected state.
        LogUtil.e(TAG, "getSingerList key=" + artist_key);
        if(!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        OnlineUtil.popTrafficDialogIfShould();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("key", artist_key);
        paramMap.put("page", pageIndex);
        paramMap.put("limit", pageSize);
        List<TrackInfoItem> searchList = null;
        try {
            String result = XiamiSDK.xiamiSDKRequest(SEARCH_ARTISTS_DETAIL, paramMap);
            if (result == null) {
                return null;
            }
            searchList = new ArrayList<TrackInfoItem>();
            JSONObject obj = new JSONObject(result);
            if (!isResponseValid(obj)) {
                return null;
            }
            JSONObject data = obj.getJSONObject("data");
            JSONArray jArry = data.getJSONArray("artists");
            List<OnlineArtist> value = mGson.fromJson(jArry.toString(),
                    new TypeToken<List<OnlineArtist>>() {
                    }.getType());
            int songsize = value.size();
            if (songsize > 0) {
                for (int i = 0; i < value.size(); i++) {
                    TrackInfoItem item = new TrackInfoItem();
                    item.setArtist(value.get(i).getArtistName());
                    item.setArtistId(value.get(i).getArtistId());
                    item.setSongSourceType(String.valueOf(4));
                    searchList.add(item);
                }
            }
            return searchList;
        } catch (Throwable e) {
            LogUtil.i(TAG, "getTrackListFromSearch e=" + e.toString());
            e.printStackTrace();
        }
        return searchList;
    }

    @Override
    public List<TrackInfoItem> getAlbumsList(String album_key, int pageSize, int pageIndex) {
        // Searches albums by keyword and builds the same album items as getAlbumsByArtistId, with
        // 720 and 220 cover URLs when a logo is present.
        LogUtil.e(TAG, "getSingerList key=" + album_key);
        if(!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        OnlineUtil.popTrafficDialogIfShould();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("key", album_key);
        paramMap.put("page", pageIndex);
        paramMap.put("limit", pageSize);
        List<TrackInfoItem> searchList = null;
        try {
            String result = XiamiSDK.xiamiSDKRequest(SEARCH_ALBUMS_DETAIL, paramMap);
            if (result == null) {
                return null;
            }
            JSONObject obj = new JSONObject(result);
            if (!isResponseValid(obj)) {
                return null;
            }
            JSONObject data = obj.getJSONObject("data");
            JSONArray jArry = data.getJSONArray("albums");
            List<OnlineAlbum> value = mGson.fromJson(jArry.toString(),
                    new TypeToken<List<OnlineAlbum>>() {
                    }.getType());
            searchList = new ArrayList<TrackInfoItem>();
            int valuesize = value.size();
            if (valuesize > 0) {
                for (int i = 0; i < valuesize; i++) {
                    TrackInfoItem item = new TrackInfoItem();
                    item.setAlbumId(value.get(i).getAlbumId());
                    item.setAlbumTitle(value.get(i).getAlbumName());
                    item.setAlbumPublishTime(String.valueOf(value.get(i).getGmtPublish()));
                    item.setArtist(value.get(i).getArtistName());
                    if(value.get(i).getAlbumLogo() != null) {
                        String picpath = ImageUtil.transferImgUrl(value.get(i).getAlbumLogo(), 720);
                        item.setAlbumPicPath(picpath);
                        String picpath_small = ImageUtil.transferImgUrl(value.get(i).getAlbumLogo(), 220);
                        item.setAlbumSmallPicPath(picpath_small);
                    }
                    item.setSongSourceType(String.valueOf(4));
                    searchList.add(item);
                }
            }
            return searchList;
        } catch (Throwable e) {
            LogUtil.i(TAG, "getTrackListFromSearch e=" + e.toString());
            e.printStackTrace();
        }
        return searchList;
    }

    @Override
    public ArrayList<TrackInfoItem> getRelatedWords(String rel_keywords) {
        // Fetches search suggestions for a partial keyword; no page or limit is sent.
        LogUtil.e(TAG, "getRelatedWords key=" + rel_keywords);
        if(!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        OnlineUtil.popTrafficDialogIfShould();
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("key", rel_keywords);
        List<TrackInfoItem> searchList = null;
        try {
            String result = XiamiSDK.xiamiSDKRequest(SEARCH_AUTO_TIPS, paramMap);
            if (result == null) {
                return null;
            }
            JSONObject obj = new JSONObject(result);
            if (!isResponseValid(obj)) {
                return null;
            }
            JSONObject data = obj.getJSONObject("data");
            JSONArray jArry = data.getJSONArray("object_list");
            List<OnlineRelateWords> value = mGson.fromJson(jArry.toString(),
                    new TypeToken<List<OnlineRelateWords>>() {
                    }.getType());
            searchList = new ArrayList<TrackInfoItem>();
            int songsize = value.size();
            if (songsize > 0) {
                for (int i = 0; i < songsize; i++) {
                    TrackInfoItem item = new TrackInfoItem();
                    // Suggestion items reuse TrackInfoItem fields: the suggestion's type goes into
                    // the artist field and the tip text into the title.
                    item.setArtist(value.get(i).getType());
                    item.setTitle(value.get(i).getTip());
                    item.setSongSourceType(String.valueOf(4));
                    searchList.add(item);
                }
            }
            // The cast holds because searchList is always created as an ArrayList. In the catch
            // path it is null when the exception happened before the list was created.
            return (ArrayList<TrackInfoItem>) searchList;
        } catch (Throwable e) {
            LogUtil.i(TAG, "getRelatedWords e=" + e.toString());
            e.printStackTrace();
        }
        return (ArrayList<TrackInfoItem>) searchList;
    }

    /**
     * Takes the text between the last dot and the last question mark of a URL, so
     * ".../a.mp3?auth=x" gives "mp3". Null results from a null path, a URL without a question
     * mark, a last dot placed after the question mark as in "a.mp3?v=1.2", or nothing between the
     * two as in "a.?x".
     */
    private static String getXiaMiMusicExtention(String path) {
        String retString = null;
        if(path == null) {
            return retString;
        }
        int dotPos = path.lastIndexOf(".");
        int quePos = path.lastIndexOf("?");
        if ((dotPos + 1) < quePos && quePos < path.length()) {
            retString = path.substring((dotPos + 1), quePos);
        }
        return retString;
    }

    @Override
    public List<TrackInfoItem> getHotArtistsByRegion(String region, int beginNum,
                                                      int count) {
        return null;
    }
}
