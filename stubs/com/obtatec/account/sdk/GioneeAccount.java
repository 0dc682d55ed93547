// Stand-in for the account SDK's GioneeAccount: one account signed in on this phone, kept in local preferences; it decides no paid or VIP status.
package com.obtatec.account.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtatec.account.sdk.listener.GetInfoListener;
import com.obtatec.account.sdk.listener.IsLoginedListener;
import com.obtatec.account.sdk.listener.LoginResultListener;
import com.obtatec.account.sdk.listener.LoginStatusListener;
import com.obtatec.account.sdk.listener.ResultListener;
import com.obtatec.account.sdk.receiver.GNAccountReceiver;
import com.obtatec.account.sdk.vo.BiInfo;
import com.obtatec.account.sdk.vo.LoginInfo;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GioneeAccount {
    private static final String PREFS = "gn_account_standin";
    private static final String KEY_UID = "user_id";
    private static final String KEY_TN = "tel_no";
    private static final String KEY_TOKEN = "token";
    /** AssistActivity task that opens the login screen and asks for a token. */
    public static final int TASK_LOGIN = 105;
    /** Listener slot that GNAccountReceiver tells of logins and logouts. */
    public static final int TASK_LOGIN_STATUS = 214;
    private static final int ERROR_UNLOGIN = 10001;

    protected static Context mContext;
    public static HashMap<Integer, Object> GioneeAccountBaseListenerMap = new HashMap<Integer, Object>();
    public static String mListenedAppId;
    private static final GioneeAccount sInstance = new GioneeAccount();

    public static GioneeAccount getInstance(Context context) {
        mContext = context.getApplicationContext();
        return sInstance;
    }

    /** The account app is not on this phone, so the in-app login screens are used. */
    public static boolean isAmigoAccountSupport(Context context) {
        return false;
    }

    public static String getChannelId() {
        return mContext == null ? null : mContext.getPackageName();
    }

    public boolean hasGvcLoginInterface(Context context) {
        return false;
    }

    private static SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getLoginedUid() {
        return mContext == null ? null : prefs().getString(KEY_UID, null);
    }

    public static String getLoginedTn() {
        return mContext == null ? null : prefs().getString(KEY_TN, null);
    }

    public boolean isAccountLogin() {
        return !TextUtils.isEmpty(getLoginedUid());
    }

    /** The signed-in account with its token, or null when nobody is signed in. */
    public LoginInfo getLoginInfo() {
        if (!isAccountLogin()) {
            return null;
        }
        LoginInfo info = new LoginInfo();
        info.setUid(getLoginedUid());
        info.setName(getLoginedTn());
        info.setToken(prefs().getString(KEY_TOKEN, null));
        return info;
    }

    /** The account status in the account service's form, as GetLoginInfoTask reads it. */
    public String getAccountStatus() {
        JSONObject status = new JSONObject();
        try {
            if (!isAccountLogin()) {
                status.put("status", "unlogin");
            } else {
                status.put("user_id", getLoginedUid());
                status.put("tel_no", getLoginedTn());
                status.put("account_type", "gionee");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status.toString();
    }

    /** Opens the login screen through AssistActivity; the listener hears the result. */
    public void login(Context context, String appId, LoginResultListener listener) {
        GioneeAccountBaseListenerMap.put(TASK_LOGIN, listener);
        Intent intent = new Intent();
        intent.setClassName(context, "com.obtatec.account.sdk.activity.AssistActivity");
        intent.putExtra("task", TASK_LOGIN);
        intent.putExtra("app_id", appId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Called by the login screen once a number and password are entered. */
    public void onLogined(String tn) {
        String uid = UUID.nameUUIDFromBytes(tn.getBytes()).toString().replace("-", "").substring(0, 16);
        prefs().edit().putString(KEY_UID, uid).putString(KEY_TN, tn)
                .putString(KEY_TOKEN, UUID.randomUUID().toString()).commit();
        sendLoginResult(GNAccountReceiver.LOGIN, uid);
    }

    public void logout() {
        String uid = getLoginedUid();
        prefs().edit().clear().commit();
        sendLoginResult("logout", uid);
    }

    private void sendLoginResult(String result, String uid) {
        Intent intent = new Intent(GNAccountReceiver.ACCOUNT_LOGIN_MSG_BROADCAST_ACTION);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(GNAccountReceiver.LOGIN_RESULT, result);
        intent.putExtra(GNAccountReceiver.UID, uid);
        mContext.sendBroadcast(intent);
    }

    public void registeLoginStatusListener(LoginStatusListener listener) {
        GioneeAccountBaseListenerMap.put(TASK_LOGIN_STATUS, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Object listener = GioneeAccountBaseListenerMap.remove(requestCode);
        if (listener instanceof LoginResultListener) {
            LoginResultListener loginListener = (LoginResultListener) listener;
            if (resultCode == Activity.RESULT_OK && isAccountLogin()) {
                loginListener.onSucess(getLoginInfo());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                loginListener.onCancel(resultCode);
            } else {
                loginListener.onError(resultCode);
            }
        }
    }

    public void isAccountLoginByAppid(Context context, String packageName, String appid, IsLoginedListener listener) {
        if (isAccountLogin()) {
            listener.onLogin();
        } else {
            listener.onUnLogin();
        }
    }

    public void getBiInfo(Context context, String packageName, String appId, GetInfoListener listener) {
        getBiInfoMap(appId, listener, context);
    }

    protected void getBiInfoMap(String appId, GetInfoListener listener, Context context) {
        if (!isAccountLogin()) {
            listener.onError(ERROR_UNLOGIN);
            return;
        }
        BiInfo info = new BiInfo();
        info.setUid(getLoginedUid());
        info.setTn(getLoginedTn());
        listener.onSucess(info);
    }

    public void getUserId(Context context, String packageName, String accountAppId, GetInfoListener listener) {
        if (isAccountLogin()) {
            listener.onSucess(getLoginedUid());
        } else {
            listener.onError(ERROR_UNLOGIN);
        }
    }

    public String getSDKVersion(Context context, String packageName) {
        return null;
    }

    public void getTokenByAppID(Context context, String packageName, String packageNameAppId, String payAppId,
            LoginResultListener listener) {
        if (isAccountLogin()) {
            listener.onSucess(getLoginInfo());
        } else {
            listener.onError(ERROR_UNLOGIN);
        }
    }

    protected boolean isNullOrSamePackageName(Context context, String packageName) {
        return TextUtils.isEmpty(packageName) || packageName.equals(context.getPackageName());
    }

    /** No other app on this phone holds an account to sign in with. */
    public void callPhoneAutoLoginTask(Context context, String appId, String uid, String passKey, ResultListener listener) {
        listener.onFail(null);
    }
}
