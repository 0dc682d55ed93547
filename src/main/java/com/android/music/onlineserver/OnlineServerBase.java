/*
 * Serves the music app's online requests, which fall into two groups. Song lookups, keyword search
 * pages, banner lists and product lists go to server objects from RealServerFactory. Their results
 * are kept in static in-memory tables, so every instance shares them, and the search table is
 * reset whenever the keyword differs from the last one seen. Ring-tone calls build a URL from the
 * given base plus a fixed path, send a GET query or a POST body through OnlineUtil or
 * CmccRequestCore, and turn the JSON or XML reply into ResponseInfo or UnicomRingJSONResponse.
 * Parse failures are swallowed and mostly yield null.
 */
package com.android.music.onlineserver;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.android.music.onlineserver.implementor.CUCCMusic;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.ringtone.CmccRequestCore;
import com.android.music.unicom.ResponseInfo;
import com.android.music.unicom.RingJSONResponse;
import com.android.music.unicom.UnicomRingJSONResponse;
import com.android.music.utils.LogUtil;
import com.android.music.utils.NetworkInfoListener;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.OnlineUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * The static tables are shared by every instance, while mCurrentSearch belongs to one instance;
 * OnlineServerBaseFactory hands out a single instance, so in practice both act as one shared
 * state.
 */
public class OnlineServerBase implements OnlineServer {

    private static final String mTAG = "OnlineServerBase";

    /** 歌曲缓存m条数据 */
    private static final int ITEM_CACHE_SIZE = 100;

    /** 歌曲列表缓存n条数据 */
    private static final int LIST_CACHE_SIZE = 10;

    /** 首页推荐歌曲列表缓存 */
    private static Hashtable<String, List<TrackInfoItem>> sBannerSongListCache =
            new Hashtable<String, List<TrackInfoItem>>();

    /** 当前搜索关键字, 关键字变化时清空搜索缓存 */
    private String mCurrentSearch = "";

    /** 歌曲缓存 */
    private static Hashtable<Long, TrackInfoItem> sTrackInfoItemCache =
            new Hashtable<Long, TrackInfoItem>();

    /** 搜索歌曲列表缓存 */
    private static Hashtable<Integer, List<TrackInfoItem>> sSearchListCache =
            new Hashtable<Integer, List<TrackInfoItem>>();

    /** 搜索歌曲缓存换入换出的辅队列, 先进先出，用于淘汰最早加入的缓存 */
    private static LinkedList<Integer> sSearchHistory = new LinkedList<Integer>();

    /** 歌曲缓存换入换出的辅队列, 先进先出，用于淘汰最早加入的缓存 */
    private static LinkedList<Long> sTrackInfoItemHistory = new LinkedList<Long>();

    /** 可用产品列表缓存 */
    private static Hashtable<String, List<ProductItem>> sProductListCache =
            new Hashtable<String, List<ProductItem>>();

    /**
     * Fixed key for sProductListCache, so that table holds at most one list.
     */
    private static final String PRODUCT = "product";

    /**
     * Protected, so OnlineServerBaseFactory in this package creates the shared instance.
     */
    protected OnlineServerBase() {
    }

    /**
     * Percent-encodes a query value as UTF-8. String.valueOf turns null into the text "null", so a
     * null phone number is sent as that word. If UTF-8 were unsupported, the raw text would go out
     * unencoded.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    @Override
    public TrackInfoItem getTrackInfoFromId(Context context, long songId,
            NetworkInfoListener nil) {

        // The network check runs before the cache lookup, so an offline caller gets null even for
        // a song that is already cached.
        if (!NetworkUtil.isNetworkConnected(context)) {
            LogUtil.i(mTAG, "getTrackInfoFromId has no network");
            return null;
        }
        TrackInfoItem trackInfo = sTrackInfoItemCache.get(songId);
        try {
            if (trackInfo != null) {
                LogUtil.d(mTAG, "getTrackInfoFromId return from cache songId =" + songId);
            } else {
                // The server object is fetched from RealServerFactory on each miss rather than
                // kept in a field.
                OnlineMusicServer server = RealServerFactory.getOnlineMusicServer();
                trackInfo = server.getTrackInfoFromId(songId);
                if (trackInfo != null) {
                    // History is appended before the size check. So the 101st distinct song makes
                    // the size 101, and poll removes the oldest id and its cache entry, leaving
                    // 100. A null result is never stored, so that song is asked for again next
                    // time.
                    sTrackInfoItemHistory.add(songId);
                    if (sTrackInfoItemHistory.size() > ITEM_CACHE_SIZE) {
                        Long key = sTrackInfoItemHistory.poll();
                        sTrackInfoItemCache.remove(key);
                    }
                    sTrackInfoItemCache.put(songId, trackInfo);
                }
            }
        } catch (Exception e) {
            // When the server call throws, trackInfo is still null from the cache miss, so the
            // caller gets null after the trace is printed.
            e.printStackTrace();
        }
        return trackInfo;

    }

    @Override
    public List<TrackInfoItem> getTrackListFromSearch(Context context, int pageNumber,
            int pageSize, String keywords, NetworkInfoListener nil) {

        // Normalising null keeps mCurrentSearch non-null, because the else-if below calls equals
        // on it.
        if (keywords == null) {
            keywords = "";
        }

        // Each call takes the server object from RealServerFactory again.
        OnlineMusicServer mServer = RealServerFactory.getOnlineMusicServer();
        List<TrackInfoItem> list;

        // The empty string marks "no search yet", and the cache is cleared here. An empty
        // keyword leaves mCurrentSearch empty, so every such search takes this branch and always
        // hits the server.
        if ("".equals(mCurrentSearch)) {
            mCurrentSearch = keywords;
            sSearchListCache.clear();
            sSearchHistory.clear();
            list = mServer.getTrackListFromSearch(pageNumber, pageSize,
                    keywords);
            if (list != null) {
                sSearchListCache.put(pageNumber, list);
                sSearchHistory.add(pageNumber);
            }

        } else if (!mCurrentSearch.equals(keywords)) {
            mCurrentSearch = keywords;
            sSearchListCache.clear();
            sSearchHistory.clear();
            list = mServer.getTrackListFromSearch(pageNumber, pageSize,
                    keywords);
            if (list != null) {
                sSearchListCache.put(pageNumber, list);
                sSearchHistory.add(pageNumber);
            }

        } else {
            // Same keyword: pages come from the cache, and a missed page is fetched and added with
            // the same first-in eviction as the song cache. For example, with pages 1 to 10
            // cached, fetching page 11 makes the history size 11, so page 1 is polled and removed.
            list = sSearchListCache.get(pageNumber);
            if (list != null) {
                LogUtil.d(mTAG, "getTrackInfoFromId return from cache page =" + pageNumber
                        + " , query =" + keywords);
            } else {
                list = mServer.getTrackListFromSearch(pageNumber, pageSize,
                        keywords);
                if (list != null) {
                    sSearchHistory.add(pageNumber);
                    if (sSearchHistory.size() > LIST_CACHE_SIZE) {
                        Integer key = sSearchHistory.poll();
                        sSearchListCache.remove(key);
                    }
                    sSearchListCache.put(pageNumber, list);
                }

            }
        }
        return list;
    }

    @Override
    public List<TrackInfoItem> getBannerSongList(Context context, String servCode,
            NetworkInfoListener nil) {

        // Banner lists are cached per servCode with no size limit, no eviction and no network
        // check. Null results are not stored, so they are retried on the next call.
        List<TrackInfoItem> list = sBannerSongListCache.get(servCode);
        if (list != null) {
            LogUtil.d(mTAG, "getBannerSongList return from cache code =" + servCode);
        } else {
            OnlineMusicServer server = RealServerFactory.getOnlineMusicServer();
            list = server.getBannerSongList(servCode);
            if (list != null) {
                sBannerSongListCache.put(servCode, list);
            }
        }
        return list;
    }

    @Override
    public ResponseInfo getLoginPassword(Context context, String url, String phoneNumber) {

        // Builds a GET URL whose only query parameter is the encoded phone number; the body
        // argument passed to OnlineUtil is empty.
        StringBuilder builder = new StringBuilder(url);
        builder.append("/crbt/cu/logincode.do?");
        builder.append("pn=").append(encodeParam(phoneNumber));
        url = builder.toString();
        Log.i(mTAG, "url=" + url);
        String jsonString = OnlineUtil.getJSONStringByHttpPost(context, url, "", "GET");
        Log.i(mTAG, "result=" + jsonString);
        return JsonString2Object(jsonString);
    }

    /**
     * Maps the common reply fields: r is required, while d and ti default to empty text. A null
     * input, unparseable JSON or a missing r all return null, so callers cannot tell these cases
     * apart.
     */
    private ResponseInfo JsonString2Object(String str) {
        ResponseInfo info = null;
        String resultcode;
        String resMsg;
        String tongId;
        if (str == null) {
            return info;
        }
        try {
            JSONObject jsonObj = new JSONObject(str);
            resultcode = jsonObj.getString("r");
            resMsg = "";
            if (jsonObj.has("d")) {
                resMsg = jsonObj.getString("d");
            }
            tongId = "";
            if (jsonObj.has("ti")) {
                tongId = jsonObj.getString("ti");
            }
            info = new ResponseInfo();// 新建一个返回值对象
            info.setResCode(resultcode);
            info.setResMsg(resMsg);
            info.setTongId(tongId);
        } catch (Exception e) {

        }
        return info;
    }

    @Override
    public ResponseInfo startUnicomLogin(Context context, String url, String phoneNumber,
            String code) {
        StringBuilder builder = new StringBuilder(url);
        builder.append("/crbt/cu/login.do?");
        builder.append("pn=").append(encodeParam(phoneNumber));
        // 日志中不输出验证码
        String loggedUrl = builder.toString();
        builder.append("&vc=").append(encodeParam(code));
        url = builder.toString();
        Log.i(mTAG, "url=" + loggedUrl);
        String jsonString = OnlineUtil.getJSONStringByHttpPost(context, url, "", "GET");
        Log.i(mTAG, "result=" + jsonString);
        return JsonString2Object(jsonString);
    }

    @Override
    public ResponseInfo checkUnicomCrbt(Context context, String url, String phoneNumber) {
        StringBuilder builder = new StringBuilder(url);
        builder.append("/crbt/cu/query.do?");
        builder.append("pn=").append(encodeParam(phoneNumber));
        url = builder.toString();
        String jsonString = OnlineUtil.getJSONStringByHttpPost(context, url, "", "GET");
        Log.i(mTAG, "url=" + url);
        Log.i(mTAG, "result=" + jsonString);
        ResponseInfo info = null;
        String resultcode;
        String resMsg;
        int state;
        if (jsonString == null) {
            return info;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            resultcode = jsonObj.getString("r");
            resMsg = "";
            if (jsonObj.has("d")) {
                resMsg = jsonObj.getString("d");
            }
            // state stays 0 when s is absent. A non-numeric s makes getInt throw, which turns the
            // whole result into null.
            state = 0;
            if (jsonObj.has("s")) {
                state = jsonObj.getInt("s");
            }
            info = new ResponseInfo();// 新建一个返回值对象
            info.setResCode(resultcode);
            info.setResMsg(resMsg);
            info.setState(state);
        } catch (Exception e) {
        }
        return info;
    }

    @Override
    public ResponseInfo openUnicomCrbtNoVerifycode(Context context, String url,
            String phoneNumber) {
        // JSONObject.quote adds the surrounding quotes and escapes the phone number, so its
        // characters cannot break the hand-built JSON; every other field is a fixed literal.
        StringBuilder builder = new StringBuilder("{");
        builder.append("\"ai\":").append(JSONObject.quote(phoneNumber)).append(",\"at\":0,");
        builder.append("\"pd\":\"\" ,");
        builder.append("\"st\":0,\"ul\":0,\"de\":\"\",");
        builder.append("\"op\":\"00\"}");

        String jsonString = builder.toString();
        // The builder is replaced here; the body text captured above is kept separately from the
        // URL built next.
        builder = new StringBuilder(url);
        builder.append("/crbt/cu/sub.do");
        url = builder.toString();
        Log.i(mTAG, "content=" + jsonString);
        String result = OnlineUtil.getJSONStringByHttpPost(context, url, jsonString, "POST");
        Log.i(mTAG, "result=" + result);
        return JsonString2Object(result);
    }

    @Override
    public ResponseInfo orderUnicomCrbt(Context context, String url, String toneNumber, String ringId) {
        // Both values are escaped with JSONObject.quote. The reply goes through the same r, d and
        // ti mapping as the login calls, so a null or malformed reply gives null.
        String jsonString = "{\"cn\":" + JSONObject.quote(toneNumber) + ",\"tt\":1,"
                + "\"ti\":" + JSONObject.quote(ringId) + ",\"op\":\"00\"}";
        StringBuilder builder = new StringBuilder(url);
        builder.append("/crbt/cu/buytone.do");
        url = builder.toString();
        String jsonResult = OnlineUtil.getJSONStringByHttpPost(context, url, jsonString,
                "POST");
        return JsonString2Object(jsonResult);
    }

    @Override
    public ResponseInfo setUnicomDefaultRingtone(Context context, String url, String phoneNumber,
            String ringId) {
        // Posts the phone number and ring id as a JSON body. If the reply has a ti field, it ends
        // up as the tong id on the result.
        String json = "{\"pn\":" + JSONObject.quote(phoneNumber) + ",\"ti\":"
                + JSONObject.quote(ringId) + "}";
        StringBuilder builder = new StringBuilder(url);
        builder.append("/crbt/cu/settone.do");
        url = builder.toString();
        String result = OnlineUtil.getJSONStringByHttpPost(context, url, json, "POST");
        Log.i("ringdev", "result=" + result);
        return JsonString2Object(result);
    }

    @Override
    public ResponseInfo unicomQueryDefaultRing(Context context, String url, String phoneNumber) {
        StringBuilder builder = new StringBuilder(url);
        builder.append("/crbt/cu/qrytonesetdefaultid.do");
        url = builder.toString();
        // Any ring id the reply carries in ti is returned through the tong id field set by
        // JsonString2Object.
        String json = "{\"pn\":" + JSONObject.quote(phoneNumber) + "}";
        String jsonString = OnlineUtil.getJSONStringByHttpPost(context, url, json,
                "POST");
        return JsonString2Object(jsonString);
    }

    @Override
    public UnicomRingJSONResponse unicomGetOrderedList(Context context, String url, String phoneNumber, int page) {
        // The page size is fixed at 15, and both it and the page number are sent as JSON strings;
        // for example, page 2 gives "pg":"2".
        String json = "{\"pn\":" + JSONObject.quote(phoneNumber) + "," + "\"sn\":\"15\","
                + "\"pg\":\"" + page + "\"," + "\"op\":\"00\"}";
        StringBuilder builder = new StringBuilder(url);
        builder.append("/crbt/cu/mycrlist.do");
        url = builder.toString();
        String jsonResult = OnlineUtil.getJSONStringByHttpPost(context, url, json, "POST");
        Log.i(mTAG, "result =" + jsonResult);
        if (jsonResult == null) {
            return null;
        }
        UnicomRingJSONResponse responce = null;
        try {
            responce = new UnicomRingJSONResponse();
            JSONObject jsonObj = new JSONObject(jsonResult);
            // r and tc are required; if either is missing, the parser throws and the catch returns
            // null.
            responce.mResultCode = jsonObj.getString("r");
            String resultMsg = "";
            if (jsonObj.has("d")) {
                resultMsg = jsonObj.getString("d");
            }
            responce.mResultMsg = resultMsg;
            responce.mTotalCount = jsonObj.getString("tc");
            // A total count of "0" returns early, leaving mRingList at whatever the object starts
            // with.
            if ("0".equals(responce.mTotalCount)) {// 没有返回列表
                return responce;
            }
            JSONArray jsonArray = jsonObj.getJSONArray("l");
            if (jsonArray == null) {
                return null;
            }
            List<RingJSONResponse> list = new ArrayList<RingJSONResponse>();
            int len = jsonArray.length();
            // Every item must carry i, si, n, s, p, sd, vd and o. A single missing key makes the
            // whole response null, whereas ap is optional.
            for (int i = 0; i < len; i++) {
                RingJSONResponse rjdr = new RingJSONResponse();
                JSONObject jsonDownObj = jsonArray.getJSONObject(i);
                rjdr.mRingId = jsonDownObj.getString("i");
                rjdr.mSongId = jsonDownObj.getString("si");
                rjdr.mRingName = jsonDownObj.getString("n");
                rjdr.mSingerName = jsonDownObj.getString("s");
                rjdr.mPrice = jsonDownObj.getString("p");
                rjdr.mCustomDate = jsonDownObj.getString("sd");
                rjdr.mDueDate = jsonDownObj.getString("vd");
                rjdr.mRingProvider = jsonDownObj.getString("o");
                if (jsonDownObj.has("ap")) {
                    rjdr.mPlatformId = jsonDownObj.getString("ap");
                }

                list.add(rjdr);
            }
            responce.mRingList = list;
        } catch (Exception e) {
            responce = null;
        }
        return responce;
    }

    @Override
    public List<ProductItem> getAvaProducts(Context context, String phoneNumber) {
        // One list is cached under PRODUCT and, once filled, is returned for any phoneNumber; only
        // a non-null result is stored.
        List<ProductItem> list = sProductListCache.get(PRODUCT);
        if (list != null) {
            Log.d(mTAG, "getProductList return from cache");
        } else {
            // The server from getOnlineMusicServer(3) is cast to CUCCMusic. The subscription,
            // verify-code and order calls below obtain it the same way.
            CUCCMusic server = (CUCCMusic) RealServerFactory.getOnlineMusicServer(3);
            list = server.getAvaProducts(phoneNumber);
            if (list != null) {
                sProductListCache.put(PRODUCT, list);
            }
        }
        return list;

    }

    @Override
    public List<SubedProductItem> qrySubedProducts(Context context, String phoneNumber) {
        // Not cached, unlike the product list; each call asks the server.
        CUCCMusic server = (CUCCMusic) RealServerFactory.getOnlineMusicServer(3);
        return server.qrySubedProducts(phoneNumber);
    }

    @Override
    public int sendVerifyCode(Context context, String phoneNumber, String vt, String vp)
            throws Exception {
        CUCCMusic server = (CUCCMusic) RealServerFactory.getOnlineMusicServer(3);
        // Any exception from the server propagates to the caller, as the throws clause declares.
        return server.sendVerifyCode(phoneNumber, vt, vp);

    }

    @Override
    public int orderFlow(Context context, String vc, String phoneNumber,
            String productId) throws Exception {
        CUCCMusic server = (CUCCMusic) RealServerFactory.getOnlineMusicServer(3);
        // The verify code, phone number and product id are passed through unchanged, and errors
        // propagate as above.
        return server.orderFlow(vc, phoneNumber, productId);
    }

    @Override
    public UnicomRingJSONResponse startSearchCmcc(Context mContext, String url,
            String search, int page, String number) {
        InputStream is = null;
        try {
            // The keyword is URL-encoded before it goes inside the XML key element, and 15 results
            // per page are requested. A null search makes encode throw, which the outer catch
            // turns into null.
            String stringRequest = "<?xml version='1.0' encoding='UTF-8'?>"
                    + "<request>" + "<key>"
                    + URLEncoder.encode(search, "utf-8") + "</key>"
                    + "<keyType>2</keyType>" + "<pageNumber>" + page
                    + "</pageNumber>" + "<numberPerPage>" + "15"
                    + "</numberPerPage>" + "</request>";

            StringBuilder builder = new StringBuilder(url);
            builder.append("/1.0/search/music/listbykey");
            url = builder.toString();
            byte[] requestStringBytes = stringRequest.getBytes("UTF-8");
            Log.i("ringdev", "startSearchCmcc,request=" + stringRequest);
            Log.i("ringdev", "startSearchCmcc,url=" + url);

            is = CmccRequestCore.execute(mContext, url, requestStringBytes,
                    number);
            UnicomRingJSONResponse response = result2List(is);
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e1) {
                }
            }
            return response;
        } catch (Exception e) {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e1) {

            }
        }
        return null;
    }

    /**
     * Walks the XML events in one pass. START_DOCUMENT, the first event, creates the response and
     * the list. Each MusicInfo start tag opens a new bean that the field tags fill, and its end
     * tag appends that bean. nextText leaves the parser on the field's own end tag, and the next()
     * call at the bottom steps past it.
     */
    private UnicomRingJSONResponse result2List(InputStream is) {
        if (is == null) {
            return null;
        }
        UnicomRingJSONResponse responce = null;
        XmlPullParser xParser;
        List<RingJSONResponse> list = null;
        RingJSONResponse bean = null;
        try {
            xParser = Xml.newPullParser();
            xParser.setInput(is, "UTF-8");
            int eventCode = xParser.getEventType();
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                case XmlPullParser.START_TAG:
                    if ("resCode".equals(xParser.getName())) {
                        responce.mResultCode = xParser.nextText();
                    } else if ("resMsg".equals(xParser.getName())) {
                        responce.mResultMsg = xParser.nextText();
                    } else if ("MusicInfo".equals(xParser.getName())) {
                        bean = new RingJSONResponse();
                    } else if ("musicId".equals(xParser.getName())) {
                        bean.mRingId = xParser.nextText();
                    } else if ("crbtValidity".equals(xParser.getName())) {
                        bean.mDueDate = xParser.nextText();
                    } else if ("price".equals(xParser.getName())) {
                        bean.mPrice = xParser.nextText();
                    } else if ("songName".equals(xParser.getName())) {
                        bean.mRingName = xParser.nextText();
                    } else if ("singerName".equals(xParser.getName())) {
                        bean.mSingerName = xParser.nextText();
                    } else if ("crbtListenDir".equals(xParser.getName())) {
                        bean.mPlayUrl = xParser.nextText();
                    }
                    break;
                case XmlPullParser.START_DOCUMENT:
                    responce = new UnicomRingJSONResponse();
                    list = new ArrayList<RingJSONResponse>();
                    break;
                case XmlPullParser.END_TAG:
                    if ("MusicInfo".equals(xParser.getName())) {
                        list.add(bean);
                        bean = null;
                    }
                    break;
                default:
                    break;
                }// end switch
                eventCode = xParser.next();
            }// end while
            // The list is attached only after the loop finishes, so on a parse error the partly
            // read response is returned without it.
            if (responce != null) {
                responce.mRingList = list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responce;
    }

    /**
     *
     * @param context
     * @param url
     *            请求的URL
     * @param keywords
     *            搜索的关键字
     * @param page
     *            查询返回的页号
     * @return 试听数据集合
     */
    @Override
    public UnicomRingJSONResponse startSearchUnicom(Context context, String url,
            String keywords, int page) {
        // The keyword is escaped by JSONObject.quote; the page number and a fixed size of 15 are
        // sent as strings.
        StringBuilder builder = new StringBuilder();
        builder.append(url).append("/crbt/cu/ringlistsearch.do");
        url = builder.toString();
        builder = new StringBuilder("{");
        builder.append("\"kw\":").append(JSONObject.quote(keywords)).append(",");
        builder.append("\"sn\":\"15\",");
        builder.append("\"pg\":\"").append(page).append("\"}");
        String content = builder.toString();
        Log.i("ringdev", "startSearchUnicom,url=" + url);
        Log.i("ringdev", "startSearchUnicom,content=" + content);
        String result = OnlineUtil.getJSONStringByHttpPost(context,
                url, content, "POST");
        Log.i("ringdev", "startSearchUnicom,result=" + result);
        return searchResult2Bean(result);
    }

    /**
     * Unlike the other parsers, a parse error here returns the partly filled response rather than
     * null. A missing l yields an empty list. ri is optional per item, but si, n and s are
     * required, and a missing one ends parsing before mRingList is set, so none of the items reach
     * the response.
     */
    private UnicomRingJSONResponse searchResult2Bean(String result) {
        if (result == null) {
            return null;
        }
        UnicomRingJSONResponse responce = new UnicomRingJSONResponse();
        try {
            JSONObject object = new JSONObject(result);
            responce.mResultCode = object.getString("r");
            if (object.has("d")) {
                responce.mResultMsg = object.getString("d");
            }
            responce.mTotalCount = object.getString("tc");

            JSONArray array = null;
            if (object.has("l")) {
                array = object.getJSONArray("l");
            }

            List<RingJSONResponse> list = new ArrayList<RingJSONResponse>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    RingJSONResponse info = new RingJSONResponse();
                    JSONObject subObject = array.getJSONObject(i);
                    if (subObject.has("ri")) {
                        info.mRingId = subObject.getString("ri");
                    }
                    info.mSongId = subObject.getString("si");
                    info.mRingName = subObject.getString("n");
                    info.mSingerName = subObject.getString("s");
                    list.add(info);
                }
            }
            responce.mRingList = list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responce;
    }

    /**
     * 根据彩铃ID查询其有效期及价格
     * @param url 请求的URL
     * @param ringId 铃音ID
     */
    @Override
    public ResponseInfo startUnicomQueryValidatePrice(Context context, String url,
            String ringId) {
        // The ring id is the only query parameter and is percent-encoded; the GET body is empty.
        String json = "";
        StringBuilder builder = new StringBuilder(url);
        builder.append("/crbt/cu/qryring.do?");
        builder.append("id=").append(encodeParam(ringId));
        url = builder.toString();
        Log.i("ringdev", "startUnicomQueryValidatePrice,url=" + url);
        String result = OnlineUtil.getJSONStringByHttpPost(context, url, json, "GET");
        Log.i("ringdev", "startUnicomQueryValidatePrice,result=" + result);
        String resultcode, resultMsg, validate, useDay, ringUrl;
        int price;
        if (result == null) {
            return null;
        }
        ResponseInfo info = null;
        // Only r is required: d, v, a and u default to empty text, and p defaults to 0. A
        // non-numeric p makes getInt throw, so the whole result is null.
        try {
            JSONObject jsonObj = new JSONObject(result);
            resultcode = jsonObj.getString("r");
            resultMsg = "";
            if (jsonObj.has("d")) {
                resultMsg = jsonObj.getString("d");
            }
            price = 0;
            if (jsonObj.has("p")) {
                price = jsonObj.getInt("p");
            }
            validate = "";
            if (jsonObj.has("v")) {
                validate = jsonObj.getString("v");
            }
            useDay = "";
            if (jsonObj.has("a")) {
                useDay = jsonObj.getString("a");
            }
            ringUrl = "";
            if (jsonObj.has("u")) {
                ringUrl = jsonObj.getString("u");
            }
            info = new ResponseInfo();
            info.setResCode(resultcode);
            info.setResMsg(resultMsg);
            info.setUrl(ringUrl);
            info.setUseDay(useDay);
            info.setValidate(validate);
            info.setPrice(price);
            // The requested ring id is copied onto the reply, so the result carries the id it was
            // asked about.
            info.setRequestRingId(ringId);
        } catch (Exception e) {

        }
        return info;
    }
}
