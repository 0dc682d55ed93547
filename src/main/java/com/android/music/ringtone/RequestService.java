package com.android.music.ringtone;

import android.util.Log;

import com.android.music.GnMusicApp;
import com.android.music.unicom.ResponseInfo;
import com.android.music.unicom.UnicomRingJSONResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * China Mobile ring-back tone requests. Each operation posts an XML request to
 * "<serverUri>/<operation>" through CmccRequestCore and reads the XML answer into the matching
 * response object.
 */
public class RequestService {
    private static final String TAG = "RequestService";
    private static final RequestService sInstance = new RequestService();

    public static RequestService getInstance() {
        return sInstance;
    }

    private <T extends CrbtResponseCommon> T post(String serverUri, String operation, String imsi, String ringId,
            String extra, T response) {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>");
        if (ringId != null) {
            body.append("<musicId>").append(ringId).append("</musicId>");
        }
        if (extra != null) {
            body.append("<extra>").append(extra).append("</extra>");
        }
        body.append("</request>");
        String xml = CmccRequestCore.request(GnMusicApp.getInstance(), serverUri + "/" + operation,
                body.toString().getBytes(), imsi);
        if (xml == null || xml.length() == 0) {
            return null;
        }
        new CrbtXmlParser().parserXml(response.getResInfo(), response.getResKey(), xml);
        return response;
    }

    public CrbtResponseCommon checkCrbt(String serverUri, String imsi) {
        return post(serverUri, "check", imsi, null, null, new CmccCrbtResponse.CrbtOpenCheckResponse());
    }

    public CrbtResponseCommon openCrbt(String serverUri, String imsi) {
        return post(serverUri, "open", imsi, null, null, new CrbtResponseCommon());
    }

    public CrbtResponseCommon orderCrbt(String serverUri, String imsi, String ringId) {
        return post(serverUri, "order", imsi, ringId, null, new CrbtResponseCommon());
    }

    public CrbtResponseCommon oneKeyOrder(String serverUri, String imsi, String ringId, boolean isOneKeyVip) {
        return post(serverUri, "oneKeyOrder", imsi, ringId, String.valueOf(isOneKeyVip), new CrbtResponseCommon());
    }

    public CrbtResponseCommon prelistenCrbt(String serverUri, String imsi, String ringId) {
        return post(serverUri, "prelisten", imsi, ringId, null, new CmccCrbtResponse.CrbtPrelistenResponse());
    }

    public CrbtResponseCommon streamQuery(String serverUri, String imsi, String ringId) {
        return post(serverUri, "streamQuery", imsi, ringId, null, new CmccCrbtResponse.SteamQueryResponse());
    }

    /** Opens the monthly ring-back tone membership; the answer carries the result code. */
    public ResponseInfo openVip(String serverUri, String imsi, String type) {
        CrbtResponseCommon response = post(serverUri, "openVip", imsi, null, type, new CrbtResponseCommon());
        if (response == null) {
            return null;
        }
        ResponseInfo info = new ResponseInfo();
        info.setResCode(response.getResCode());
        info.setResMsg(response.getResMsg());
        return info;
    }

    public ResponseInfo getOrderedRingList(String serverUri, String imsi) {
        CrbtResponseCommon response = post(serverUri, "orderedList", imsi, null, null, new CrbtResponseCommon());
        if (response == null) {
            return null;
        }
        ResponseInfo info = new ResponseInfo();
        info.setResCode(response.getResCode());
        info.setResMsg(response.getResMsg());
        return info;
    }

    public UnicomRingJSONResponse startCmccSearch(String serverUri, String keyword, int begin, String imsi) {
        return JSONRequestHelper.getInstance().startUnicomSearch(GnMusicApp.getInstance(), serverUri, keyword, begin);
    }

    /** 1 when the music server offers the ring-back tone membership, else 0; -1 when it cannot be asked. */
    public int getLocalServerStatusOfVip(String serverUrl) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl + "/music/crbt/vipStatus?t="
                    + URLEncoder.encode(String.valueOf(System.currentTimeMillis()), "UTF-8")).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return Integer.parseInt(out.toString("UTF-8").trim());
        } catch (Exception e) {
            Log.i(TAG, "getLocalServerStatusOfVip " + e);
            return -1;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
