// Stand-in for the game service platform SDK's GnCommplatform (the platform app is not on this phone).
package com.obtatec.gsp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obtatec.gsp.service.GnBaseInstallListener;
import com.obtatec.gsp.service.GnCommplatformImpl;
import com.obtatec.gsp.service.account.sdk.listener.AmigoTokenListener;
import com.obtatec.gsp.service.account.sdk.listener.IGetPlayerIdListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnCommonListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnUiListener;
import com.obtatec.gsp.service.promotion.GnPromotionCallback;

public abstract class GnCommplatform {
    public static GnCommplatform getInstance(Context context) {
        return GnCommplatformImpl.getInstance(context);
    }

    public abstract boolean isAccountLogin(Context context);

    public abstract void loginAccount(Activity activity, int requestCode, boolean showLogingLayout, IGnUiListener listener);

    public abstract void getAmigoToken(Activity activity, AmigoTokenListener amigoTokenListener);

    public abstract void init(Context context, GnEType type, String appKey);

    public abstract boolean checkLocalEnvironment(Activity activity, GnBaseInstallListener installListener);

    public abstract void onActivityResult(int requestCode, int responseCode, Intent data);

    public abstract void setFloatingBoxOriginPosition(GnEFloatingBoxPositionModel model);

    public abstract void getPlayerId(Context context, IGetPlayerIdListener listener);

    public abstract <T> void getUserInfo(Activity activity, IGnCommonListener listener);

    public abstract void queryPromotion(Activity activity, GnPromotionCallback callback);

    public abstract void queryPromotionResult(Activity activity, String redPackageId);
}
