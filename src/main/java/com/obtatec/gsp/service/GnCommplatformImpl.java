/*
 * Provides a process-wide GnCommplatform that forwards each operation unchanged to the
 * GnCommplatformImplForBase instance. getInstance creates this wrapper once but fetches the
 * delegate again on every call. It must therefore run before any other method: until then the
 * delegate field is null, and each forwarding method would throw NullPointerException. The wrapper
 * holds no other state and adds no checks, threading or error handling. Results, callbacks and
 * exceptions are whatever the delegate produces.
 */
package com.obtatec.gsp.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obtatec.gsp.GnCommplatform;
import com.obtatec.gsp.GnEFloatingBoxPositionModel;
import com.obtatec.gsp.GnEType;
import com.obtatec.gsp.service.account.sdk.listener.AmigoTokenListener;
import com.obtatec.gsp.service.account.sdk.listener.IGetPlayerIdListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnCommonListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnUiListener;
import com.obtatec.gsp.service.promotion.GnPromotionCallback;

public class GnCommplatformImpl extends GnCommplatform {

	/**
	 * Single wrapper returned by getInstance; it is created on the first call and never replaced
	 * afterwards.
	 */
	private static GnCommplatform sGnCommplatform;

	/**
	 * Delegate that every override calls. It is typed as the base class and is reassigned on each
	 * getInstance call from GnCommplatformImplForBase.getInstance.
	 */
	private static GnCommplatform sGnCommplatformImplForBase;

	private GnCommplatformImpl(Context context) {

	}

	/**
	 * Synchronized so that concurrent first calls still create a single wrapper. The cast succeeds
	 * only when GnCommplatformImplForBase.getInstance returns that class; any other GnCommplatform
	 * subtype would raise ClassCastException here.
	 */
	public synchronized static GnCommplatform getInstance(Context context) {
		if (sGnCommplatform == null) {
			sGnCommplatform = new GnCommplatformImpl(context);
		}
		sGnCommplatformImplForBase = (GnCommplatformImplForBase) GnCommplatformImplForBase.getInstance(context);
		return sGnCommplatform;
	}

	@Override
	public boolean isAccountLogin(Context context) {
		return sGnCommplatformImplForBase.isAccountLogin(context);
	}

	@Override
	public void loginAccount(Activity activity, int requestCode, boolean showLogingLayout, IGnUiListener listener) {
		sGnCommplatformImplForBase.loginAccount(activity, requestCode, showLogingLayout, listener);
	}

	@Override
	public void getAmigoToken(Activity activity, AmigoTokenListener amigoTokenListener) {
		sGnCommplatformImplForBase.getAmigoToken(activity, amigoTokenListener);
	}

	@Override
	public void init(Context context, GnEType type, String appKey) {
		GnCommplatformImplForBase commplatform = (GnCommplatformImplForBase) sGnCommplatformImplForBase;
		commplatform.init(context, type, appKey);
	}

	/*
	 * {@hide} 检查本地是否有环境，并在没有的时候安装插件
	 */
	@Deprecated
	@Override
	public boolean checkLocalEnvironment(Activity activity, GnBaseInstallListener installListener) {
		return sGnCommplatformImplForBase.checkLocalEnvironment(activity, installListener);
	}

	/*
	 * {@hide}, 不需要接入方使用的方法 活动结果回调
	 */
	@Deprecated
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		sGnCommplatformImplForBase.onActivityResult(requestCode, responseCode, data);
	}

	/*
	 * (non-Javadoc) @see
	 * com.obtatec.gsp.GnCommplatform#setFloatingBoxOriginPosition
	 * (com.obtatec.gsp .GnEFloatingBoxPositionModel)
	 */
	@Override
	public void setFloatingBoxOriginPosition(GnEFloatingBoxPositionModel model) {
		sGnCommplatformImplForBase.setFloatingBoxOriginPosition(model);
	}

	@Override
	public void getPlayerId(Context context, IGetPlayerIdListener gnGetPlayerIdListener) {
		sGnCommplatformImplForBase.getPlayerId(context, gnGetPlayerIdListener);
	}

	@Override
	public <UserInfo> void getUserInfo(Activity activity, IGnCommonListener listener) {
		sGnCommplatformImplForBase.getUserInfo(activity, listener);
	}

	@Override
	public void queryPromotion(Activity activity, GnPromotionCallback callback) {
		sGnCommplatformImplForBase.queryPromotion(activity, callback);
	}

	@Override
	public void queryPromotionResult(Activity activity, String redPackageId) {
		sGnCommplatformImplForBase.queryPromotionResult(activity, redPackageId);
	}

}
