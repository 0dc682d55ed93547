/*
 * GET request for the news channel list that labels each channel against the copy already stored
 * in the local database before delivering it. parse turns the JSON into beans, loads all stored
 * channels, and initStatus gives each a status code and appends the channels the server no longer
 * lists. The base class then hands that combined list to updateDB, which passes it to the database
 * proxy. Failures reach the caller's listener as a null list, so one listener handles both
 * outcomes.
 */
package com.obtatec.infostreamsdk.netinterface.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtatec.infostreamsdk.db.proxy.NewsChannelDBProxy;
import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;
import com.obtatec.infostreamsdk.netinterface.RequestParams;
import com.obtatec.infostreamsdk.netinterface.parser.NewsChannelParserUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NewsChannelListRequest extends GnBaseRequest<List<NewsChannelBean>> {
    private Response.Listener<List<NewsChannelBean>> mListener;
    private RequestParams mParams;

    public NewsChannelListRequest(RequestParams params, Response.Listener<List<NewsChannelBean>> listener) {
        // params must be non-null here, since its URL is read before the field is assigned.
        super(Method.GET, params.getOSSafeUrl(), createErrorListener(listener));
        mParams = params;
        mListener = listener;
    }

    @Override
    public Priority getPriority() {
        // HIGH priority lets Volley start this request ahead of NORMAL-priority requests still
        // waiting in the queue.
        return Priority.HIGH;
    }

    @Override
    protected List<NewsChannelBean> parse(String json) {
        List<NewsChannelBean> data = null;
        try {
            data = NewsChannelParserUtils.getInstance().parseJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A parse failure returns null, which the base class turns into a ParseError, so no
        // database comparison or write takes place.
        if (data == null) {
            return null;
        }
        // Statuses are computed against the rows stored before this response; the base class calls
        // updateDB only after parse returns.
        List<NewsChannelBean> dbData = NewsChannelDBProxy.getInstance().selectAll();
        initStatus(data, dbData);
        return data;
    }

    /**
     * state:
     * 0:old guys, no need to update
     * 1:new channels
     * 2:same tabId, but the channel data has changed.
     * 3.channels be deleted form server, but not be deleted from local memory.
     */
    private void initStatus(List<NewsChannelBean> newData, List<NewsChannelBean> oldData) {
        // Example: new [A, B2] against stored [B, C], where B2 shares B's tabId but differs: A
        // matches nothing and gets 1, B2 gets 2, and then C, missing from the new list, gets 3 and
        // is appended, giving [A, B2, C]. An equal stored item gives 0; the inner loop scans every
        // stored item, so the last match it finds decides the status.
        for (int i = 0; i < newData.size(); i++) {
            boolean isNewOne = true;
            for (int j = 0; j < oldData.size(); j++) {
                if (newData.get(i).equals(oldData.get(j))) {
                    isNewOne = false;
                    newData.get(i).setStatus(0);
                } else if (newData.get(i).getTabId().equals(oldData.get(j).getTabId())) {
                    isNewOne = false;
                    newData.get(i).setStatus(2);
                }
            }
            if (isNewOne) {
                newData.get(i).setStatus(1);
            }
        }
        // Stored channels whose tabId appears nowhere in the new list are marked 3 and added to
        // the returned list, so the stored bean objects themselves are changed and delivered.
        for (int i = 0; i < oldData.size(); i++) {
            boolean isNewOne = true;
            for (int j = newData.size() - 1; j >= 0; j--) {
                if (oldData.get(i).getTabId().equals(newData.get(j).getTabId())) {
                    isNewOne = false;
                }
            }
            if (isNewOne) {
                oldData.get(i).setStatus(3);
                newData.add(oldData.get(i));
            }
        }
    }

    @Override
    protected void updateDB(List<NewsChannelBean> response) {
        // The proxy receives the whole list with statuses, including the appended status-3
        // channels.
        NewsChannelDBProxy.getInstance().updateDB(response);
    }

    private static Response.ErrorListener createErrorListener(final Response.Listener<List<NewsChannelBean>> listener) {
        // With no success listener no error listener is made either, and Volley then drops
        // failures.
        return listener == null ? null : new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onResponse(null);
            }
        };
    }

    @Override
    protected Response.Listener<List<NewsChannelBean>> getListener() {
        return mListener == null ? null : mListener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Without params this falls back to Volley's default.
        return mParams == null ? super.getParams() : mParams.getPostParams();
    }
}
