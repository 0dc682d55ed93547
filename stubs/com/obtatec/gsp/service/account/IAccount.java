// Stand-in for the game service platform SDK's IAccount (the platform app is not on this phone).
package com.obtatec.gsp.service.account;

import android.app.Activity;
import android.content.Context;

import com.obtatec.gsp.service.account.sdk.listener.AmigoTokenListener;
import com.obtatec.gsp.service.account.sdk.listener.IGetPlayerIdListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnCommonListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnUiListener;

public interface IAccount {
    boolean isAccountLogin(Context context);

    void getPlayerId(Context context, IGetPlayerIdListener listener);

    void getAmigoToken(Activity activity, AmigoTokenListener amigoTokenListener);

    void loginAccount(Activity activity, int requestCode, boolean showLoginingLayout, IGnUiListener listener);

    void getUserInfo(Activity activity, IGnCommonListener listener);
}
