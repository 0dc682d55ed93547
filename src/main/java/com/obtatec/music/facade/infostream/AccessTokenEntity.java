package com.obtatec.music.facade.infostream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access token of the news server and how long it stays valid.
 */
public class AccessTokenEntity {
    private final String mToken;
    private final long mExpiresInSeconds;

    public AccessTokenEntity(String token, long expiresInSeconds) {
        mToken = token;
        mExpiresInSeconds = expiresInSeconds;
    }

    /** Reads {"token": ..., "expires_in": seconds}. */
    public static AccessTokenEntity fromJson(JSONObject json) throws JSONException {
        return new AccessTokenEntity(json.getString("token"), json.getLong("expires_in"));
    }

    public String getToken() {
        return mToken;
    }

    public long getExpiresInSeconds() {
        return mExpiresInSeconds;
    }
}
