package com.tencent.tads.view;

import android.app.Activity;
import android.content.Context;

import com.tencent.adcore.view.AdServiceListener;
import com.tencent.ads.view.AdServiceHandlerAdapter;

/**
 * 广告落地页服务接口
 * 
 */
public interface TadServiceHandler extends AdServiceHandlerAdapter {
	
	/**
	 * handle intent uri
	 * 
	 * @param ct
	 *            context
	 * @param uri
	 *            intent uri
	 * @return true if this uri has been processed, else false
	 */
	boolean handleIntentUri(Context ct, String uri);
	
	
	/**
	 * 自定义 TitleBar
	 * 
	 * @param ct
	 *            context
	 * @return CommonLPTitleBar 自定义TitleBar
	 * 
	 */

	CommonLPTitleBar customTitleBar(Context ct);
	
	/**
	 * 申请权限
	 * 
	 * @param activity
	 *            activity
	 * @param permission
	 *            permission name
	 * @param callback
	 *            result callback
	 */
	void requestPermission(Activity activity, String permission, AdServiceListener callback);
	
	/**
	 * 检查权限
	 * 
	 * @param ct
	 *            context
	 * @param permission
	 *            permission name
	 * @return 是否已授权
	 */
	boolean checkPermission(Context ct, String permission);

	/**
	 * 显示进度条
	 * 
	 * @param callback
	 *            result callback
	 */
	void showProgressBar(Activity activity, AdServiceListener callback);

	/**
	 * 隐藏进度条
	 */
	void hideProgressBar(Activity activity);

	/**
	 * 当离开对应的Activity时调用
	 */
	void pauseActivity(Activity activity);

	/**
	 * 当回到对应的Activity时调用
	 */
	void resumeActivity(Activity activity);
}
