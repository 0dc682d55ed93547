package com.obtatec.infostreamsdk.netinterface;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obtatec.infostreamsdk.infostream.InfoStreamManager;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;
import com.obtatec.infostreamsdk.netinterface.request.NewsChannelListRequest;
import com.obtatec.infostreamsdk.netinterface.request.NewsStreamListRequest;
import com.obtatec.infostreamsdk.util.InfoStreamConfig;

import java.util.List;

/**
 * Sends the stream's requests to the feed server through one Volley queue.
 */
public class NetInterfaceManager {
    private static final String HOST = "http://infostream.vendor.example/";
    private static final String CHANNEL_LIST_URL = HOST + "infostream/channels";
    private static final String NEWS_LIST_URL = HOST + "infostream/news";
    private static final NetInterfaceManager INSTANCE = new NetInterfaceManager();
    private RequestQueue mQueue;

    private NetInterfaceManager() {
    }

    public static NetInterfaceManager getInstance() {
        return INSTANCE;
    }

    private synchronized RequestQueue queue() {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(InfoStreamManager.getInstance().getApplicationContext());
        }
        return mQueue;
    }

    private RequestParams withDevice(RequestParams params) {
        InfoStreamConfig config = InfoStreamManager.getInstance().getConfig();
        return params.put("sdkid", InfoStreamManager.getInstance().getSdkID())
                .put("imei", config.imei_encode)
                .put("model", config.model)
                .put("rom", config.versionRom)
                .put("city", config.city)
                .put("gps", config.gps);
    }

    public void requestNewsChannelList(Response.Listener<List<NewsChannelBean>> listener) {
        queue().add(new NewsChannelListRequest(withDevice(new RequestParams(CHANNEL_LIST_URL, true)), listener));
    }

    public void requestNewsStreamList(Response.Listener<List<NewsBean>> listener,
            NewsStreamListRequest.RequestNewsErrorCallback errorCallback, String tabId, String tabName,
            String refreshType, int pageNumber) {
        RequestParams params = withDevice(new RequestParams(NEWS_LIST_URL, false))
                .put("tabid", tabId)
                .put("tabname", tabName)
                .put("refreshtype", refreshType)
                .put("page", String.valueOf(pageNumber));
        queue().add(new NewsStreamListRequest(listener, errorCallback, params));
    }

    /** Reports a show or click to the address the item carries; the reply is not read. */
    public void requestExposure(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        queue().add(new StringRequest(Request.Method.GET, url, null, null));
    }

    /** Drops the requests still waiting. */
    public synchronized void onDestroy() {
        if (mQueue != null) {
            mQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }
}
