/*
 * Base Volley request that turns a raw HTTP body into a typed result through subclass hooks.
 * parseNetworkResponse forces a charset onto the headers, decodes the body, checks the JSON's
 * top-level success flag, and only then calls the subclass parse. A null result becomes a
 * ParseError; a non-null one goes to updateDB, then updateCache, before being wrapped as a
 * success. deliverResponse then hands the result to whatever listener the subclass returns from
 * getListener. Both update hooks do nothing unless a subclass overrides them.
 */
package com.obtatec.infostreamsdk.netinterface.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obtatec.infostreamsdk.util.log.LLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应完成后先去更新数据库，
 * 再去更新内存中的数据
 */
public abstract class GnBaseRequest<T> extends Request<T> {
    private static final String TAG = "GnBaseRequest";

    /**
     * Error listener that only logs the error text; subclasses may pass it to the constructor as
     * their error listener.
     */
    protected static Response.ErrorListener mDefaultErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LLog.i(TAG, "error msg: " + error.toString());
        }
    };

    public GnBaseRequest(int method, String url,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Caching is turned off for every request of this type, so each one goes to the network
        // instead of being answered from Volley's cache.
        setShouldCache(false);
    }

    protected abstract Response.Listener<T> getListener();

    protected abstract T parse(String json);

    @Override
    protected void deliverResponse(T response) {
        // The listener is fetched from the subclass at each delivery; when it is null the parsed
        // result is dropped without notice.
        Response.Listener<T> listener = getListener();
        if(listener != null){
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Without a declared charset Volley decodes text as ISO-8859-1, so one is appended here:
        // "application/json" becomes "application/json; charset=utf-8", and a missing header
        // becomes "; charset=utf-8", which still yields UTF-8.
        String contentType = response.headers.get("Content-Type");
        if (contentType == null || !contentType.contains("charset=")) {
            // The headers map is changed in place, so both the decoding below and
            // parseCacheHeaders see the added charset.
            response.headers.put("Content-Type",
                    (contentType == null ? "" : contentType) + "; charset=utf-8");
        }
        String json = getJsonFromResponse(response);
        LLog.d(TAG, "Request url: " + getUrl() + " Do parse json: " + json);
        T t = doParse(json);
        // Null covers an empty body, a success flag that is not true, and a failed subclass parse;
        // each of these reaches the error listener as a ParseError.
        if (t == null) {
            return Response.error(new ParseError(response));
        } else {
            // The database is updated before the in-memory cache, and both happen before
            // Response.success, so the listener gets the result only after both hooks have run.
            updateDB(t);
            updateCache(t);
            return Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Returns an empty string for a null response, null data or an unsupported charset, which
     * doParse then reports as no data received.
     */
    private String getJsonFromResponse(NetworkResponse response) {
        String json = "";
        if (response != null && response.data != null){
            try {
                json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    private T doParse(String json) {
        T t = null;
        if(TextUtils.isEmpty(json)){
            LLog.i(TAG, "not receive the response data");
        }else if(!validateResponseSuccess(json)){
            LLog.i(TAG, "receive the response not success");
        }else{
            t = parse(json);
        }
        return t;
    }

    /**
     * True only when the body is a JSON object whose "success" value reads as true; malformed
     * JSON, a missing key or a value that can't be read as a boolean throws JSONException and
     * yields false.
     */
    private boolean validateResponseSuccess(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.getBoolean("success")){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs during parsing, before delivery, only for non-null results.
     */
    protected void updateDB(T response) {
    }

    protected void updateCache(T response) {
    }
}
