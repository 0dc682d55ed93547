/*
 * Base for typed GET calls: a subclass supplies the URL through makeUrl and overrides one of the
 * parseJson hooks. getData fetches through RequestApi, sending any headers collected by
 * appendHeaderParam, and converts the result. The header map is created lazily, so it stays null
 * until a pair with a non-empty key and value is added.
 */
package com.android.music.network.service;

import android.content.Context;
import android.text.TextUtils;

import com.android.music.network.NetException;
import com.android.music.network.request.RequestApi;
import com.android.music.network.request.RequestApi.RequestResult;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseGetRequest<T> {

    protected static final String TAG = "BaseGetRequest";

    protected Context mContext;

    private Map<String, String> mHeaderParams;

    protected BaseGetRequest(Context context) {
        mContext = context;
    }

    protected abstract String makeUrl() throws NetException;

    protected T parseJson(String jsonText) throws NetException {
        return null;
    }

    protected T parseJson(RequestResult requestResult) throws NetException {
        return null;
    }

    public T getData() throws NetException {
        T result = null;
        RequestResult rr = getJsonText();
        if (rr != null) {
            result = parseJson(rr);
            // The RequestResult overload is tried first. The String overload runs only if that
            // yields null and a body string exists, so a subclass overriding neither hook gets
            // null.
            if (result == null && rr.resultJsonString != null) {
                result = parseJson(rr.resultJsonString);
            }
        }
        return result;
    }

    private RequestResult getJsonText() throws NetException {
        return RequestApi.getInstance(mContext).requestGetString(makeUrl(), mHeaderParams);
    }

    public String getRequestType() {
        return "GET";
    }

    public void appendHeaderParam(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (mHeaderParams == null) {
                mHeaderParams = new HashMap<String, String>();
            }
            mHeaderParams.put(key, value);
        }
    }
}
