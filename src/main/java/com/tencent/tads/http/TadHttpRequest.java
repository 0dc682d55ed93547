/*
 * Carries one HTTP request's settings to TadHttpService: the target url, the JSON body, the
 * request type and the listener to notify.
 */
package com.tencent.tads.http;

import android.text.TextUtils;

import com.tencent.tads.utility.TadUtil;

import org.json.JSONObject;

public class TadHttpRequest
{
    private String requestId;

    /**
     * -1 matches neither 2 nor 3, so TadHttpService uses its default timeout and retry count for
     * such a request.
     */
    private int requestType = -1;

    private JSONObject postJson;

    private TadHttpListener mListener;

    private String url;

    public TadHttpRequest()
    {
    }

    /**
     * A null or empty id is replaced with a generated UUID; the no-argument constructor leaves the
     * id null.
     */
    public TadHttpRequest(String requestId)
    {
        if (TextUtils.isEmpty(requestId))
            this.requestId = TadUtil.getUUID();
        else
            this.requestId = requestId;
    }

    public TadHttpListener getListener()
    {
        return mListener;
    }

    public JSONObject getPostJson()
    {
        return postJson;
    }

    public int getRequestType()
    {
        return requestType;
    }

    public String getUrl()
    {
        return url;
    }

    public void setListener(TadHttpListener mListener)
    {
        this.mListener = mListener;
    }

    public void setPostJson(JSONObject postJson)
    {
        this.postJson = postJson;
    }

    public void setRequestType(int requestType)
    {
        this.requestType = requestType;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
