// Stand-in for the Sina Weibo SDK's Oauth2AccessToken (no Weibo app or Weibo server is reached from this app).
package com.weibo.sdk.android;

public class Oauth2AccessToken {
    private String mToken = "";
    private long mExpiresTime;

    public Oauth2AccessToken() {
    }

    /** expiresIn is the lifetime in seconds from now. */
    public Oauth2AccessToken(String token, String expiresIn) {
        mToken = token == null ? "" : token;
        if (expiresIn != null && expiresIn.length() > 0) {
            mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
    }

    public boolean isSessionValid() {
        return mToken.length() > 0 && mExpiresTime > System.currentTimeMillis();
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token == null ? "" : token;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }
}
