// Stand-in for the music SDK's device authorisation (a sign-in service): it grants no token.
package com.ixderex.music.oauth;

import android.content.Context;

public class OAuthManager {
    /** The error code of an authorisation that could not be made. */
    public static final int ERROR_UNAUTHORIZED = -1;
    private static final OAuthManager sInstance = new OAuthManager();

    public static OAuthManager getInstance(Context context) {
        return sInstance;
    }

    public void authorize(OAuthInterface.onAuthorizeFinishListener listener) {
        listener.onAuthorizeFinish(ERROR_UNAUTHORIZED);
    }
}
