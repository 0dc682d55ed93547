// Stand-in for the music SDK's engine: keeps the app key and listener it is started with.
package com.ixderex.music;

import android.content.Context;

import com.ixderex.music.login.LoginManager;
import com.ixderex.music.model.User;

public class SDKEngine {
    private static final SDKEngine sInstance = new SDKEngine();
    private boolean mTest;
    private Context mContext;
    private String mAppKey;
    private SDKInterface mListener;

    public static SDKEngine getInstance() {
        return sInstance;
    }

    public void setTest(boolean test) {
        mTest = test;
    }

    public void init(Context context, String appKey, String secretKey, String scope, SDKInterface listener) {
        mContext = context;
        mAppKey = appKey;
        mListener = listener;
    }

    /** The signed-in user, or a user with no VIP rights. */
    public User getUser() {
        return LoginManager.getInstance(mContext).getUser();
    }
}
