package com.android.music.ringtone;

import android.content.Context;
import android.util.Log;

import com.android.music.unicom.ResponseInfo;
import com.android.music.unicom.RingJSONResponse;
import com.android.music.unicom.UnicomRingJSONResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * China Unicom ring-back tone and ring list requests. Each operation asks
 * "<serverUri>/music/crbt/<operation>?<parameters>" and reads the JSON answer; a failed request gives null.
 */
public class JSONRequestHelper {
    private static final String TAG = "JSONRequestHelper";
    private static final JSONRequestHelper sInstance = new JSONRequestHelper();

    public static JSONRequestHelper getInstance() {
        return sInstance;
    }

    /** params are name/value pairs; a null value leaves its pair out. */
    private JSONObject request(String serverUri, String operation, Object... params) {
        try {
            StringBuilder url = new StringBuilder(serverUri).append("/music/crbt/").append(operation);
            char sep = '?';
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] != null) {
                    url.append(sep).append(params[i]).append('=')
                            .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
                    sep = '&';
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            try {
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.i(TAG, operation + " failed: " + e);
            return null;
        }
    }

    private static ResponseInfo toResponseInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        ResponseInfo info = new ResponseInfo();
        info.setResCode(json.optString("resCode", null));
        info.setResMsg(json.optString("resMsg", null));
        info.setState(json.optInt("state"));
        info.setTongId(json.optString("tongId", null));
        info.setUrl(json.optString("url", null));
        info.setUseDay(json.optString("useDay", null));
        info.setValidate(json.optString("validate", null));
        info.setPrice(json.optInt("price"));
        info.setRequestRingId(json.optString("ringId", null));
        return info;
    }

    private static RingJSONResponse toRing(JSONObject json) {
        RingJSONResponse ring = new RingJSONResponse();
        ring.mRingId = json.optString("ringId", null);
        ring.mRingName = json.optString("ringName", null);
        ring.mSingerName = json.optString("singerName", null);
        ring.mRingProvider = json.optString("provider", null);
        ring.mSongId = json.optString("songId", null);
        ring.mPlayUrl = json.optString("playUrl", null);
        ring.mPrice = json.optString("price", null);
        ring.mDueDate = json.optString("dueDate", null);
        ring.mDuration = json.optString("duration", null);
        ring.mImageUrl = json.optString("imageUrl", null);
        return ring;
    }

    private static List<Object> toList(JSONObject json, String key, boolean rings) {
        if (json == null) {
            return null;
        }
        List<Object> list = new ArrayList<Object>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (rings) {
                list.add(toRing(item));
            } else {
                ClassJSONResponse c = new ClassJSONResponse();
                c.mListId = item.optString("id", null);
                c.mListName = item.optString("name", null);
                list.add(c);
            }
        }
        return list;
    }

    private static UnicomRingJSONResponse toRingList(JSONObject json) {
        if (json == null) {
            return null;
        }
        UnicomRingJSONResponse response = new UnicomRingJSONResponse();
        response.mResultCode = json.optString("resCode", null);
        response.mResultMsg = json.optString("resMsg", null);
        response.mTotalCount = json.optString("totalCount", "0");
        response.mRingList = toList(json, "rings", true);
        return response;
    }

    public UnicomRingJSONResponse startUnicomSearch(Context context, String serverUri, String keyword, int begin) {
        return toRingList(request(serverUri, "search", "keyword", keyword, "begin", begin));
    }

    public HotwordsResponse getHotWords(Context context, String serverUri, String mnc) {
        JSONObject json = request(serverUri, "hotwords", "mnc", mnc);
        if (json == null) {
            return null;
        }
        HotwordsResponse response = new HotwordsResponse();
        response.mResCode = json.optString("resCode", null);
        response.mResMsg = json.optString("resMsg", null);
        response.mTotalCount = json.optString("totalCount", "0");
        response.mHotWords = new ArrayList<String>();
        JSONArray words = json.optJSONArray("words");
        for (int i = 0; words != null && i < words.length(); i++) {
            response.mHotWords.add(words.optString(i));
        }
        return response;
    }

    public UnicomRingJSONResponse getSpreadList(Context context, String serverUri, String type, String param) {
        return toRingList(request(serverUri, "spreadList", "type", type, "id", param));
    }

    public UnicomRingJSONResponse getBannerInfo(Context context, String serverUri, String type, String param) {
        return toRingList(request(serverUri, "spreadInfo", "type", type, "id", param));
    }

    public ResponseInfo unicomQueryDefaultRing(Context context, String serverUri, String number) {
        return toResponseInfo(request(serverUri, "queryDefault", "number", number));
    }

    public UnicomRingJSONResponse unicomGetOrderedList(Context context, String serverUri, String number, int pageIndex) {
        return toRingList(request(serverUri, "orderedList", "number", number, "page", pageIndex));
    }

    public ResponseInfo setUnicomDefaultRingtone(Context context, String serverUri, String number, String ringId) {
        return toResponseInfo(request(serverUri, "setDefault", "number", number, "ringId", ringId));
    }

    public ResponseInfo startUnicomLogin(Context context, String serverUri, String number, String password) {
        return toResponseInfo(request(serverUri, "login", "number", number, "password", password));
    }

    public ResponseInfo getLoginPassword(Context context, String serverUri, String number) {
        return toResponseInfo(request(serverUri, "loginPassword", "number", number));
    }

    public List unicomListByClass(Context context, String serverUri, String classId, int begin, String carrier) {
        return toList(request(serverUri, "listByClass", "id", classId, "begin", begin, "carrier", carrier), "rings", true);
    }

    public List unicomListByChart(Context context, String serverUri, String chartId, int begin, String carrier) {
        return toList(request(serverUri, "listByChart", "id", chartId, "begin", begin, "carrier", carrier), "rings", true);
    }

    public ResponseInfo getVerifycode(Context context, String serverUri, String number, boolean isOpenMonthly, String ringId) {
        return toResponseInfo(request(serverUri, "verifycode", "number", number, "monthly", isOpenMonthly, "ringId", ringId));
    }

    public ResponseInfo queryRingtoneValidateAndPrice(Context context, String serverUri, String ringId) {
        return toResponseInfo(request(serverUri, "price", "ringId", ringId));
    }

    public List listChart(Context context, String serverUri, int pageIndex) {
        return toList(request(serverUri, "charts", "page", pageIndex), "lists", false);
    }

    public List listClass(Context context, String serverUri, String parentId, int pageIndex) {
        return toList(request(serverUri, "classes", "parentId", parentId, "page", pageIndex), "lists", false);
    }

    public List listByClass(Context context, String serverUri, String classId, int pageIndex) {
        return toList(request(serverUri, "listByClass", "id", classId, "page", pageIndex), "rings", true);
    }

    public List listByChart(Context context, String serverUri, String chartId, int pageIndex) {
        return toList(request(serverUri, "listByChart", "id", chartId, "page", pageIndex), "rings", true);
    }

    public List listRingCharts(Context context, String serverUri, int pageIndex) {
        return toList(request(serverUri, "ringCharts", "page", pageIndex), "lists", false);
    }

    public List listRingsByChart(Context context, String serverUri, String chartId, int pageIndex) {
        return toList(request(serverUri, "ringsByChart", "id", chartId, "page", pageIndex), "rings", true);
    }

    public RingInfo getRingInfoById(Context context, String serverUri, String ringId) {
        JSONObject json = request(serverUri, "ringInfo", "ringId", ringId);
        if (json == null) {
            return null;
        }
        RingInfo info = new RingInfo();
        info.mRingId = json.optString("ringId", null);
        info.mRingName = json.optString("ringName", null);
        info.mSingerName = json.optString("singerName", null);
        info.mPrice = json.optString("price", null);
        info.mValidate = json.optString("validate", null);
        info.mPlayUrl = json.optString("playUrl", null);
        return info;
    }

    public ResponseInfo checkUnicomCrbt(Context context, String serverUri, String number) {
        return toResponseInfo(request(serverUri, "check", "number", number));
    }

    public ResponseInfo prelistenUnicomCrbt(Context context, String serverUri, String ringId) {
        return toResponseInfo(request(serverUri, "prelisten", "ringId", ringId));
    }

    public ResponseInfo openUnicomCrbtNoVerifycode(Context context, String serverUri, String number) {
        return toResponseInfo(request(serverUri, "open", "number", number));
    }

    public ResponseInfo openUnicomCrbt(Context context, String serverUri, String number, String verifycode) {
        return toResponseInfo(request(serverUri, "open", "number", number, "verifycode", verifycode));
    }

    public ResponseInfo orderUnicomCrbt(Context context, String serverUri, String number, String ringId) {
        return toResponseInfo(request(serverUri, "order", "number", number, "ringId", ringId));
    }
}
