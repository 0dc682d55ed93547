/*
 * Builds signed GET requests for the recommendation server, sends them through OnlineUtil, and
 * turns the JSON replies into bean objects, result codes or saved preferences; it also colors
 * views for the current theme. A signed call builds a path-plus-query string once. It prefixes
 * that string with the host from getTestOrProductAps to form the URL, and passes the bare string
 * to generate together with the host from getTestOrProductApsTwo, so the signed path and the sent
 * path must stay identical. The Authorization header reads MAC id="uid",ts="seconds",nonce="8
 * random chars",mac="signature". The parsers share one pattern: a missing key becomes -1 or "",
 * and a JSON error stops parsing but still returns the bean.
 */
package com.android.music.recommend;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.utils.CryptoUtility;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.StringUtil;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;

import net.iharder.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helpers: every member is static, and each request method reads its host, version code
 * and time afresh on every call.
 */
public class RecommendUtil {

    public static final String TAG = "RecommendUtil";
    
    /**
     * 警告： 推荐模块AppId
     */
    public static final String ACCOUNT_APPID = "YOUR_APP_ID";
    /**
     * 警告： 推荐模块UID
     */
    public static final String ACCOUNT_UID = "YOUR_ACCOUNT_UID";
    /**
     * 警告： 推荐模块Key
     */
    public static final String ACCOUNT_KEY = "YOUR_APP_KEY";
    /**
     * Path prefixes end in "?" because callers pass them as the header argument, and the builders
     * then append "v=" directly after them. sendDelOrListen compares the header against
     * MYLISTEN_LOCATION to decide whether it may skip signing.
     */
    public static final String MYPRAISED_LOCATION = "/music/acc/praisedRecGet.do?";
    public static final String MYLISTEN_LOCATION = "/music/acc/listenRecomment?";
    public static final String MYDELETE_LOCATION = "/music/acc/delRecomment.do?";
    public static final String MYRECOMMEND_LOCATION = "/music/acc/getUserRecomment?";
    public static final String RECOMMEND_LOCATION = "/music/acc/getRecomment?";
    
    /**
     * 我的主页 滑动到此标签页是否已经更新了数据
     */
    public static final String USER_HOME_PAGE_UN_VIEWED = "0";
    
    public static final int PLAYSTATE_PAUSE = 0;
    public static final int PLAYSTATE_PLAY = 1;
    public static final int PLAYSTATE_NEXT = 2;
    
    /**
     * function 保存推荐
     *
     * @return
     * @throws Exception
     */
    public static int saveRecomment(Context context, String targetId, String targetName, String artist, int sourceType, String recomment,
            int type, String uid, String key) throws Exception {
        // Stays 0 when the comment is empty or when the reply has no "rc" key, so a caller cannot
        // tell these cases apart from a server code of 0.
        int result = 0;
        // The text fields are URL-encoded as UTF-8 so that spaces, "&" or "=" cannot break the
        // query. A null value is left as is and is later appended as the text "null".
        if (null != targetName) {
            targetName = URLEncoder.encode(targetName, "UTF-8");
        }

        if (null != artist) {
            artist = URLEncoder.encode(artist, "UTF-8");
        }
        
        // A null or empty comment returns 0 before any network call is made.
        if (recomment == null || recomment.equals("")) {
            return result;
        } else {
            recomment = URLEncoder.encode(recomment, "UTF-8");
        }

        StringBuilder locationBuilder = new StringBuilder();
        String verCode = OnlineUtil.getVerCode(context);
        String recommendIp = OnlineUtil.getTestOrProductAps();
        String helpIp = OnlineUtil.getTestOrProductApsTwo();
        
        // Example query: "/music/acc/saveRecomment.do?v=V&i=ID&n=NAME&a=ARTIST&st=2&r=TEXT&t=1".
        // targetId is appended raw, without encoding.
        locationBuilder.append("/music/acc/saveRecomment.do?v=").append(verCode).append("&i=").append(targetId).append("&n=")
            .append(targetName).append("&a=").append(artist).append("&st=").append(sourceType).append("&r=").append(recomment)
            .append("&t=").append(type);
        String reqUrl = recommendIp + locationBuilder.toString();
        String httpType = "GET";
        // The path without the host is the part that is signed; the server can only verify the
        // request if the same string is sent.
        String reqUri = locationBuilder.toString();

        StringBuilder Authorization = new StringBuilder("MAC ");
        // The timestamp is in whole seconds, for example 1700000000123 ms becomes "1700000000".
        // The same ts and nonce must appear both in the header and in the signed string.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = StringUtil.getRandomString(8);

        Authorization.append("id=\"").append(uid).append("\",");
        Authorization.append("ts=\"").append(ts).append("\",");
        Authorization.append("nonce=\"").append(nonce).append("\",");

        // The signature covers uid, ts, nonce, "GET", the second host and the path, in that order.
        String mac = generate(uid, ts, nonce, httpType, helpIp, reqUri, key);

        Authorization.append("mac=\"").append(mac).append("\"");

        // The reply is parsed without a null check, so an unparsable or missing reply surfaces to
        // the caller as an exception through "throws Exception".
        String objStr = OnlineUtil.getJSONStringByHttpURLConnection(context, reqUrl, "", "GET", Authorization.toString());
        JSONObject jObject = new JSONObject(objStr);
        if (jObject.has("rc")) {
            result = jObject.getInt("rc");
        }
        return result;
    }

    /**
     * function 推荐首页的列表
     *
     * @param si
     *            开始的position
     * @param r
     *            返回多少条数据
     * @param header
     *            请求路径
     * @param uid
     *            用户id
     * @param key
     *            用户uid加密得到的key
     * @param t 排序类型
     * @return
     * @throws Exception
     */
    public static RecommendBean getRecommendIofo(Context context, int si, int r, String header, String uid, String key,
            int t, int ix, int p) throws Exception {
        RecommendBean recommendBean = null;
        // Returns null when the network is disabled in AppConfig, so callers must null-check. The
        // parser below never returns null itself.
        if (!AppConfig.getInstance().isEnableNetwork()) {
            return recommendBean;
        }
        String verCode = OnlineUtil.getVerCode(context);
        String recommendIp = OnlineUtil.getTestOrProductAps();
        String helpIp = OnlineUtil.getTestOrProductApsTwo();

        StringBuilder locationBuilder = new StringBuilder();
        // Example with header MYRECOMMEND_LOCATION, si=0, r=20:
        // "/music/acc/getUserRecomment?v=V&si=0&r=20&i=UID&t=T&ix=IX&p=P&st=5". The st parameter
        // is always 5 here.
        locationBuilder.append(header).append("v=").append(verCode).append("&si=").append(si).append("&r=").append(r).append("&i=")
            .append(uid).append("&t=").append(t).append("&ix=").append(ix).append("&p=").append(p)
            .append("&st=").append(5);
        String reqUrl = recommendIp + locationBuilder.toString();
        // Stays null when there is no key, and null is then passed as the Authorization argument.
        String authorization = null;
        String httpType = "GET";
        String reqUri = locationBuilder.toString();
        
        StringBuilder tempAuthorization = new StringBuilder("MAC ");
        // 没有key时不带认证头
        if (key != null && !key.equals("")) {
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            String nonce = StringUtil.getRandomString(8);
            tempAuthorization.append("id=\"").append(uid).append("\",");
            tempAuthorization.append("ts=\"").append(ts).append("\",");
            tempAuthorization.append("nonce=\"").append(nonce).append("\",");
            String mac = generate(uid, ts, nonce, httpType, helpIp, reqUri, key);
            tempAuthorization.append("mac=\"").append(mac).append("\"");
            authorization = tempAuthorization.toString();
        }
        Log.d(TAG, "-----------uri = " + reqUri);
        Log.d(TAG, "-----------requestUrl = "+reqUrl);
        String recommendStr = OnlineUtil.getJSONStringByHttpURLConnection(context, reqUrl, "", "GET", authorization); 
        // The raw reply is saved to preferences before it is parsed, so the stored copy is
        // whatever the server sent, even if parsing fails.
        MusicPreference.setMainHotRecommendInfo(context, recommendStr);
        recommendBean = parseJsonAndrecommendItem(recommendStr);
        return recommendBean;
    }
    
    /**
     * function 解析json
     *
     * @param recommendStr
     * @return
     */
    public static RecommendBean parseJsonAndrecommendItem(String recommendStr) {
        // The bean is always created, so this method never returns null: null input gives an empty
        // list and a total of 0.
        RecommendBean recommendBean = new RecommendBean();
        if (null != recommendStr) {
            try {
                JSONObject recommendObj = new JSONObject(recommendStr);
                // "rt" is stored as the roll update time, defaulting to 20 when absent. This write
                // happens even when the later "data" lookup fails.
                MusicPreference.setRecommendRollUpdateTime(GnMusicApp.getInstance(), recommendObj.has("rt") ? recommendObj.getInt("rt") : 20);
                
                String updateTime = recommendObj.has("t") ? recommendObj.getString("t") : "";
                recommendBean.setUpdateTime(updateTime);
                // getJSONArray throws when "data" is missing. The catch then returns the bean with
                // the update time set and an empty list.
                JSONArray listArray = recommendObj.getJSONArray("data");
                if (recommendObj.has("total")) {
                    recommendBean.setTotal(recommendObj.getInt("total"));
                }
                
                // A type mismatch in item i, such as a non-numeric "i", ends the loop. Items
                // 0..i-1 remain in the list.
                int arrayLen =listArray.length();
                for (int i = 0; i < arrayLen; i++) {
                    JSONObject jsonObject = listArray.getJSONObject(i);
                    RecommendItemBean recommendItemBean = new RecommendItemBean();
                    // Numeric fields default to -1 and text fields to "" when the key is absent.
                    // Note that "p" (praises) is read as a string here, but as a long in the
                    // talent parser.
                    recommendItemBean.setId(jsonObject.has("i") ? jsonObject.getInt("i") : -1);
                    recommendItemBean.setTargetId(jsonObject.has("ti") ? jsonObject.getLong("ti") : -1);
                    recommendItemBean.setTargetName((jsonObject.has("tn") ? jsonObject.getString("tn") : ""));
                    recommendItemBean.setSouceType(jsonObject.has("st") ? jsonObject.getInt("st") : -1);
                    recommendItemBean.setArtist(jsonObject.has("a") ? jsonObject.getString("a") : "");
                    recommendItemBean.setUserId(jsonObject.has("ui") ? jsonObject.getString("ui") : "");
                    recommendItemBean.setRecomment(jsonObject.has("r") ? jsonObject.getString("r") : "");
                    recommendItemBean.setListeners(jsonObject.has("l") ? jsonObject.getLong("l") : -1);
                    recommendItemBean.setPraises(jsonObject.has("p") ? jsonObject.getString("p") : "");
                    recommendItemBean.setCreaeTime(jsonObject.has("ct") ? jsonObject.getString("ct") : "");
                    recommendItemBean.setType(jsonObject.has("t") ? jsonObject.getString("t") : "");
                    recommendItemBean.setIsPraise(jsonObject.has("ip") ? jsonObject.getString("ip") : "");
                    recommendItemBean.setSongListPic(jsonObject.has("sp") ? jsonObject.getString("sp") : "");
                    recommendItemBean.setUserPic(jsonObject.has("up") ? jsonObject.getString("up") : "");
                    recommendItemBean.setUserNickName(jsonObject.has("un") ? jsonObject.getString("un") : "");
                    recommendItemBean.setIndex(jsonObject.has("ix") ? jsonObject.getInt("ix") : -1);
                    recommendItemBean.setIv(jsonObject.has("iv") ? jsonObject.getString("iv") : "");
                    recommendBean.getRecommendItemBeanList().add(recommendItemBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return recommendBean;
    }

    /**
     * 通过推荐id 获取相应的推荐实体
     * @param context 上下文对象
     * @param r 推荐id
     * @param uid 用户id
     * @param key
     * @return 推荐实体
     * @throws Exception 
     */
    public static RecommendBean recGetById(Context context, int r, String uid, String key) throws Exception {
        RecommendBean recommendBean = null;
        // Returns null when the network is disabled in AppConfig.
        if (!AppConfig.getInstance().isEnableNetwork()) {
        	return recommendBean;
        }
        StringBuilder locationBuilder = null;
        String reqUrl = null;  
        
        String reqUri = null;
        String testOrOnlineIp = OnlineUtil.getTestOrProductAps();
        String verCode = OnlineUtil.getVerCode(context);
        
        locationBuilder = new StringBuilder(testOrOnlineIp);        
        locationBuilder.append("/music/acc/recGetById.do?v=").append(verCode).append("&r=").append(r);
        reqUrl = locationBuilder.toString();
        
        // Rebuilt by hand to equal the part of reqUrl after the host; if the path in one changes,
        // the other must change with it or the signature will not match.
        reqUri = "/music/acc/recGetById.do?v=" + verCode + "&r=" + r;
        String testOrOnlineHelpIp = OnlineUtil.getTestOrProductApsTwo();
        
        String httpType = "GET";
        
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = StringUtil.getRandomString(8);
        
        // This request is always signed, unlike getRecommendIofo, which skips signing when there
        // is no key.
        String mac = generate(uid, ts, nonce, httpType, testOrOnlineHelpIp, reqUri, key);
        
        StringBuilder tempAuthorization = new StringBuilder("MAC ");
        tempAuthorization.append("id=\"").append(uid).append("\",");
        tempAuthorization.append("ts=\"").append(ts).append("\",");
        tempAuthorization.append("nonce=\"").append(nonce).append("\",");
        tempAuthorization.append("mac=\"").append(mac).append("\"");
        
        String authorization = tempAuthorization.toString();
        String jsonStr = OnlineUtil.getJSONStringByHttpURLConnection(context, reqUrl, "", "GET", authorization);
        recommendBean = parseJsonAndrecommendItem(jsonStr);
		return recommendBean;
    }
    
    /**
     * function 推荐喜欢
     *
     * @param r
     *            推荐id
     * @param o
     *            1喜欢 -1取消喜欢
     * @return
     * @throws Exception
     */
    public static int praiseRecomment(Context context, int r, int o, String uid, String key) throws Exception {
        // Returns the server's "rc" value, or 0 when the reply has no such key.
        int result = 0;
        StringBuilder locationBuilder = null;
        String reqUrl = null;
        String reqUri = null;
        
        String verCode = OnlineUtil.getVerCode(context);
        String recommendIp = OnlineUtil.getTestOrProductAps();
        String helpIp = OnlineUtil.getTestOrProductApsTwo();

        locationBuilder = new StringBuilder();
        // o is 1 to like and -1 to cancel a like, per the doc comment above. Example:
        // "/music/acc/praiseRecomment?v=V&r=42&o=1".
        locationBuilder.append("/music/acc/praiseRecomment?v=").append(verCode).append("&r=").append(r).append("&o=").append(o);
        reqUrl = recommendIp + locationBuilder.toString();
    
        reqUri = locationBuilder.toString();
        String httpType = "GET";
        
        StringBuilder tempAuthorization = new StringBuilder("MAC ");
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = StringUtil.getRandomString(8);

        tempAuthorization.append("id=\"").append(uid).append("\",");
        tempAuthorization.append("ts=\"").append(ts).append("\",");
        tempAuthorization.append("nonce=\"").append(nonce).append("\",");

        String mac = generate(uid, ts, nonce, httpType, helpIp, reqUri, key);
        tempAuthorization.append("mac=\"").append(mac).append("\"");
        
        Log.d(TAG, "sb.toString() = " + tempAuthorization.toString());
        Log.d(TAG, "uri = " + reqUri);

        String objStr = OnlineUtil.getJSONStringByHttpURLConnection(context, reqUrl, "", "GET", tempAuthorization.toString());

        Log.d(TAG, "response = " + objStr);

        // Invalid JSON throws JSONException to the caller instead of returning 0.
        JSONObject jObject = new JSONObject(objStr);
        if (jObject.has("rc")) {
            result = jObject.getInt("rc");
        }
        return result;
    }
    
    /**
     * function 删除推荐或听
     *
     * @param r
     *            推荐id
     * @param header
     *            标签
     * @return
     * @throws Exception
     */
    public static boolean sendDelOrListen(Context context, int r, String header, String uid, String key) throws Exception {
        // Success means the reply's "rc" equals 200. A missing "rc" or any other value gives
        // false.
        boolean issuccess = false;
        StringBuilder locationBuilder = null;
        String reqUrl = null;
        String reqUri = null;
        
        String verCode = OnlineUtil.getVerCode(context);
        String recommendIp = OnlineUtil.getTestOrProductAps();
        String helpIp = OnlineUtil.getTestOrProductApsTwo();
        
        locationBuilder = new StringBuilder();
        // The header must end in "?" (see the location constants), for example MYDELETE_LOCATION +
        // "v=V&r=42".
        locationBuilder.append(header).append("v=").append(verCode).append("&r=").append(r);
        reqUrl = recommendIp + locationBuilder.toString();
        reqUri = locationBuilder.toString();
        
        String httpType = "GET";
        
        // The id, ts and nonce parts are built on every call, but they are only sent when the mac
        // is added below.
        StringBuilder tempAuthorization = new StringBuilder("MAC ");
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = StringUtil.getRandomString(8);
        tempAuthorization.append("id=\"").append(uid).append("\",");
        tempAuthorization.append("ts=\"").append(ts).append("\",");
        tempAuthorization.append("nonce=\"").append(nonce).append("\",");
        
        String mac = null;
        String authorization = null;
        // 只有没有key的"听"请求不带认证头
        if (key != null && !key.equals("") || !header.equals(MYLISTEN_LOCATION)) {
        	mac = generate(uid, ts, nonce, httpType, helpIp, reqUri, key);
        	tempAuthorization.append("mac=\"").append(mac).append("\"");
        	authorization = tempAuthorization.toString();
        }
    
        String objStr = OnlineUtil.getJSONStringByHttpURLConnection(context, reqUrl, "", "GET", authorization);
        Log.d(TAG, "response = " + objStr);
        // As in praiseRecomment, a reply that is not JSON throws instead of yielding false.
        JSONObject jObject = new JSONObject(objStr);
        if (jObject.has("rc")) {
            if (jObject.getInt("rc") == 200) {
                issuccess = true;
            } else {
                issuccess = false;
            }
        }
        return issuccess;
    }

    /**
     * 获取推荐页面，推荐和喜欢该推荐的人
     * @param context 上下文对象
     * @param r 推荐id
     * @param pn 第几页
     * @param ps 一页多少条数据
     * @param uid 用户id
     * @param key
     * @return
     * @throws Exception
     */
    public static UserByRecommendBean getUsersByRecommend(Context context, int r, int pn, int ps, String uid, String key) throws Exception {
        
        StringBuilder locationBuilder = null;
        String reqUrl = null;  
        
        String reqUri = null;
        String testOrOnlineIp = OnlineUtil.getTestOrProductAps();
        String verCode = OnlineUtil.getVerCode(context);
        
        String httpType = "GET";
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = StringUtil.getRandomString(8);
        
        locationBuilder = new StringBuilder();
        // pn selects the page and ps its size, for example pn=1, ps=20 gives
        // "/music/acc/getUsersByRecomment?v=V&pn=1&ps=20&r=42". This request is always signed.
        locationBuilder.append("/music/acc/getUsersByRecomment?").append("v=").append(verCode).append("&pn=").append(pn).append(
                "&ps=").append(ps).append("&r=").append(r);
        reqUrl = testOrOnlineIp + locationBuilder.toString();
        reqUri = locationBuilder.toString();
        
        String helpIp = OnlineUtil.getTestOrProductApsTwo();
        String mac = generate(uid, ts, nonce, httpType, helpIp, reqUri, key);
        StringBuilder tempAuthorization = new StringBuilder("MAC ");
        
        tempAuthorization.append("id=\"").append(uid).append("\",");
        tempAuthorization.append("ts=\"").append(ts).append("\",");
        tempAuthorization.append("nonce=\"").append(nonce).append("\",");
        tempAuthorization.append("mac=\"").append(mac).append("\"");
        
        String authorization = tempAuthorization.toString();
        String jsonStr = OnlineUtil.getJSONStringByHttpURLConnection(context, reqUrl, "", "GET", authorization);
        UserByRecommendBean userByRecommendBean = parseJsonAndreUserByRecommend(jsonStr);
		return userByRecommendBean;
    }
    
    /**
     * function 解析json
     *
     * @param recommendStr
     * @return
     */
    private static UserByRecommendBean parseJsonAndreUserByRecommend(String recommendStr) {
        // Never returns null. Without "data" the list stays empty and total stays 0, and a field
        // type mismatch stops the loop with the earlier users kept.
        UserByRecommendBean userByRecommendBean = new UserByRecommendBean();
        if (null != recommendStr) {
            try {
                JSONObject recommendObj = new JSONObject(recommendStr);
                JSONArray listArray = recommendObj.getJSONArray("data");
                
                if (recommendObj.has("total")) {
                    userByRecommendBean.setTotal(recommendObj.getInt("total"));
                }
                
                int arrayLen =listArray.length();
                for (int i = 0; i < arrayLen; i++) {
                    JSONObject jsonObject = listArray.getJSONObject(i);
                    UsersByRecommendItem usersByRecommendItem = new UsersByRecommendItem();
                    usersByRecommendItem.setUserId(jsonObject.has("i") ? jsonObject.getString("i") : ""); // user的id
                    usersByRecommendItem.setBirthDay(jsonObject.has("b") ? jsonObject.getString("b") : "");  // 生日
                    usersByRecommendItem.setUserArea(jsonObject.has("u") ? jsonObject.getString("u") : "");  // 用户地址
                    // Sex and status default to -1 when absent; the other fields default to "".
                    usersByRecommendItem.setSex(jsonObject.has("x") ? jsonObject.getInt("x") : -1);   // 性别
                    usersByRecommendItem.setNickName(jsonObject.has("n") ? jsonObject.getString("n") : ""); // 昵称
                    usersByRecommendItem.setPhoto(jsonObject.has("p") ? jsonObject.getString("p") : "");   // 头像
                    usersByRecommendItem.setStatus(jsonObject.has("s") ? jsonObject.getInt("s") : -1);
                    usersByRecommendItem.setIv(jsonObject.has("iv") ? jsonObject.getString("iv") : "");
                    userByRecommendBean.getUserbyRecommendItems().add(usersByRecommendItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userByRecommendBean;
    }
    
    public static boolean getRecomText(Context context) throws Exception {
    	StringBuilder locationBuilder = null;
        String reqUrl = null;

        boolean success = false;
        
        // Hash sets drop duplicate texts, so each saved set may hold fewer than the 20 texts
        // requested.
        HashSet<String> songTempimmutableSetArrayList = new HashSet<String>();
        HashSet<String> songlistTempimmutableSetArrayList = new HashSet<String>();
    	
    	// Asks the server for up to 20 recommendation texts.
    	int number = 20;
    	locationBuilder = new StringBuilder(); 
    	String verCode = OnlineUtil.getVerCode(context);
    	String modelType = DeviceUtil.getModelTpye();
    	String recommendUrlFront = OnlineUtil.getTestOrProductAps();
    	locationBuilder.append("/music/api/recomTextGet.do?").append("n=").append(number).append("&v=").append(verCode).append("&mt=").append(modelType);
        reqUrl = recommendUrlFront + locationBuilder.toString();
    	// Sent through the HTTPS helper without any Authorization header or context. A null reply
    	// returns false at once.
    	String jsonString = OnlineUtil.getResponseStringByHttpsURLConnection(reqUrl, "GET");
    	if(jsonString == null) {
    		return false;
    	}
    	
    	try {
    		JSONObject object = new JSONObject(jsonString);
    		
    		JSONArray jsonArray = object.getJSONArray("l");
    		int arrayLen = jsonArray.length();
    		for(int i = 0; i < arrayLen; i++) {
    			JSONObject itemObject = jsonArray.getJSONObject(i);
    			// Items with t == 1 go to the song set, any other t value goes to the song-list
    			// set, and items without "t" are skipped.
    			if(itemObject.has("t")) {
    				if(itemObject.getInt("t") == 1) {
    					// An item with "t" but no "r" throws JSONException. The catch then returns
    					// false with nothing saved, because saving only happens after the loop.
    					songTempimmutableSetArrayList.add(itemObject.getString("r"));
    				} else {
    					songlistTempimmutableSetArrayList.add(itemObject.getString("r"));
    				}
    			} 
    		}
    		// Both sets must be non-empty. Otherwise the stored texts are left unchanged and the
    		// method returns false.
    		if(songTempimmutableSetArrayList.size() > 0 && songlistTempimmutableSetArrayList.size() > 0) {
    			MusicPreference.setSongRecommendText(context, songTempimmutableSetArrayList);
            	MusicPreference.setSonglistRecommendText(context, songlistTempimmutableSetArrayList);
            	success = true;
    		}
    	} catch (JSONException e) {
    		LogUtil.d(TAG, "getRecomText e = " + e);
    	}
    	
    	return success;
    }

    /**
     * function 生成mac
     *
     * @param id
     * @param ts
     * @param nonce
     * @param httpType
     * @param host
     * @param uri
     * @param key
     * @return
     */
    public static String generate(String id, String ts, String nonce, String httpType, String host, String uri, String key)
            throws InvalidKeyException, NoSuchAlgorithmException {
        // The parts are joined with no separators. Example: id "u1", ts "100", nonce "abcdefgh",
        // "GET", host "h", uri "/p?v=1" gives "u1100abcdefghGETh/p?v=1", and a null part is
        // appended as the text "null".
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append(id).append(ts).append(nonce).append(httpType).append(host).append(uri);
        // The joined string is hashed with key by CryptoUtility.hmacSHA1Encrypt, and the resulting
        // bytes are Base64-encoded into the mac value of the header.
        byte[] ciphertextByte = CryptoUtility.hmacSHA1Encrypt(key, stringBuffer.toString());
        String ciphertextStr = Base64.encodeBytes(ciphertextByte);
        return ciphertextStr;
    }    
    
    /**
     * function 获取推荐模块，服务器天才音乐人
     *
     * @param context 上下文对象
     * @param t 推荐类型
     * @param p 推荐周期
     * @return
     */
    public static RecommendSongsGotTalentBean getRecommendGotTalentInfo(Context context, int t, int p, int r, int ix) throws Exception {
    	RecommendSongsGotTalentBean recommendSongsGotTalentBean = null;
        // Returns null when the network is disabled in AppConfig.
        if (!AppConfig.getInstance().isEnableNetwork()) {
        	return recommendSongsGotTalentBean;
        }
        StringBuilder locationBuilder = null;
        String reqUrl = null;
        String verCode = OnlineUtil.getVerCode(context);
        String testOrOnlineIp = OnlineUtil.getTestOrProductAps();
        locationBuilder =  new StringBuilder("/music/acc/talentGet.do?");
        // t and p are the type and period, per the doc comment above. Example:
        // "/music/acc/talentGet.do?v=V&t=1&p=7&r=20&ix=0".
        locationBuilder.append("v=").append(verCode).append("&t=").append(t).append("&p=").append(p).append("&r=").append(r).append("&ix=").append(ix);
        reqUrl =testOrOnlineIp +  locationBuilder.toString();
        
        // This request is unsigned: an empty string is passed as the Authorization argument.
        String jsonStr = OnlineUtil.getJSONStringByHttpURLConnection(context, reqUrl, "", "GET", "");
        recommendSongsGotTalentBean = parseJsonToRecommendSongsGotTalentBean(jsonStr);
		return recommendSongsGotTalentBean;
    }
    
    public static RecommendSongsGotTalentBean parseJsonToRecommendSongsGotTalentBean(String recommendStr) {
    	// Never returns null. The list is read from "l" rather than "data", and no total is read;
    	// a missing "l" leaves only the update time set.
    	RecommendSongsGotTalentBean recommendSongsGotTalentBean = new RecommendSongsGotTalentBean();
        if (null != recommendStr) {
            try {
            	JSONObject recommendObj = new JSONObject(recommendStr);
                String updateTime = recommendObj.has("t") ? recommendObj.getString("t") : "";
                recommendSongsGotTalentBean.setUpdateTime(updateTime);
                JSONArray listArray = recommendObj.getJSONArray("l");
               
                int arrayLen =listArray.length();
                for (int i = 0; i < arrayLen; i++) {
                    JSONObject jsonObject = listArray.getJSONObject(i);
                    RecommendSongsGotTalentItemBean recommendSongsGotTalentItemBean = new RecommendSongsGotTalentItemBean();
                    // Praises and listeners are read as longs here, defaulting to -1.
                    recommendSongsGotTalentItemBean.setPraises(jsonObject.has("p") ? jsonObject.getLong("p") : -1);
                    recommendSongsGotTalentItemBean.setUserNickName(jsonObject.has("n") ? jsonObject.getString("n") : "");
                    recommendSongsGotTalentItemBean.setUserId(jsonObject.has("ui") ? jsonObject.getString("ui") : "");
                    recommendSongsGotTalentItemBean.setUserPic(jsonObject.has("up") ? jsonObject.getString("up") : "");
                    recommendSongsGotTalentItemBean.setIndex(jsonObject.has("ix") ? jsonObject.getInt("ix") : -1);
                    recommendSongsGotTalentItemBean.setListeners(jsonObject.has("l") ? jsonObject.getLong("l") : -1);
                    recommendSongsGotTalentItemBean.setIv(jsonObject.has("iv") ? jsonObject.getString("iv") : "");
                    recommendSongsGotTalentBean.getRecommendSongsGotTalentItemBeanList().add(recommendSongsGotTalentItemBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return recommendSongsGotTalentBean;
    }
    
    /**
     * 按当前主题设置推荐标签页上RadioButton的文字颜色，需要时也设置背景
     * @param rootView
     * @param checkId 该RadioButton的id
     * @param isDrawable 是否同时设置背景
     */
    public static void setRecommendSongsRadioButtonSelectorColor(View rootView, int checkId,  boolean isDrawable) {
    	RadioButton radioButton = (RadioButton) rootView.findViewById(checkId);
    	ColorStateList csl = null;
    	Drawable bgDrawable = null;
    	// Only THEME_TYPE_WHITE uses the light resources; any other theme type falls through to
    	// the dark ones.
    	if (SkinMgr.getInstance().getThemeType()== SkinMgr.THEME_TYPE_WHITE) {
    		csl = GnMusicApp.getInstance().getResources().getColorStateList(R.drawable.recommend_rank_tab_selector);
    		if (isDrawable) {
    			bgDrawable = GnMusicApp.getInstance().getResources().getDrawable(R.drawable.recommend_rank_tab_listening_drawable_selector_lighttheme);
    		} 
    	} else {
    		csl = GnMusicApp.getInstance().getResources().getColorStateList(R.drawable.recommend_rank_tab_selector_darktheme);
    		if (isDrawable) {
    			bgDrawable = GnMusicApp.getInstance().getResources().getDrawable(R.drawable.recommend_rank_tab_listening_drawable_selector_darktheme);
    		}
    	}
		// When isDrawable is false, bgDrawable stays null and the button keeps its existing
		// background; only the text colors are replaced.
		if (bgDrawable != null) {
			radioButton.setBackgroundDrawable(bgDrawable);
		}
    	radioButton.setTextColor(csl);
    }
    
    /**
     * 根据当前主题设置视图的背景色
     * @param rootView
     * @param ViewID
     * @param viewByLightTheme 浅色主题下的颜色
     * @param viewByDarkTheme 深色主题下的颜色
     */
    public static void setBgColorDependsOnSkinMgr(View rootView, int ViewID, String viewByLightTheme, String viewByDarkTheme) {
    	// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", and throws
    	// IllegalArgumentException for any string it cannot parse.
    	if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
    		rootView.findViewById(ViewID).setBackgroundColor(Color.parseColor(viewByLightTheme));
    	} else {
    		rootView.findViewById(ViewID).setBackgroundColor(Color.parseColor(viewByDarkTheme));
    	}
    }
}
