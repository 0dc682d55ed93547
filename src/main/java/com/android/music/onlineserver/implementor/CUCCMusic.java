/*
 * Implements the online music server interface against a remote HTTP JSON API. Each query builds
 * its own parameter map and merges it with a signed set of common parameters from prepareParamMap.
 * It sends the result as a GET through getResultFromUrl or getResultFromUrlEx and parses the JSON
 * reply into TrackInfoItem or SubedProductItem objects. Network and JSON failures are printed and
 * become null, a partial list or -1, so callers must check for each. Static helpers chain
 * requests: getUserPhoneNumber first fetches a unikey, and activateCUCC and
 * getCUCCNoCostPhoneNumber build on the number it returns, while enableProxy and disableProxy
 * change process-wide JVM proxy state.
 */
package com.android.music.onlineserver.implementor;

import android.content.Context;

import com.android.music.CollectDetailItem;
import com.android.music.onlineserver.ProductItem;
import com.android.music.onlineserver.SubedProductItem;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;

import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CUCCMusic implements OnlineMusicServer {
    private static String TAG = "CUCCMusic";

    private static final String CALLBACK_HOST = "http://www.callback.example";
    private static final String CALLBACK_SCHEME = "openplatform";

    private static final String GENUNIKEY_URL = "http://api.10155.com/v1/uerNetInfo/genUnikey";
    private static final String QRYUSERMOBILE_URL = "http://api.10155.com/v1/uerNetInfo/qryUserMobile";
    private static final String QRYTONEID_URL = "http://api.10155.com/v1/songLibrary/qryToneId";
    private static final String SEARCH_URL = "http://api.10155.com/v1/search";
    private static final String SONGORDER_URL = "http://api.10155.com/v1/songOrder/qryTrialAddr";
    private static final String FREE_DOWNLOAD_URL = "http://api.10155.com/v1/songOrder/qryFreeNetFeeDLAddr";
    private static final String FREE_LISTEN_URL = "http://api.10155.com/v1/songOrder/qryFreeNetFeeTrialAddr";
    private static final String QRYSONGINFO_URL = "http://api.10155.com/v1/songLibrary/qrySongs";
    private static final String QRYAVAPRODUCTS_URL = "http://api.10155.com/v1/product/qryAvaProducts";
    private static final String QRYSUBEDPRODUCTS_URL = "http://api.10155.com/v1/product/qrySubedProductsNoToken";
    private static final String SENDVERIFYCODE_URL = "http://api.10155.com/v1/verifyCode/sendVerifyCode";
    private static final String SUB_PRODUCT_WITH_VCODE_URL = "http://api.10155.com/v1/product/subProductWithVCode";
    private static final String QRYBOARD_URL = "http://api.10155.com/v1/board/qryBoardContent";

    private static final String ACTIVATE_URL = "http://api.10155.com/v1/clientActive/active";

    /**
     * Names of the common parameters that prepareParamMap adds to every request, plus two names
     * kept for the same API.
     */
    private static final String APP_KEY = "appkey";
    private static final String TIME_STAMP = "timestamp";
    private static final String DIGEST = "digest";
    private static final String FORMAT = "format";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String BITRATE = "bitrate";

    /**
     * Keys read from each entry of the songFiles array in the trial address reply; only the entry
     * whose format is mp3 is used.
     */
    private static final String LYRICURL = "lyricUrl";
    private static final String DURATION = "duration";
    private static final String SIZE = "size";
    private static final String URL = "url";
    private static final String SONGNAME = "songname";
    private static final String SINGERNAME = "singername";
    private static final String ALBUMNAME = "albumname";

    /**
     * Keys of the search and song replies; song search results use lower-case songname and
     * singername, while getSongDetails reads camel-cased keys instead.
     */
    private static final String SINGERPICPATH = "singerpicpath";
    private static final String SINGERRESULTS = "singerResults";
    private static final String SONGFILES = "songFiles";
    private static final String SONGS = "songs";
    private static final String SONGRESULTS = "songResults";
    private static final String SONGID = "songid";

    /**
     * Sent as the appkey of every request and used as the digest key; enableProxy also answers
     * proxy credential requests with this pair.
     */
    private static final String CUCC_APPID = "YOUR_CUCC_APP_ID";
    private static final String CUCC_APPSECRET = "YOUR_CUCC_APP_SECRET";

    /**
     * A subscribed product with exactly this id makes getCUCCNoCostPhoneNumber return the user's
     * number instead of null.
     */
    public static final String CUCC_FLOW_PRODUCT_ID = "0000000682";
    /**
     * Sentinel compared with the stored preference in isTrafficPkgOrderByPref; a stored value
     * equal to it counts as no order.
     */
    public static final String NO_ORDER_NUMBER = "1111111111111";

    @Override
    public List<TrackInfoItem> getTrackListFromSearch(int page, int pageSize, String query) {
        LogUtil.e(TAG, "getTrackListFromSearch");
        // Search type "1" asks for songs; search parses it back to the int 1 to pick the song
        // branch of getItemFromJsonString.
        return search("1", page, pageSize, query);
    }

    /**
     * Runs one search request and parses the reply. It returns null only when no response arrived;
     * a reply that fails to parse still yields a list, possibly empty.
     */
    private List<TrackInfoItem> search(String searchType, int page, int pageSize, String keyword) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("showNum", String.valueOf(pageSize));
        param.put("pageNo", String.valueOf(page));
        param.put("searchType", searchType);
        param.put("keywords", keyword);
        // The digest is computed from the caller's parameters before they are merged, then putAll
        // copies them into the signed map so the URL carries both sets.
        Map<String, String> mustParams = prepareParamMap(param);
        mustParams.putAll(param);
        String result = getResultFromUrl(SEARCH_URL, mustParams);
        if (result == null) {
            return null;
        }
        // Any search type other than 1 or 2 falls through the switch and returns an empty list.
        return getItemFromJsonString(result, keyword, Integer.parseInt(searchType));
    }

    /**
     * Turns a search reply into items. For songs, every entry becomes an item; for singers, at
     * most one item is returned, carrying only the picture path of the first exact name match.
     */
    private List<TrackInfoItem> getItemFromJsonString(String JsonString, String keyword, int searchType) {
        List<TrackInfoItem> list = new ArrayList<TrackInfoItem>();
        JSONObject jsonObject;
        switch (searchType) {
            case 1:
                try {
                    jsonObject = new JSONObject(JsonString);
                    // getJSONArray throws when the key is missing; the catch below keeps whatever
                    // items were added before the failure, so a bad entry at index 3 returns the
                    // first three.
                    JSONArray jsonArray = jsonObject.getJSONArray(SONGRESULTS);
                    int size = jsonArray.length();

                    for (int i = 0; i < size; i++) {
                        jsonObject = jsonArray.getJSONObject(i);

                        TrackInfoItem item = new TrackInfoItem();
                        item.setSongId(jsonObject.getInt(SONGID));
                        item.setTitle(jsonObject.getString(SONGNAME));
                        item.setArtist(jsonObject.getString(SINGERNAME));
                        // song source type of this server
                        item.setSongSourceType(Integer.toString(3));
                        // The album title is set only when the key exists and its text is neither
                        // empty nor the literal "null", so items without an album keep their
                        // default title.
                        if (jsonObject.has(ALBUMNAME) && !"".equals(jsonObject.getString(ALBUMNAME)) && !"null".equals(jsonObject.getString(ALBUMNAME))) {
                            item.setAlbumTitle(jsonObject.getString(ALBUMNAME));
                        }

                        list.add(item);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    jsonObject = new JSONObject(JsonString);
                    JSONArray jsonArray = jsonObject.getJSONArray(SINGERRESULTS);
                    int size = jsonArray.length();

                    for (int i = 0; i < size; i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        if (keyword != null) {
                            // Matching is exact and case-sensitive; the break stops at the first
                            // matching singer, so "Adele" does not match "adele" and later
                            // duplicates are ignored.
                            if (keyword.equals(jsonObject.getString(SINGERNAME))) {

                                TrackInfoItem item = new TrackInfoItem();
                                item.setBigPicPath(jsonObject.getString(SINGERPICPATH));
                                list.add(item);
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        return list;
    }

    @Override
    public TrackInfoItem getTrackInfoFromId(long songId) {
        TrackInfoItem trackInfoItem = getSongInfo(String.valueOf(songId), false);
        TrackInfoItem detailItem = getSongDetails(String.valueOf(songId));
        try {
            trackInfoItem.setTitle(detailItem.getTitle());
            trackInfoItem.setArtist(detailItem.getArtist());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trackInfoItem;
    }

    public List<String> getPartUrl() {
        return null;
    }

    @Override
    public List<String> getLrcFileList(String artist, String song) {
        List<String> res = new ArrayList<String>();
        List<TrackInfoItem> tmpItems = search("1", 0, 30, song);
        if (tmpItems == null)
            return res;
        TrackInfoItem infoItem;
        for (int j = 0; j < tmpItems.size(); j++) {
            TrackInfoItem item = tmpItems.get(j);
            if (song != null && song.contains(item.getTitle())) {
                infoItem = getTrackInfoFromId(item.getSongId());
                if (infoItem != null && infoItem.getLrcLink() != null) {
                    res.add(infoItem.getLrcLink());
                }
            }
        }
        return res;
    }

    public List<ProductItem> getAvaProducts(String callNumber) {

        Map<String, String> mustParams = prepareParamMap(null);
        String result = getResultFromUrl(QRYAVAPRODUCTS_URL, mustParams);
        if (result == null) {
            return null;
        }

        return null;

    }

    /**
     * Uses the Ex transport variant. Every listed field is required; a missing field stops parsing
     * and the items read so far are returned. Null means the request itself failed.
     */
    public List<SubedProductItem> qrySubedProducts(String callNumber) {

        Map<String, String> param = new HashMap<String, String>();
        param.put("callNumber", callNumber);
        Map<String, String> mustParams = prepareParamMap(param);
        mustParams.putAll(param);
        String result = getResultFromUrlEx(QRYSUBEDPRODUCTS_URL, mustParams);
        if (result == null) {
            return null;
        }

        List<SubedProductItem> list = new ArrayList<SubedProductItem>();
        try {
            JSONObject jo = new JSONObject(result);
            JSONArray ja = jo.getJSONArray("subedProducts");
            for(int i=0; i<ja.length(); i++) {
                SubedProductItem item = new SubedProductItem();
                item.setProductId(ja.getJSONObject(i).getString("productId"));
                item.setProductName(ja.getJSONObject(i).getString("productName"));
                item.setProductType(ja.getJSONObject(i).getString("productType"));
                item.setPriceUnit(ja.getJSONObject(i).getString("priceUnit"));
                item.setPrice(ja.getJSONObject(i).getString("price"));
                item.setStatus(ja.getJSONObject(i).getString("status"));
                item.setUnSubscribeable(ja.getJSONObject(i).getBoolean("unSubscribeable"));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the server's returnCode, or -1 when no response arrived. JSON errors are not caught
     * here and reach the caller as exceptions.
     */
    public int sendVerifyCode(String callNumber, String verifyType, String verifyParam) throws Exception {
        Map<String, String> param = new HashMap<String, String>();
        param.put("callNumber", callNumber);
        param.put("verifyType", verifyType);
        param.put("verifyParam", verifyParam);
        Map<String, String> mustParams = prepareParamMap(param);
        mustParams.putAll(param);
        String result = getResultFromUrl(SENDVERIFYCODE_URL, mustParams);
        if (result == null) {
            return -1;
        }
        JSONObject jo = new JSONObject(result);
        int returnCode = jo.getInt("returnCode");

        return returnCode;
    }

    /**
     * Subscribes the number to a product using a verification code, with the same result rules as
     * sendVerifyCode: server returnCode, -1 on no response, exceptions on malformed JSON.
     */
    public int orderFlow(String verifyCode, String callNumber, String productId) throws Exception {

        Map<String, String> param = new HashMap<String, String>();
        param.put("callNumber", callNumber);
        param.put("productId", productId);
        param.put("verifyCode", verifyCode);
        Map<String, String> mustParams = prepareParamMap(param);
        mustParams.putAll(param);
        String result = getResultFromUrl(SUB_PRODUCT_WITH_VCODE_URL, mustParams);
        if (result == null) {
            return -1;
        }
        JSONObject jo = new JSONObject(result);
        int returnCode = jo.getInt("returnCode");
        return returnCode;
    }

    @Override
    public String getDownloadPicParhByArtist(String artist){
        List<TrackInfoItem> list = search("2", 0, 10, artist);
        if(list == null || list.size() == 0){
            return null;
        }else {
            String picPath = list.get(0).getBigPicPath();
            if (picPath == null)
                return null;
            return picPath;
        }
    }

    /**
     * The operations from here to getRelatedWords return fixed values from this server: null, or 0
     * for the artist id.
     */
    @Override
    public String getBigCoverPicUrlFromSongId(long songId) {
        return null;
    }
  
    @Override
    public long getArtistIdByArtistName(String artist) {
        return 0;
    }
    
    @Override
    public List<TrackInfoItem> getAlbumsByArtistId(String artist, long artistId, int pageSize, int pageIndex){
        return null;
    }
    
    @Override
    public List<TrackInfoItem> getSonglistByAlbumId(long albumid){
        return null;
    }
    
    @Override
    public List<TrackInfoItem> getRegionArtistList(String region, String gender, int page, int pageSize){
        return null;
    }

    @Override
    public List<TrackInfoItem> getSingersList(String key, int pageSize, int pageIndex){
        return null;
    }

    @Override
    public List<TrackInfoItem> getAlbumsList(String key, int pageSize, int pageIndex){
        return null;
    }

    @Override
    public List<TrackInfoItem> getHotArtistsByRegion(String region, int beginNum, int count){
        return null;
    }

    @Override
    public List<CollectDetailItem> getCollectRecommendItem(int page, int limit) {
		return null;
	}

    @Override
    public List<TrackInfoItem> getCollectSongListItem(int collectID,
            boolean isHotSong) {
        return null;
    }

    @Override
    public ArrayList<TrackInfoItem> getRelatedWords(String relatedString) {
        return null;
    }

    /**
     * Requests the trial address and fills playback fields from the first songFiles entry whose
     * format is mp3. With no mp3 entry the item holds only its song id. The id must fit in an int
     * because it is parsed with Integer.parseInt.
     */
    private TrackInfoItem getSongInfo(String songId, boolean isDownload) {
        Map<String, String> par = new HashMap<String, String>();
        par.put("songId", String.valueOf(songId));

        Map<String, String> mustParamss = prepareParamMap(par);
        mustParamss.putAll(par);
        String result = getResultFromUrl(SONGORDER_URL, mustParamss);
        if(result == null){
            return null;
        }

        TrackInfoItem item = new TrackInfoItem();
        item.setSongId(Integer.parseInt(songId));

        JSONArray jsonArray;
        JSONObject urlObject = null;
        try {
            jsonArray = new JSONObject(result).getJSONArray(SONGFILES);
            for(int i=0; i<jsonArray.length(); i++) {
                urlObject = jsonArray.getJSONObject(i);
                if("mp3".equals(urlObject.getString(FORMAT))){
                    item.setLrcLink(urlObject.getString(LYRICURL));
                    item.setDuration(urlObject.getInt(DURATION));
                    item.setFileLink(urlObject.getString(URL));
                    item.setSize(urlObject.getLong(SIZE));
                    item.setExtension(urlObject.getString(FORMAT));
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;


    }

    /**
     * Reads title and artist from the first element of the songs array only. A missing array or
     * empty array is caught, leaving an item that holds just the song id.
     */
    public TrackInfoItem getSongDetails(String songId) {

        Map<String, String> par = new HashMap<String, String>();
        par.put("songId", String.valueOf(songId));

        Map<String, String> mustParamss = prepareParamMap(par);
        mustParamss.putAll(par);
        String result = getResultFromUrl(QRYSONGINFO_URL, mustParamss);
        if (result == null) {
            return null;
        }

        TrackInfoItem item = new TrackInfoItem();
        item.setSongId(Integer.parseInt(songId));

        JSONObject songObject;
        JSONArray songarray;
        try {
            songarray = new JSONObject(result).getJSONArray(SONGS);
            songObject = songarray.getJSONObject(0);
            item.setTitle(songObject.getString("songName"));
            item.setArtist(songObject.getString("singerName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Returns null both when the request fails and when the reply has no unikey field; a JSON
     * error also ends with null.
     */
    private static String genUnikey() {
        String unikey = null;
        Map<String, String> mustParams = prepareParamMap(null);
        String result = getResultFromUrl(GENUNIKEY_URL, mustParams);
        if (result == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("unikey")) {
                unikey = object.getString("unikey");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return unikey;
    }

    /**
     * Needs two requests in order: genUnikey first, then the mobile query signed with that unikey
     * through the Ex transport. Null when either step yields nothing.
     */
    private static String getUserPhoneNumber() {

        String number = null;
        Map<String, String> param = new HashMap<String, String>();
        String unikey = genUnikey();
        param.put("unikey", unikey);
        Map<String, String> mustParams = prepareParamMap(param);
        mustParams.putAll(param);

        String result = getResultFromUrlEx(QRYUSERMOBILE_URL, mustParams);
        if (result == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("mobile")) {
                number = object.getString("mobile");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Returns the toneId of a song, or null when the request fails or the reply lacks that field.
     */
    public static String getRingIdFromSongId(int songId) {
        String ringId = null;
        Map<String, String> param = new HashMap<String, String>();
        param.put("songId", String.valueOf(songId));
        Map<String, String> mustParams = prepareParamMap(param);
        mustParams.putAll(param);
        String result = getResultFromUrl(QRYTONEID_URL, mustParams);
        if (result == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("toneId")) {
                ringId = object.getString("toneId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ringId;
    }

    /**
     * Chains three requests: unikey, phone number, subscribed products. It returns the number only
     * when one subscribed product id equals CUCC_FLOW_PRODUCT_ID, otherwise null.
     */
    public String getCUCCNoCostPhoneNumber() {

        String number = getUserPhoneNumber();
        if (number == null)
            return null;
        List<SubedProductItem> list = null;
        try {
            list = qrySubedProducts(number);
        } catch (Exception e) {
            LogUtil.e(TAG, "getCUCCNoCostPhoneNumber e=" + e.toString());
        }
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            if (CUCC_FLOW_PRODUCT_ID.equals(list.get(i).getProductId())) {
                return number;
            }
        }
        return null;
    }

    /**
     *
     * 设置网络代理
     */
    public static void enableProxy() {
        // 设置默认代理地址和端口
        LogUtil.i(TAG, "enableProxy ");
        // These are JVM-wide system properties, so every later plain HTTP connection in the
        // process is routed through the proxy, not only requests made by this class.
        System.getProperties().put("http.proxySet", "true");
        System.getProperties().put("http.proxyHost", "proxy.music-api.example");
        System.getProperties().put("http.proxyPort", "8080");

        // 设置验证代理回调函数
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(CUCC_APPID,
                        CUCC_APPSECRET.toCharArray());
            }
        });
    }

    /**
     * 清除网络代理
     */
    public static void disableProxy() {
        // Only the proxy properties are cleared; the Authenticator set by enableProxy stays
        // installed until something else replaces it.
        LogUtil.i(TAG, "disableProxy ");
        System.setProperty("http.proxySet", "false");
        System.getProperties().remove("http.proxyHost");
        System.getProperties().remove("http.proxyPort");
    }

    @Override
    public boolean downloadBigCoverPicUrlFromArtist(String artist) {
        String singerPicPath = getDownloadPicParhByArtist(artist);
        if (singerPicPath == null)
            return false;
        if (singerPicPath.contains("203.0.113.10")) {
            singerPicPath = singerPicPath.replace("203.0.113.10", "203.0.113.11");
        }
        String fullpath = CacheDirUtils.getSingerPicPath(artist);
        boolean sinPicSuc = OnlineUtil.downloadSingleFile(singerPicPath, fullpath);
        return sinPicSuc;
    }

    /**
     * Builds a fresh map with appkey, a new timestamp per call and a digest over the caller's
     * parameters, the common map and the secret. The param may be null, as genUnikey and
     * getAvaProducts pass. If encoding fails the map is returned without the digest entry.
     */
    private static Map<String, String> prepareParamMap(Map<String, String> param) {
        Map<String, String> mustParams = new HashMap<String, String>();
        mustParams.put(APP_KEY, CUCC_APPID);
        mustParams.put(TIME_STAMP, OnlineUtil.getTimeStamp());
        try {
            mustParams.put(DIGEST, OnlineUtil.getDigest(param, mustParams,
                    CUCC_APPSECRET));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return mustParams;
    }

    /**
     * Any exception during URL building or the request is printed and turned into null, which
     * every caller treats as no response.
     */
    private static String getResultFromUrl(String url, Map<String, String> param) {
        String result = null;
        try {
            result = OnlineUtil.getResponseStringByHttpsURLConnection(
                    OnlineUtil.createUrl(url, param), "GET");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as getResultFromUrl but goes through the Ex variant of the OnlineUtil request method;
     * used for the subscribed products and mobile number queries.
     */
    private static String getResultFromUrlEx(String url, Map<String, String> param) {
        String result = null;
        try {
            result = OnlineUtil.getResponseStringByHttpsURLConnectionEx(
                    OnlineUtil.createUrl(url, param), "GET");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Registers the device by sending its device id, subscriber id and the number from
     * getUserPhoneNumber. Any of these may be null and is still put into the map. It succeeds only
     * when the reply's returnCode text is exactly "000000"; a missing reply or malformed JSON
     * leaves returnCode empty and yields false.
     */
    public static boolean activateCUCC(Context context) {

        DeviceUtil deviceUtil = new DeviceUtil(context);

        Map<String, String> param = new HashMap<String, String>();
        String imei = deviceUtil.getDeviceId();
        String callNumber =  getUserPhoneNumber();
        String imsi = deviceUtil.getSubscriberId();
        // Logs only whether each identifier was obtained, as booleans, not the values themselves.
        LogUtil.i("lll", "activateCUCC imei=" + (imei != null) + ", callNumber=" + (callNumber != null) + ", imsi=" + (imsi != null));
        param.put("imei", imei);
        param.put("callNumber", callNumber);
        param.put("imsi", imsi);
        Map<String, String> mustParams = prepareParamMap(param);
        mustParams.putAll(param);

        String result = getResultFromUrl(ACTIVATE_URL, mustParams);

        String returnCode = "";

        try {
            LogUtil.i("lll", result);
            JSONObject obj = new JSONObject(result);
            if(obj.has("returnCode")){
                returnCode = obj.getString("returnCode");
            }
        }catch (Exception e) {
            LogUtil.e(TAG, "activateCUCC "+e.toString());
        }
        if(returnCode.equals("000000"))
            return true;
        return false;
    }

    @Override
    public boolean downloadArtistPicToFilePath(String artist, String path) {
        try {
            String url = getArtistPicUrl(artist);
            return OnlineUtil.downloadSingleFile(url, path);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Applies the same host rewrite as downloadBigCoverPicUrlFromArtist. When no picture is found
     * the contains call throws, and downloadArtistPicToFilePath turns that into false.
     */
    private String getArtistPicUrl(String artist) {
        String singerPicPath = getDownloadPicParhByArtist(artist);
        if (singerPicPath.contains("203.0.113.10")) {
            singerPicPath = singerPicPath.replace("203.0.113.10", "203.0.113.11");
        }
        return singerPicPath;
    }

    /**
     * Decides from the stored number alone, without a network request: true when it is neither
     * empty nor NO_ORDER_NUMBER.
     */
    public static boolean isTrafficPkgOrderByPref(Context context){
        boolean res = false;
        String number = MusicPreference.getCUCCNoCostNumber(context);
        LogUtil.i(TAG, "isTrafficPkgOrderByPref number="+number);
        if (!number.equals("") && !number.equals(CUCCMusic.NO_ORDER_NUMBER)) {
            res = true;
        }
        return res;
    }

}
