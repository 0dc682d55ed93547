/*
 * Base for typed POST calls: postData sends the given body to the subclass's makeUrl through
 * RequestApi, along with headers added earlier, and hands the raw RequestResult to the subclass's
 * parseJson.
 */
package com.android.music.network.service;

import android.content.Context;

import com.android.music.network.NetException;
import com.android.music.network.request.RequestApi;
import com.android.music.network.request.RequestApi.RequestResult;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePostRequest<T> {

    protected static final String TAG = "BasePostRequest";

    protected Context mContext;

    private Map<String, String> mHeaderParams;

    protected BasePostRequest(Context context) {
        mContext = context;
    }

    protected abstract String makeUrl() throws NetException;

    protected abstract T parseJson(RequestResult requestResult) throws NetException;

    public T postData(String requestBody) throws NetException {
        RequestResult rr = RequestApi.getInstance(mContext).requestPost(makeUrl(), requestBody,
                mHeaderParams);
        // rr is passed on unchecked, so handling a null result is left to parseJson.
        return parseJson(rr);
    }

    public void appendHeaderParam(String key, String value) {
        // Unlike the GET base, keys and values are stored without an emptiness check; the map is
        // created on first use.
        if (mHeaderParams == null) {
            mHeaderParams = new HashMap<String, String>();
        }
        mHeaderParams.put(key, value);
    }

    public String getRequestType() {
        return "POST";
    }
}
