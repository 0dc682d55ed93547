/*
 * Calls the pay server's account endpoints and turns their JSON replies into small holder objects.
 * Each public method picks a host, builds the request, sends it through OnlineUtil and hands the
 * reply to a private parser. The parsers catch JSON errors and return a holder whose fields keep
 * their defaults (null or 0) for any missing key. getUserInfo and getOrderInfo also sign their
 * request: they build a MAC Authorization value from the caller's id, the current time in seconds,
 * an 8-character random nonce and a digest from generate keyed with the access token.
 */
package com.android.music.pay;

import android.content.Context;
import android.util.Log;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.OnlineUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import net.iharder.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {

    private static final String TAG = "PayUtil";

    public static Attestation getAttestation(Context context, String access_token) throws Exception {

        // Stays null when there is no network (after the alert is shown) or when AppConfig
        // disables network use, so callers must check it before reading fields.
        Attestation list = null;
        if (!NetworkUtil.isNetworkConnected(GnMusicApp.getInstance())) {
            OnlineUtil.showAlertIfHasnoNetwork();
        } else if (AppConfig.getInstance().isEnableNetwork()) {

            String sRequestUrl;
            String version = OnlineUtil.getVerCode(context);
            DeviceUtil value = new DeviceUtil(context);
            String imie = value.getDeviceId();
            sRequestUrl = "http://t-music.vendor.example/music/acc/auth.do?v=" + version;
            // The body carries the access token under "at" and the device id under "i".
            String JSONString = "{\"at\":" + access_token + ",i:" + imie + "}";
            
            // When readCommunicationEnvironment is true, the second host replaces the first; the
            // path and the version query stay the same.
            boolean value2 = OnlineUtil.readCommunicationEnvironment();
            if(value2)
        	{
        		sRequestUrl = "http://music.vendor.example/music/acc/auth.do?v=" + version;
        	}
            LogUtil.i(TAG, "feedbackCurrentWords sRequestUrl = " + sRequestUrl);
            Log.d("pay_debug", "feedbackCurrentWords sRequestUrl = " + sRequestUrl);

            // parseJson catches any failure, so a reply that cannot be parsed still yields an
            // Attestation with secret null and time 0.
            String responsestr = OnlineUtil.getResponsetringByHttpURLConnection(sRequestUrl, JSONString, "POST");
            list = parseJson(responsestr);
        }
        return list;
    }
    
    private static Attestation parseJson(String str) {

        // Created before parsing so that it is returned even when the string is not JSON.
        Attestation list = new Attestation();
        try {
            JSONObject jsonObject = new JSONObject(str);

            if (jsonObject.has("k")) {
                list.secret = jsonObject.getString("k");
            }
            if (jsonObject.has("x")) {
                // The value is read as a long. A value that cannot be read that way makes getLong
                // throw, and the catch below leaves time at 0 while secret may already be set.
                list.time = jsonObject.getLong("x");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    public static ProductInfo getProductInfo(Context context) throws Exception {
        String version = OnlineUtil.getVerCode(context);
        String sRequestUrl = "http://t-music.vendor.example/music/acc/product.do?v=" + version;
        // Unlike getAttestation, there is no connectivity or AppConfig check here; the request is
        // sent whatever the state.
        boolean value = OnlineUtil.readCommunicationEnvironment();
        if(value)
    	{
    		sRequestUrl = "http://music.vendor.example/music/acc/product.do?v=" + version;
    	}
        
        
        // Sent as GET with an empty body; only the version query carries data.
        String responsestr = OnlineUtil.getResponsetringByHttpURLConnection(sRequestUrl, "", "GET");
        Log.d("pay_debug", "responseStr = " + responsestr);
        return responseProductInfo(responsestr);
    }
    
    private static ProductInfo responseProductInfo(String str) {

        ProductInfo list = new ProductInfo();
        // A null reply gives an empty ProductInfo with version null.
        if (str != null) {
            PayProductItem productItem;
            try {
                    JSONObject jsonObject = new JSONObject(str);

                    // A reply without "s" throws here before "v" is read, so the catch returns a
                    // ProductInfo with no items and no version.
                    JSONArray jsonarray = jsonObject.getJSONArray("s");

                    if (jsonObject.has("v")) {
                        list.version = jsonObject.getString("v");
                    }

                    int size = jsonarray.length();
                    // Items are appended in array order. If one item throws part way through, the
                    // items already added stay and the rest are skipped.
                    for (int i = 0; i < size; i++) {
                        JSONObject itemObject = jsonarray.getJSONObject(i);
                        productItem = new PayProductItem();

                        if (itemObject.has("pi")) {
                            // getInt throws for a "pi" that is not numeric, which ends the loop
                            // through the catch below.
                            productItem.setProductid(itemObject.getInt("pi"));
                        }
                        if (itemObject.has("pn")) {
                            productItem.setProductname(itemObject.getString("pn"));
                        }
                        if (itemObject.has("p")) {
                            productItem.setPrice(itemObject.getString("p"));
                        }
                        if (itemObject.has("d")) {
                            productItem.setDecription(itemObject.getString("d"));
                        }
                        list.productItem.add(productItem);
                    }
            } catch (JSONException e) {
                Log.d("pay_debug", "JSONException e = " + e);
                e.printStackTrace();
            }

        }
        return list;
    }

    public static UserInfo getUserInfo(Context context, String id, String token ) throws Exception {
        String version = OnlineUtil.getVerCode(context);
        String test_version = OnlineUtil.getTestOrProductAps();
        String test_version_two = OnlineUtil.getTestOrProductApsTwo();
        // The request URL uses the host from getTestOrProductAps. The signed string instead takes
        // getTestOrProductApsTwo as host and requestUrl (the path without a host) as uri.
        StringBuilder stringBuilder = new StringBuilder(test_version);
        stringBuilder.append("/music/acc/UserInfoGet.do?v=");
        String sRequestUrl = stringBuilder.toString() + version;
        String  token2 = token;
        String httpmethod = "GET";
        String requestUrl;
        
        requestUrl = "/music/acc/UserInfoGet.do" + "?v=" + version;   
        StringBuilder auth = new StringBuilder("MAC ");
        // Seconds since the epoch, e.g. 1700000123456 ms becomes "1700000123".
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        // A fresh nonce of 8 characters from a 62-character alphabet is drawn on each call.
        String nonce = StringUtil.getRandomString(8);
        auth.append("id=\"").append(id).append("\",");
        auth.append("ts=\"").append(ts).append("\",");
        auth.append("nonce=\"").append(nonce).append("\",");
        String mac = generate(id, ts, nonce, httpmethod, test_version_two, requestUrl, token2);
        // The header ends up as MAC id="…",ts="…",nonce="…",mac="…", with no comma after the mac.
        auth.append("mac=\"").append(mac).append("\"");
        Log.d("pay_debug", "auth = " + auth.toString());
        Log.d("pay_debug", "requestUrl = " + sRequestUrl);
        
        // Sent as POST with an empty body, with the MAC string passed as the authorization
        // argument of getJSONStringByHttpURLConnection.
        String responsestr = OnlineUtil.getJSONStringByHttpURLConnection(context,sRequestUrl, "", "POST",auth.toString());
        Log.d("pay_debug", "response = " + responsestr);
        return userInfoparseJson(responsestr);
    }
    
    private static UserInfo userInfoparseJson(String str) {

        UserInfo list = new UserInfo();
        try {
            JSONObject jsonObject = new JSONObject(str);
            
            if (jsonObject.has("n")) {
                list.username = jsonObject.getString("n");
            }
            if (jsonObject.has("l")) {
                list.userlevel = jsonObject.getInt("l");
            }
            if (jsonObject.has("pv")) {
                list.userversion = jsonObject.getString("pv");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Follows the same signing steps as getUserInfo but for the order path; httpmethod "POST" is
     * signed, and JSONString is sent as the body.
     */
    public static OrderInfo getOrderInfo(Context context, String id, String token, String JSONString) throws Exception {
        String version = OnlineUtil.getVerCode(context);
        String test_version = OnlineUtil.getTestOrProductAps();
        String test_version_two = OnlineUtil.getTestOrProductApsTwo();
        StringBuilder stringBuilder = new StringBuilder(test_version);
        stringBuilder.append("/music/acc/order.do?v=");
        String sRequestUrl = stringBuilder.toString() + version;
        String  token2 = token;
        String httpmethod = "POST";
        String requestUrl;
        
        requestUrl = "/music/acc/order.do" + "?v=" + version;
        StringBuilder auth = new StringBuilder("MAC ");
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = StringUtil.getRandomString(8);
        auth.append("id=\"").append(id).append("\",");
        auth.append("ts=\"").append(ts).append("\",");
        auth.append("nonce=\"").append(nonce).append("\",");
        String mac = generate(id, ts, nonce, httpmethod, test_version_two, requestUrl, token2);
        auth.append("mac=\"").append(mac).append("\"");
        
        Log.d("pay_debug", "JSONString = " + JSONString);
        String responsestr = OnlineUtil.getJSONStringByHttpURLConnection(context,sRequestUrl, JSONString, "POST",auth.toString());
        Log.d("pay_debug", "response = " + responsestr);
        return orderInfoparseJson(responsestr);
    }
    
    private static OrderInfo orderInfoparseJson(String str) {

        // Both fields are read as strings, so "st" stays text here, unlike the long time in
        // Attestation.
        OrderInfo list = new OrderInfo();
        try {
            JSONObject jsonObject = new JSONObject(str);
            
            if (jsonObject.has("on")) {
                list.order = jsonObject.getString("on");
            }
            if (jsonObject.has("st")) {
                list.time = jsonObject.getString("st");
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; any other exception from parsing reaches the
            // caller.
            e.printStackTrace();
        }
        return list;
    }
    

    /**
     * Generate mac: Base64 of HmacSHA1 over id, ts, nonce, method, host and uri,
     * keyed with the access token.
     */
    public static String generate(String mac_id, String ts, String nonce, String httpMethod, String host,
            String requestUri, String accessToken) throws InvalidKeyException, NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder();		
        // The pieces are joined with no separator. For example, id "a", ts "100", nonce "n1",
        // method "POST", host "h" and uri "/x?v=5" give "a100n1POSTh/x?v=5".
        sb.append(mac_id).append(ts).append(nonce).append(httpMethod).append(host).append(requestUri);
        byte [] mac = CryptoUtility.hmacSHA1Encrypt(accessToken,sb.toString());
        // HmacSHA1 gives 20 bytes, which Base64 turns into 28 characters ending in one '='.
        return Base64.encodeBytes(mac);
    }

    /**
     * Filled by parseJson. secret null and time 0 mean the keys were missing or the reply did not
     * parse.
     */
    public static class Attestation {
        public String secret = null; // 密钥
        public long time = 0;
    }
    
    /**
     * Filled by responseProductInfo. productItem starts as an empty list, so a reply without items
     * leaves it empty rather than null.
     */
    public static class ProductInfo {
        public ArrayList<PayProductItem> productItem = new ArrayList<PayProductItem>(); // 产品结构体
        public String version = null; // 版本号
    }
    
    /**
     * Filled by userInfoparseJson; userlevel 0 also stands for a missing "l".
     */
    public static class UserInfo {
        public String username = null; // 用户名
        public int userlevel = 0; // 用户等级
        public String userversion = null; // 音乐版本
    }
    
    /**
     * Filled by orderInfoparseJson from "on" and "st"; both stay null when absent.
     */
    public static class OrderInfo {
        public String order = null; // 订单号
        public String time = null; // 时间
    }
}
