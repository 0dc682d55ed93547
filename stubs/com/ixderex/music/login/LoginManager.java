// Stand-in for the music SDK's partner sign-in: any partner id signs in, with no VIP rights.
package com.ixderex.music.login;

import android.content.Context;

import com.ixderex.music.model.User;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();
    private User mUser = new User();

    public static LoginManager getInstance(Context context) {
        return sInstance;
    }

    public User loginByPartnerUID(Context context, String partnerUid) {
        mUser = new User();
        return mUser;
    }

    public User getUser() {
        return mUser;
    }
}
