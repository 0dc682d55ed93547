/*
 * POST request for one tab's news stream that saves the result and records its leading banner
 * before delivery. Once the base class accepts the JSON, parse builds the bean list; updateDB then
 * stores the first item's banner fields in shared preferences under tab-keyed names and inserts
 * the other items into the news database in reverse order, and updateCache resets the ads app
 * list. Failures go to a separate RequestNewsErrorCallback together with the request's
 * "refreshtype" post param, so the caller can tell which kind of refresh failed.
 */
package com.obtatec.infostreamsdk.netinterface.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtatec.infostreamsdk.db.proxy.NewsDBProxy;
import com.obtatec.infostreamsdk.gioneeads.GioneeAdsParamUtil;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.infostreamsdk.netinterface.RequestParams;
import com.obtatec.infostreamsdk.netinterface.parser.NewsStreamParserUtils;
import com.obtatec.infostreamsdk.util.InfoStreamSharedPre;
import com.obtatec.infostreamsdk.util.log.LLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * POST request for a news stream; each request reports its errors with its own callback and params.
 */
public class NewsStreamListRequest extends GnBaseRequest<List<NewsBean>> {
    private static final String TAG = "NewsStreamListRequest";
    /**
     * The error listener captures the constructor's callback, so assigning a new value to this
     * field does not change where errors are sent.
     */
    public RequestNewsErrorCallback mCallback;
    private RequestParams mParams;
    private Response.Listener<List<NewsBean>> mListener;

    public NewsStreamListRequest(Response.Listener<List<NewsBean>> listener, RequestNewsErrorCallback errorCallback,
                                 RequestParams requestParams) {
        super(Method.POST, requestParams.getOSSafeUrl(), createErrorListener(errorCallback, requestParams));
        mParams = requestParams;
        mListener = listener;
        mCallback = errorCallback;
    }

    private static Response.ErrorListener createErrorListener(final RequestNewsErrorCallback errorCallback,
                                                              final RequestParams requestParams) {
        // An error listener is always created, so each failure is logged even when no callback was
        // given.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorCallback != null) {
                    // Passes the value stored under "refreshtype" in the post params, which is
                    // null when that key is absent.
                    errorCallback.onErrorResponse(error, requestParams.getPostParams().get("refreshtype"));
                }
                LLog.d(TAG, "error msg: " + error.toString());
            }
        };
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected List<NewsBean> parse(String json) {
        List<NewsBean> list = null;
        try {
            list = NewsStreamParserUtils.getInstance().parseJson(json);
        } catch (JSONException e1) {
            e1.printStackTrace();
            LLog.e(TAG, e1.getMessage());
        }
        // A JSONException leaves the list null, which the base class reports as a ParseError.
        return list;
    }

    @Override
    protected void updateDB(List<NewsBean> list) {
        // A null or empty list skips both the banner and the database write, so any banner saved
        // earlier for the tab stays as it was.
        if (null == list || 0 == list.size()) {
            return;
        }
        boolean hasBanner = saveBannerToSharedPreference(list);
        saveNewsToDB(list, hasBanner);
    }

    @Override
    protected void updateCache(List<NewsBean> response) {
        // Runs after updateDB for every successfully parsed response, including an empty list.
        GioneeAdsParamUtil.resetAppList();
    }

    private boolean saveBannerToSharedPreference(List<NewsBean> list) {
        // The tabId is read before the item may be replaced, so the placeholder writes under the
        // same preference keys.
        NewsBean banner = list.get(0);
        String tabId = banner.getTabId();
        boolean hasBanner = true;
        // the first item is a banner only when its ad type is 0
        if (banner.getAdType() != 0) {
            // When the first item is not a banner, this empty placeholder with time 0 overwrites
            // whatever banner fields were saved before for this tab.
            banner = new NewsBean();
            banner.setTitle("");
            banner.setUrl("");
            banner.setImages(null);
            banner.setTabId(tabId);
            banner.setUpdateTime(0);
            banner.setClickUrl("");
            hasBanner = false;
        }
        // Each key is a field name followed by the tabId; for a tabId of "5" the keys are
        // "title5", "url5", "images5" and so on.
        InfoStreamSharedPre.saveString("title" + banner.getTabId(), banner.getTitle());
        InfoStreamSharedPre.saveString("url" + banner.getTabId(), banner.getUrl());
        InfoStreamSharedPre.saveString("images" + banner.getTabId(), getBannerImageUrl(banner));
        InfoStreamSharedPre.saveString("tab_id" + banner.getTabId(), banner.getTabId());
        InfoStreamSharedPre.saveString("click_url" + banner.getTabId(), banner.getClickUrl());
        InfoStreamSharedPre.saveLong("update_time" + banner.getTabId(), banner.getUpdateTime());
        return hasBanner;
    }

    private String getBannerImageUrl(NewsBean banner) {
        // Only the first image URL is kept; null or empty images give an empty string.
        return null == banner.getImages() || banner.getImages().isEmpty() ? "" : banner.getImages().get(0);
    }

    private void saveNewsToDB(List<NewsBean> list, boolean hasBanner) {
        List<NewsBean> newsBeans = new ArrayList<NewsBean>();
        // Index 0 is left out only when it was saved as the banner, and the loop runs backwards:
        // [banner, n1, n2, n3] inserts [n3, n2, n1], while [n1, n2] with no banner inserts [n2,
        // n1].
        int moveIndex = hasBanner ? 1 : 0;
        for(int i = list.size() -1; i >= moveIndex; i--) {
            newsBeans.add(list.get(i));
        }
        NewsDBProxy.getInstance().insert(newsBeans);
    }

    @Override
    protected Response.Listener<List<NewsBean>> getListener() {
        return mListener == null ? null : mListener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams == null ? super.getParams() : mParams.getPostParams();
    }

    /**
     * For catch error response data.
     */
    public interface RequestNewsErrorCallback {
        void onErrorResponse(VolleyError error, String param);
    }
}
