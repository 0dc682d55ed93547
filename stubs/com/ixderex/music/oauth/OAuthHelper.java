// Stand-in for the music SDK's token store; no authorisation gives a token here.
package com.ixderex.music.oauth;

public class OAuthHelper {
    private static final Token sToken = new Token();

    public static Token getToken() {
        return sToken;
    }

    public static class Token {
        private String mAccessToken;

        public String getAccessToken() {
            return mAccessToken;
        }
    }
}
