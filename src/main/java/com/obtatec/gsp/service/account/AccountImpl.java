/*
 * Connects the app to an account service in package com.obtatec.gsp over AIDL. Its queries are
 * exposed either as synchronous calls or as background threads that report through listener
 * callbacks. The bound proxy lives in the static sGSPAccountInterface: onServiceConnected sets it
 * and notifies mLock, while checkIsBind starts a bind and waits on mLock for up to 600 ms. Every
 * remote call except getGoldCoin and getPresentEvent goes through checkIsBind first. On failure,
 * most callers clear the proxy with unBindAccount, bind again and retry once. getUserInfo builds
 * its result either from a login flow through GnCommplatformImplForBase or from the BI info map.
 */
package com.obtatec.gsp.service.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.obtatec.account.aidl.GSPAccountInterface;
import com.obtatec.gsp.GnException;
import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.dao.GnSDKSharedPreferences;
import com.obtatec.gsp.service.GnCommplatformImplForBase;
import com.obtatec.gsp.service.account.sdk.UserInfo;
import com.obtatec.gsp.service.account.sdk.listener.AmigoTokenListener;
import com.obtatec.gsp.service.account.sdk.listener.IGetPlayerIdListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnCommonListener;
import com.obtatec.gsp.service.account.sdk.listener.IGnUiListener;
import com.obtatec.gsp.service.account.sdk.task.GetAmigoTokenTask;
import com.obtatec.gsp.service.activity.AssistActivity;
import com.obtatec.gsp.util.GnCommonUtil;
import com.obtatec.gsp.util.GnLogUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton over the account AIDL service in package com.obtatec.gsp. Most calls bind first; on
 * failure they unbind, rebind and retry once.
 */
public class AccountImpl implements IAccount {
    /**
     * Created once by getInstance; its constructor starts the first bind.
     */
    private static AccountImpl sInstance = null;

    /**
     * Monitor shared by two sides: checkIsBind waits on it, and onServiceConnected notifies it
     * once the proxy is stored.
     */
    private final Object mLock = new Object();

    /**
     * Live service proxy, where null means not connected. It is set only in onServiceConnected and
     * cleared by onServiceDisconnected and unBindAccount; checkIsBind tests it to decide whether
     * to bind.
     */
    public static GSPAccountInterface sGSPAccountInterface = null;

    /**
     * Time in milliseconds of the last login request let through by dearUserTMDClickTooFast.
     * Starting at 0 means the first request always passes.
     */
    private long mClickTime = 0;

    public static final String FOR_PAY_APP_ID = "app_id";

    public static final String FOR_PAY_PLAYER_ID = "playerId";

    public static final String A_APP_ID = "a";

    /**
     * JSON key that getUserInfo reads from the login result to get the player id.
     */
    public static final String PID = "pid";

    /**
     * Extra key under which loginAccount passes the request code to AssistActivity.
     */
    public static final String REQUEST_CODE = "requestCode";

    public static final String SHOW_LOGINING_LAYOUT = "showLoginingLayout";

    public static final String SHOW_NOTICE = "showNotice";

    /**
     * Extra key under which loginAccount passes the showLoginingLayout flag.
     */
    public static final String MODE = "mode";

    public static final String COME_FROM_PACKAGE_NAME = "packageName";

    /**
     * 自动登录
     */
    public static final int AUTO_LOGIN = 1;

    public class IntentGoalConstants {
        public static final String INTENT_GOAL = "intent_goal";

        public static final int GET_USING_NORMAL_ACCOUNTINFO = 1100;
    }

    public static final int SHIELD_VISITOR = 6;

    /**
     * The same connection object is passed to bindService and unbindService, so unbinding always
     * refers to this instance.
     */
    protected ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (mLock) {
                GnLogUtil.e("---账号绑定成功 onServiceConnected");
                // The raw binder is turned into the typed proxy before notify, so the thread woken
                // in checkIsBind sees a non-null field. notify wakes one waiter; any other waiting
                // thread returns on its 600 ms timeout and then finds the field set.
                sGSPAccountInterface = GSPAccountInterface.Stub.asInterface(service);
                mLock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared without taking mLock; the next checkIsBind then sees null and binds again.
            sGSPAccountInterface = null;
            GnLogUtil.e("---账号解除绑定 onServiceDisconnected");
        }
    };

    /**
     * Starts binding as soon as the singleton exists, so a later checkIsBind may find the proxy
     * already connected. Failures are only printed.
     */
    private AccountImpl(Context context) {
        try {
            bindAccount(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void bindAccount(Context context) throws Exception {
        GnLogUtil.i("---开始绑定账号");
        // The action is the interface's fully qualified class name, and setPackage limits
        // resolution to com.obtatec.gsp.
        Intent intent = new Intent(GSPAccountInterface.class.getName());
        intent.setPackage("com.obtatec.gsp");

        // The application context keeps the binding independent of any activity that called in.
        // BIND_AUTO_CREATE starts the service if it is not running, and the proxy arrives later
        // through mServiceConnection.
        context.getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unBindAccount(Context context) {
        try {
            GnLogUtil.i("---解绑定账号");
            // The proxy is cleared first, so the next checkIsBind binds again even if
            // unbindService fails. unbindService throws IllegalArgumentException when the
            // connection is not registered, and that exception is swallowed here.
            sGSPAccountInterface = null;
            context.getApplicationContext().unbindService(mServiceConnection);
        } catch (Exception e) {

        }
    }

    /**
     * Synchronized on the class, so only one instance is built; the context from the first call is
     * the one used for the initial bind.
     */
    public static synchronized IAccount getInstance(Context context) {
        if (sInstance == null) {
            if (sInstance == null) {
                sInstance = new AccountImpl(context);
            }
        }
        return sInstance;
    }

    /**
     * Throws GnException when com.obtatec.gsp is not installed. Otherwise, if not connected, binds
     * and waits at most 600 ms, then throws a plain Exception if still unbound. onServiceConnected
     * runs on the main thread, so a call on the main thread can only succeed if the service is
     * already bound.
     */
    public void checkIsBind(Context context) throws Exception {
        // A missing package is reported as GnException while a bind timeout is a plain Exception.
        // This lets isAccountLogin skip its retry path for a missing plugin.
        if (GnCommonUtil.isNull(GnCommonUtil.getVersionName(context, "com.obtatec.gsp"))) {
            GnLogUtil.i("---没有获取到gsp包信息，忽略绑定");
            throw new GnException("插件没有安装");
        }

        if (sGSPAccountInterface == null) {
            // bindAccount runs before the lock is taken, so onServiceConnected may already have
            // run and notified; the check after the wait still catches that case.
            bindAccount(context);
            synchronized (mLock) {
                GnLogUtil.i("---获取sGNAccountInterface为null，开始等待");
                try {
                    // wait releases mLock, which lets onServiceConnected enter and notify. It
                    // returns after the notify or after 600 ms, whichever comes first.
                    this.mLock.wait(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            GnLogUtil.i("---获取sGNAccountInterface为null，结束等待");

            if (sGSPAccountInterface == null) {
                throw new Exception("---aidl 绑定不成功。");
            }
        }
    }

    @Override
    public boolean isAccountLogin(Context context) {
        // Stays false on any failure.
        boolean isAccountLogin = false;
        try {
            checkIsBind(context);
            isAccountLogin = sGSPAccountInterface.isAccountLogin(GnCommonConfig.sAppId);
        } catch (GnException e) {
            GnLogUtil.e(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            GnLogUtil.e(e.toString());
            // Any other failure, such as a bind timeout or a dead remote, drops the proxy and
            // retries once after a fresh bind.
            unBindAccount(context);
            try {
                checkIsBind(context);
                isAccountLogin = sGSPAccountInterface.isAccountLogin(GnCommonConfig.sAppId);
            } catch (Exception e1) {
                GnLogUtil.e(e1.toString());
            }
        }
        return isAccountLogin;
    }

    private void asyncCheckIsBind(Activity activity) {
        // Runs the bind and its wait of up to 600 ms off the calling thread. Failures are printed
        // and nothing is reported back.
        new Thread() {
            public void run() {
                try {
                    checkIsBind(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    @Override
    public void getPlayerId(Context context, IGetPlayerIdListener gnCommonListener) {
        final IGetPlayerIdListener listener = gnCommonListener;
        final Context mcontext = context;
        // Runs on a new thread because checkIsBind can block. Only RemoteException triggers an
        // unbind and a single retry; a bind timeout or missing plugin falls to the generic catch
        // and leaves playerId empty. A BI map without a playerId entry also yields an empty
        // string.
        new Thread() {
            public void run() {
                String playerId = "";
                try {
                    checkIsBind(mcontext);
                    Map biInfo = sGSPAccountInterface.getBIInfo(GnCommonConfig.sAppId);
                    if (GnCommonUtil.isNotNull(biInfo) && GnCommonUtil.isNotNull(biInfo.get("playerId"))) {
                        playerId = biInfo.get("playerId").toString();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    GnLogUtil.e(e.toString());
                    unBindAccount(mcontext);
                    try {
                        checkIsBind(mcontext);
                        Map biInfo = sGSPAccountInterface.getBIInfo(GnCommonConfig.sAppId);
                        if (GnCommonUtil.isNotNull(biInfo) && GnCommonUtil.isNotNull(biInfo.get("playerId"))) {
                            playerId = biInfo.get("playerId").toString();
                        }
                    } catch (Exception e1) {
                        GnLogUtil.e(e1.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GnLogUtil.e(e.toString());
                }
                // Always called on this worker thread, with the player id or an empty string;
                // errors are never reported separately.
                listener.onComplete(playerId);
            };
        }.start();
    }

    @Override
    public void getAmigoToken(Activity activity, AmigoTokenListener amigoTokenListener) {
        try {
            // The bind check runs on the caller's thread and can block for up to 600 ms.
            // GetAmigoTokenTask then fetches the token using the connected proxy and the app id.
            checkIsBind(activity);
            GetAmigoTokenTask getAmigoTokenTask = new GetAmigoTokenTask(amigoTokenListener, sGSPAccountInterface);
            getAmigoTokenTask.execute(GnCommonConfig.sAppId);
        } catch (Exception e) {
            e.printStackTrace();
            GnLogUtil.e(e.toString());
            // Bind failures reach the listener synchronously through onError.
            amigoTokenListener.onError(e);
        }

    }

    @Override
    public void loginAccount(Activity activity, int requestCode, boolean showLoginingLayout, IGnUiListener listener) {
        // Requests within 2000 ms of the last accepted one are dropped silently.
        if (!dearUserTMDClickTooFast()) {
            // The bind starts in the background while AssistActivity opens, so the activity does
            // not wait for the service.
            asyncCheckIsBind(activity);
            Intent intent = new Intent(activity, AssistActivity.class);
            // The extras carry showLoginingLayout under MODE and the request code under
            // REQUEST_CODE.
            intent.putExtra(AccountImpl.MODE, showLoginingLayout);
            intent.putExtra(AccountImpl.REQUEST_CODE, requestCode);
            activity.startActivity(intent);
        }

    }

    /**
     * 获取金币
     * 
     * @param activity
     * @return 金币数，失败时为空字符串
     */

    public String getGoldCoin(Activity activity) {
        String goldCoin = "";
        try {
            // There is no bind check here, so the proxy must already be connected. Otherwise the
            // null proxy raises an exception that is caught below, and the result is empty.
            // getGoldCoinForGameSDK binds before calling this.
            String result = sGSPAccountInterface.getGoldCoin(GnCommonConfig.sAppId);
            JSONObject jsonObject = new JSONObject(result);
            // The gold coin value is taken only when the status field equals this exact string;
            // any other status returns the empty string.
            if ("200060000".equals(jsonObject.getString("status"))) {
                goldCoin = jsonObject.getString("gold_coin");
            }

        } catch (RemoteException e) {
            // Drops the proxy so the next checkIsBind rebinds; there is no retry here.
            unBindAccount(activity);
            e.printStackTrace();
            GnLogUtil.e(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            GnLogUtil.e(e.toString());
        }
        return goldCoin;
    }

    /**
     * Returns true, without updating mClickTime, when less than 2000 ms have passed since the last
     * accepted call. Example: after a call accepted at 5000, a call at 6500 gives 1500 and returns
     * true; a call at 7000 gives 2000, records 7000 and returns false.
     */
    private boolean dearUserTMDClickTooFast() {

        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - mClickTime) < 2000) {
            return true;
        }
        mClickTime = curClickTime;
        return false;
    }

    public boolean getPresentEvent(Activity activity) {

        try {
            // Sends the stored timestamp. On the matching status, the returned timestamp is saved
            // with the flag true for the next call.
            String timestamp = GnSDKSharedPreferences.getInstance(activity).getPresentEeventTimestamp();
            String result = sGSPAccountInterface.getPresentEvent(GnCommonConfig.sAppId, timestamp);
            JSONObject jsonObject = new JSONObject(result);
            if ("200000000".equals(jsonObject.getString("status"))) {
                GnSDKSharedPreferences.getInstance(activity).setPresentEevent(jsonObject.getString("timestamp"), true);
            }
            // True whenever the remote call and JSON parsing succeed, whatever the status; false
            // only on an exception.
            return true;

        } catch (RemoteException e) {
            unBindAccount(activity);
            e.printStackTrace();
            GnLogUtil.e(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            GnLogUtil.e(e.toString());
        }
        return false;
    }

    /**
     * 获取金币
     * 
     * @param activity
     * @param gnCommonListener
     */

    public void getGoldCoinForGameSDK(final Activity activity, final IGnCommonListener gnCommonListener) {
        new Thread() {
            public void run() {
                try {
                    // A bind failure is only printed. getGoldCoin still runs, and it returns empty
                    // if no proxy is connected.
                    checkIsBind(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final String goldCoin = getGoldCoin(activity);

                // The result is delivered on the UI thread. GnCommonUtil.isNull applied to the
                // value decides between onError and onComplete.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (GnCommonUtil.isNull(goldCoin)) {
                            gnCommonListener.onError(new Exception("get gold coin error"));
                        } else {
                            gnCommonListener.onComplete(goldCoin);
                        }
                    }
                });

            };
        }.start();
    }

    public void getPhoneNumberForGameSDK(final Activity activity, final IGnCommonListener gnCommonListener) {
        // Follows the same pattern as getPlayerId: bind, one retry on RemoteException, and an
        // empty-string fallback. It reads the tn entry instead and posts the result to the UI
        // thread; onError is never called.
        new Thread() {
            public void run() {
                String tn = "";
                try {
                    checkIsBind(activity);
                    Map biInfo = sGSPAccountInterface.getBIInfo(GnCommonConfig.sAppId);
                    if (GnCommonUtil.isNotNull(biInfo) && GnCommonUtil.isNotNull(biInfo.get("tn"))) {
                        tn = biInfo.get("tn").toString();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    GnLogUtil.e(e.toString());
                    unBindAccount(activity);
                    try {
                        checkIsBind(activity);
                        Map biInfo = sGSPAccountInterface.getBIInfo(GnCommonConfig.sAppId);
                        if (GnCommonUtil.isNotNull(biInfo) && GnCommonUtil.isNotNull(biInfo.get("tn"))) {
                            tn = biInfo.get("tn").toString();
                        }
                    } catch (Exception e1) {
                        GnLogUtil.e(e1.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GnLogUtil.e(e.toString());
                }
                final String result = tn;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        gnCommonListener.onComplete(result);
                    }
                });

            };
        }.start();
    }

    public void logoutAccount(Activity activity) {
        try {
            // Runs synchronously on the caller's thread. Any exception here, including a missing
            // plugin, leads to an unbind, a rebind and one retry. A second failure is only logged.
            checkIsBind(activity);
            sGSPAccountInterface.logoutAccount(GnCommonConfig.sAppId);
        } catch (Exception e) {
            e.printStackTrace();
            GnLogUtil.e(e.toString());
            unBindAccount(activity);
            try {
                checkIsBind(activity);
                sGSPAccountInterface.logoutAccount(GnCommonConfig.sAppId);
            } catch (Exception e1) {
                GnLogUtil.e(e1.toString());
            }
        }
    }

    public void getUserId(Activity activity, final IGnCommonListener gnCommonListener) {
        final Activity mActivity = activity;
        final IGnCommonListener listener = gnCommonListener;
        // Worker thread with the same single retry on RemoteException. Whatever id the service
        // returns, or an empty string if binding fails, goes to onComplete on the UI thread.
        new Thread() {
            public void run() {
                String userId = "";
                try {
                    checkIsBind(mActivity);
                    userId = sGSPAccountInterface.getUserId(GnCommonConfig.sAppId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    GnLogUtil.e(e.toString());
                    unBindAccount(mActivity);
                    try {
                        checkIsBind(mActivity);
                        userId = sGSPAccountInterface.getUserId(GnCommonConfig.sAppId);
                    } catch (Exception e1) {
                        GnLogUtil.e(e1.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GnLogUtil.e(e.toString());
                }

                final String result = userId;
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        listener.onComplete(result);
                    }
                });
            };
        }.start();
    }

    public void getBIInfo(Activity activity, final IGnCommonListener gnCommonListener) {
        final Activity mActivity = activity;
        final IGnCommonListener listener = gnCommonListener;
        new Thread() {
            public void run() {
                // Stays null if binding fails or both attempts fail. The null value is passed to
                // onComplete rather than reported through onError.
                Map biInfo = null;
                try {
                    checkIsBind(mActivity);
                    biInfo = sGSPAccountInterface.getBIInfo(GnCommonConfig.sAppId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    GnLogUtil.e(e.toString());
                    unBindAccount(mActivity);
                    try {
                        checkIsBind(mActivity);
                        biInfo = sGSPAccountInterface.getBIInfo(GnCommonConfig.sAppId);
                    } catch (Exception e1) {
                        GnLogUtil.e(e1.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    GnLogUtil.e(e.toString());
                }
                final Map result = biInfo;
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        listener.onComplete(result);
                    }
                });
            };
        }.start();
    }

    @Override
    public void getUserInfo(Activity activity, final IGnCommonListener listener) {
        // Uses the login flow with request code AUTO_LOGIN only on a Gionee device of common type
        // with com.obtatec.account installed. In every other case the user info is built from BI
        // info.
        if (GnCommonUtil.isGionee() && GnCommplatformImplForBase.isCommonType()
                && GnCommonUtil.isNotNull(GnCommonUtil.getVersionName(activity, "com.obtatec.account"))) {
            // The login result arrives through IGnUiListener and is mapped to UserInfo.
            GnCommplatformImplForBase.getInstance(activity).loginAccount(activity, AUTO_LOGIN, true, new IGnUiListener() {

                @Override
                public void onComplete(JSONObject jsonObject) {
                    try {
                        String playerId = jsonObject.optString(PID);
                        // u and as are read with get, so a missing key throws JSONException and a
                        // non-string value throws ClassCastException. Both end in onError carrying
                        // the JSON text. The optString fields default to an empty string.
                        String amigoUserId = (String) jsonObject.get("u");
                        String s = (String) jsonObject.get("as");
                        String amigoTn = jsonObject.optString("tn");
                        String amigoNa = jsonObject.optString("na");
                        UserInfo userInfo = new UserInfo();
                        userInfo.setPlayerId(playerId);
                        userInfo.setUserId(amigoUserId);
                        userInfo.setTn(amigoTn);
                        userInfo.setPlayerName(amigoNa);
                        listener.onComplete(userInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError(new Exception(jsonObject.toString()));
                    }

                }

                @Override
                public void onError(Exception e) {
                    listener.onError(e);
                }

                @Override
                public void onCancel() {
                    // Cancellation is reported to the caller as an error with the message
                    // onCancel.
                    listener.onError(new Exception("onCancel"));
                }

            });
        } else {
            getBIInfo(activity, new IGnCommonListener() {

                @Override
                public <T> void onComplete(T t) {
                    try {
                        // A null map from getBIInfo makes map.get throw, and the catch reports
                        // onError with an empty message. A non-string entry causes
                        // ClassCastException and onError with the map's text.
                        Map map = (Map) t;
                        UserInfo userInfo = new UserInfo();
                        userInfo.setPlayerId((String) map.get("playerId"));
                        userInfo.setUserId((String) map.get("userId"));
                        userInfo.setTn((String) map.get("tn"));
                        userInfo.setPlayerName((String) map.get("playerName"));
                        listener.onComplete(userInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError(new Exception(GnCommonUtil.isNotNull(t)?t.toString():""));
                    }

                }

                @Override
                public void onError(Exception e) {
                    listener.onError(e);
                }
            });
        }

    }

}
