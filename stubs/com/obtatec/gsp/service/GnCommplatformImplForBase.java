// Stand-in for the game service platform SDK's GnCommplatformImplForBase (the platform app is not on this phone).
package com.obtatec.gsp.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obtatec.gsp.GnCommplatform;
import com.obtatec.gsp.GnEFloatingBoxPositionModel;
import com.obtatec.gsp.GnEType;
import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.service.account.AccountImpl;
import com.obtatec.gsp.util.GnCommonUtil;
import com.obtatec.gsp.service.account.sdk.listener.AmigoTokenListener;
import com.obtatec.gsp.service.account.sdk.listener.IGetPlayerIdListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnCommonListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnUiListener;
import com.obtatec.gsp.service.promotion.GnPromotionCallback;
import com.youju.statistics.YouJuAgent;

import java.util.HashMap;
import java.util.Map;

/** Keeps the platform settings and hands account calls to AccountImpl. */
public class GnCommplatformImplForBase extends GnCommplatform {
    private static GnCommplatformImplForBase sInstance;
    private Context mContext;

    private GnCommplatformImplForBase(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GnCommplatform getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GnCommplatformImplForBase(context);
        }
        return sInstance;
    }

    public static boolean isCommonType() {
        return GnCommonConfig.sGnEType == GnEType.COMMON;
    }

    @Override
    public void init(Context context, GnEType type, String appKey) {
        GnCommonConfig.sGnEType = type;
        GnCommonConfig.sAppId = appKey;
    }

    @Override
    public boolean isAccountLogin(Context context) {
        return AccountImpl.getInstance(context).isAccountLogin(context);
    }

    @Override
    public void loginAccount(Activity activity, int requestCode, boolean showLogingLayout, IGnUiListener listener) {
        AccountImpl.getInstance(activity).loginAccount(activity, requestCode, showLogingLayout, listener);
    }

    @Override
    public void getAmigoToken(Activity activity, AmigoTokenListener amigoTokenListener) {
        AccountImpl.getInstance(activity).getAmigoToken(activity, amigoTokenListener);
    }

    /** Whether the platform app is installed; nothing is installed from here. */
    @Override
    public boolean checkLocalEnvironment(Activity activity, GnBaseInstallListener installListener) {
        return GnCommonUtil.getVersionName(activity, "com.obtatec.gsp") != null;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
    }

    @Override
    public void setFloatingBoxOriginPosition(GnEFloatingBoxPositionModel model) {
        GnCommonConfig.sOriginPositionModel = model;
    }

    @Override
    public void getPlayerId(Context context, IGetPlayerIdListener listener) {
        AccountImpl.getInstance(context).getPlayerId(context, listener);
    }

    @Override
    public <T> void getUserInfo(Activity activity, IGnCommonListener listener) {
        AccountImpl.getInstance(activity).getUserInfo(activity, listener);
    }

    /** The platform has no promotions to offer here. */
    @Override
    public void queryPromotion(Activity activity, GnPromotionCallback callback) {
    }

    @Override
    public void queryPromotionResult(Activity activity, String redPackageId) {
    }

    public Map<String, Object> getYouJuBaseInfoMap(Context context) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appId", GnCommonConfig.sAppId);
        map.put("packageName", context.getPackageName());
        return map;
    }

    public void addYouJuEvent(Context context, String eventId, Map<String, Object> map) {
        YouJuAgent.onEvent(context, eventId, "", map);
    }
}
