// Stand-in for the music SDK's model base: error code and description, JSON parsing hooks.
package com.ixderex.music.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseObject {
    /** The code of a successful answer. */
    public static final int SUCCESS = 50000;
    /** The code of an answer that found nothing. */
    public static final int NOT_FOUND = 101;

    protected int mErrorCode = SUCCESS;
    protected String mErrorDescription;

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        mErrorDescription = errorDescription;
    }

    protected void parse(JSONObject json) {
    }

    /** Reads responseHeader {status, msg}; true when the answer is an error. */
    protected boolean parserResponseHeader(JSONObject json) {
        JSONObject header = json.optJSONObject("responseHeader");
        mErrorCode = header.optInt("status", SUCCESS);
        mErrorDescription = header.optString("msg");
        return mErrorCode != SUCCESS;
    }

    /** The URL under key in the object's "images", or "". */
    protected String getImagePath(JSONObject json, String key) {
        JSONObject images = json.optJSONObject("images");
        return images == null ? "" : images.optString(key);
    }

    @SuppressWarnings("unchecked")
    public static <T extends BaseObject> List<T> parseArray(JSONArray array, T prototype) {
        if (array == null) {
            return null;
        }
        List<T> result = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                try {
                    T each = (T) prototype.getClass().getDeclaredConstructor().newInstance();
                    each.parse(json);
                    result.add(each);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return result;
    }
}
