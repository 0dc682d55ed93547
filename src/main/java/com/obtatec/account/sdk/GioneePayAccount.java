/*
 * Routes account and payment queries to local tasks, remote tasks or the parent GioneeAccount,
 * depending on isAmigoAccountSupport and on whether the named package carries this SDK's version
 * meta-data. getPayInstance stores the caller's context in the static mContext field and returns
 * one shared instance, and getInstance just forwards to it. getBiInfo, getUserId and
 * payGetTokenInfo make the same choice. Without service support, a package for which
 * isNullOrSamePackageName holds, or one with no SDK version, is handled directly. Otherwise a
 * login check on that package picks a local task when logged out, or a remote task tagged with the
 * package when logged in. Results reach callers only through the listener they pass in.
 */
package com.obtatec.account.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obtatec.account.sdk.core.utils.CommonUtil;
import com.obtatec.account.sdk.core.utils.GnSDKCommonUtils;
import com.obtatec.account.sdk.listener.GetInfoListener;
import com.obtatec.account.sdk.listener.GnAccountListener;
import com.obtatec.account.sdk.listener.IsLoginedListener;
import com.obtatec.account.sdk.listener.LoginResultListener;
import com.obtatec.account.sdk.listener.ResultListener;
import com.obtatec.account.sdk.task.getinfo.GetBiInfoLocalTask;
import com.obtatec.account.sdk.task.getinfo.GetBiInfoTask;
import com.obtatec.account.sdk.task.getinfo.GetLoginedPhonesTask;
import com.obtatec.account.sdk.task.loginaccount.CallLoginPtTask;
import com.obtatec.account.sdk.task.token.GetLastLoginedAppIdTokenTask;
import com.obtatec.account.sdk.task.token.LocalGetLastLoginedAppIdTokenTask;
import com.obtatec.account.sdk.utils.LogUtil;
import com.obtatec.account.sdk.vo.BiInfo;

import java.util.ArrayList;

public class GioneePayAccount extends GioneeAccount {
	/**
	 * Created eagerly when the class loads, so every getPayInstance call returns this same object.
	 */
	private static final GioneePayAccount mInstance = new GioneePayAccount();
	
	public static GioneeAccount getInstance(Context context) {
		return getPayInstance(context);
	}

	public static GioneePayAccount getPayInstance(Context mContext) {
		// Runs on every call, and the next line overwrites the static context, so tasks built from
		// mContext use the context of the most recent caller.
		LogUtil.initServerEnviroment(mContext);
		GioneePayAccount.mContext = mContext;
		return mInstance;
	}

	@Override
	public void isAccountLoginByAppid(final Context context, final String packageName, final String appid, final IsLoginedListener isLoginedListener) {
		// Asks first with the given package. On "not logged in", with a non-empty package and no
		// service support, it asks again with an empty package and hands the caller's own listener
		// to that second query, whose answer is final. Example: packageName "a.b" and no support;
		// the first query reports unlogin, so a second query with "" runs, and its onLogin or
		// onUnLogin goes straight to the caller.
		GioneeAccount.getInstance(context).isAccountLoginByAppid(context, packageName, appid, new IsLoginedListener() {
			
			@Override
			public void onUnLogin() {
				if (TextUtils.isEmpty(packageName) || isAmigoAccountSupport(context)) {
					isLoginedListener.onUnLogin();
				} else {
					GioneeAccount.getInstance(context).isAccountLoginByAppid(context, "", appid, isLoginedListener);
				}
			}
			@Override
			public void onLogin() {
				isLoginedListener.onLogin();
			}
			@Override
			public void onError(Object retObj) {
				isLoginedListener.onError(retObj);
			}
		});
	}

	@Override
	public void getBiInfo(final Context context, final String packageName,final String appId,
			final GetInfoListener listener) {
		if (!isAmigoAccountSupport(context)) {
			// getSDKVersion returns null when the package, its AssistActivity or the meta-data is
			// absent, so packages without the SDK fall back to the local getBiInfoMap path.
			if (isNullOrSamePackageName(context, packageName) || TextUtils.isEmpty(getSDKVersion(context, packageName))) {
                getBiInfoMap(appId, listener, context);
			} else {
				GioneeAccount.getInstance(context).isAccountLoginByAppid(context, packageName, appId, new IsLoginedListener() {

					@Override
					public void onUnLogin() {
						 // The other package exists but is not logged in, so the info is read
						 // through the local task instead of the remote one.
						 new GetBiInfoLocalTask(listener, context).execute(appId);
					}

					@Override
					public void onLogin() {
						GetBiInfoTask getBiInfoTask = new GetBiInfoTask(listener,context);
						getBiInfoTask.setPackageName(packageName);
						getBiInfoTask.execute(appId);
					}

					@Override
					public void onError(Object retObj) {
						listener.onError(retObj);
					}
				});
			}
		} else {
            // With service support the remote task runs without a package name, so packageName is
            // ignored on this branch.
            new GetBiInfoTask(listener, context).execute(appId);
		}
	}
	
	@Override
	public void getUserId(Context context,final String packageName, String accountAppId, final GetInfoListener listener) {
		// The wrapper casts the success object to BiInfo and passes only its uid on, so getBiInfo
		// must deliver a BiInfo on success or the cast throws inside the callback.
		getBiInfo(context, packageName, accountAppId, new GetInfoListener() {
			
			@Override
			public void onSucess(Object obj) {
				BiInfo info = (BiInfo) obj;
				info.getUid();
				listener.onSucess(info.getUid());
			}
			
			@Override
			public void onError(Object retObj) {
				listener.onError(retObj);
			}
		});
	}
	
	public void payGetTokenInfo(final Context context, final String packageName,
			final String packageNameAppId, final String payAppId, final LoginResultListener listener) {
		if (!isAmigoAccountSupport(context)) {
			if (isNullOrSamePackageName(context, packageName) || TextUtils.isEmpty(getSDKVersion(context, packageName))) {
				GioneeAccount.getInstance(context).getTokenByAppID(context, packageName, packageNameAppId, payAppId, listener);
			} else {
				GioneeAccount.getInstance(context).isAccountLoginByAppid(context, packageName, packageNameAppId, new IsLoginedListener() {

					@Override
					public void onUnLogin() {
						// Uses the static mContext set by getPayInstance rather than the context
						// argument.
						new LocalGetLastLoginedAppIdTokenTask(listener, mContext).execute(packageNameAppId,payAppId);
					}

					@Override
					public void onLogin() {
						GetLastLoginedAppIdTokenTask lastAppidTokenTask = new GetLastLoginedAppIdTokenTask(listener,context);
						lastAppidTokenTask.setPackageName(packageName);
						lastAppidTokenTask.execute(packageNameAppId,payAppId);
					}

					@Override
					public void onError(Object retObj) {
						listener.onError(retObj);
					}
				});
			}
		} else {
			GioneeAccount.getInstance(context).getTokenByAppID(context, packageName, packageNameAppId, payAppId, listener);
		}
	}

	@Override
	public String getSDKVersion(Context mContext, String packageName) {
		try {
			if (!TextUtils.isEmpty(packageName)) {
				ComponentName cn = new ComponentName(packageName, "com.obtatec.account.sdk.activity.AssistActivity");
				ActivityInfo ai = mContext.getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
				if (ai != null && ai.metaData != null) {
					return ai.metaData.getString("version");
				}
			}
		} catch (Exception e) {
			LogUtil.w(packageName +"没有集成sdk");
			return null;
		}
		return null;
	}
	
	/**
	 * Static setter; forwards to GnSDKCommonUtils, so it applies to requests made after the call
	 * rather than to one instance.
	 */
	public static void setRequestSoTimeout(final int requestSocketTimeOut) {
		GnSDKCommonUtils.setRequestSoTimeout(requestSocketTimeOut);
	}

	public static void setRequestsetConnectionTimeout(final int requestConnectTimeOut) {
		GnSDKCommonUtils.setRequestsetConnectionTimeout(requestConnectTimeOut);
	}

	/**
	 * 获取当前登录账号的列表，多账号登录时，传回多个账号；
	 * @param context
	 */
	public void getLoginedPhoneNumbers(final Context context, GnAccountListener callback) {
		// Without service support the list is read synchronously and the callback runs on the
		// caller's thread. Otherwise an asynchronous task built with the static mContext delivers
		// it later.
		if (!isAmigoAccountSupport(context)) {
			ArrayList<String> tns = new ArrayList<String>();
			tns = CommonUtil.getLoginedTns();
			callback.onComplete(tns);
		} else {
			new GetLoginedPhonesTask(callback, mContext).execute();
		}
	}
	/**
	 * 根据手机号码及密码登录SDK统一账号。
	 * @param context 上下文
	 * @param tn 手机号码
	 * @param pwd 密码
	 * @param appId sdk包名或sdk appid
	 * @param listener 登录结果回调
	 */
	public void callPhoneAutoLoginPtTask(Context context, String tn, String pwd,String appId, final ResultListener listener) {
		try {
			// Both branches run the same task with the same arguments; only the no-support branch
			// sets the package name to the caller's own package. Any Exception or Error while
			// starting is printed and swallowed, so the listener may never be called.
			if (!isAmigoAccountSupport(context)) {
				CallLoginPtTask task = new CallLoginPtTask(listener, context);
				task.setPackageName(context.getPackageName());
				task.execute(tn, pwd, appId);
			} else {

				new CallLoginPtTask(listener, context).execute(tn, pwd, appId);
			}
		} catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
	}

	/**
	 * 根据手机号码及密码及手机号码对应token，登录到应用。
	 * @param context 上下文
	 * @param tn 手机号
	 * @param pwd 密码
	 * @param appId 应用appid
	 * @param oldTn 上次登录的手机号
	 * @param oldToken 上次登录的手机号对应的token
	 * @param pkgName 应用包名
	 * @param listener 登录回调
	 */
	public void callPhoneAutoLoginPtTask(Context context, String tn, String pwd,String appId, 
			String oldTn, String oldToken, String pkgName,final ResultListener listener) {
		try {
			if(!isAmigoAccountSupport(context)) {
				// With no previous phone number, the old token and package name are cleared so the
				// task receives nulls rather than unrelated values.
				if(TextUtils.isEmpty(oldTn)) {
					pkgName=null;oldToken=null;
				}
				CallLoginPtTask task = new CallLoginPtTask(listener, context);
				task.setPackageName(context.getPackageName());
				task.execute(tn, pwd, appId, oldTn, oldToken, pkgName);
			} else {
				// When hasGvcLoginInterface is false, the three-argument form is used and the old
				// number, token and package are dropped entirely.
				if(!hasGvcLoginInterface(context)) {
					new CallLoginPtTask(listener, context).execute(tn, pwd, appId);
				} else {
					if(TextUtils.isEmpty(oldTn)) {
						pkgName=null;oldToken=null;
					}
					new CallLoginPtTask(listener, context).execute(tn, pwd, appId,oldTn, oldToken, pkgName);
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
	}
}
