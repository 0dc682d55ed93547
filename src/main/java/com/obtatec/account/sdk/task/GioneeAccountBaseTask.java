/*
 * Base for tasks that use the remote GNAccountInterface service. execute posts onPreExecute to the
 * main looper, which binds the service when needBind() is true and no interface is held. It then
 * runs doInBackground on a new thread and posts onPostExecute back to the main looper, which
 * unbinds by default. onServiceConnected stores the interface under mLock and notifies it, waking
 * a thread waiting on that lock. Helper methods turn service replies into BiInfo, LoginInfo, raw
 * string or Md results for listeners, mapping failures to error codes.
 */
package com.obtatec.account.sdk.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.obtatec.account.aidl.GNAccountInterface;
import com.obtatec.account.sdk.core.utils.GetTokenUtil;
import com.obtatec.account.sdk.listener.GetInfoListener;
import com.obtatec.account.sdk.listener.GetUserProfileListener;
import com.obtatec.account.sdk.listener.LoginResultListener;
import com.obtatec.account.sdk.receiver.GNAccountReceiver;
import com.obtatec.account.sdk.utils.GioneeUtil;
import com.obtatec.account.sdk.utils.LogUtil;
import com.obtatec.account.sdk.vo.BiInfo;
import com.obtatec.account.sdk.vo.LoginInfo;
import com.obtatec.account.sdk.vo.Md;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GioneeAccountBaseTask {

    private static final String TAG = "GioneeAccountBaseTask";
    protected GNAccountInterface mGNAccountInterface;// 远程服务类
    /**
     * Monitor shared by the binder callback and any thread that waits for mGNAccountInterface to
     * be set.
     */
    protected Object mLock = new Object();
    protected ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogUtil.i(TAG, "onServiceConnected");
            synchronized (mLock) {
                mGNAccountInterface = GNAccountInterface.Stub.asInterface(service);
                // notify must be called while holding mLock; it wakes one thread waiting on the
                // lock after the interface is assigned.
                mLock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            LogUtil.i(TAG, "onServiceDisconnected");
            // Clearing the interface makes the next onPreExecute bind again.
            mGNAccountInterface = null;
        }
    };
    /**
     * Target package of the service; null or empty falls back to the default in getPackageName.
     */
    protected String packageName;
    /**
     * Result of the last bindService call, read by unbindService to decide whether to unbind.
     */
    protected boolean mIsBindSuccess;
    protected Context mContext;

    protected GioneeAccountBaseTask(Context context) {
        // The application context is kept, so bind and unbind use the same context whatever the
        // caller passed.
        this.mContext = context.getApplicationContext();
    }

    /**
     * Params are stored in mParams before posting and read later on the worker thread.
     */
    public void execute(final String... params) {
        mParams = params;
        final Handler handler = new Handler(mContext.getMainLooper());
        Runnable backgroundRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread before the worker starts. Binding is asynchronous, so
                // the connection may not exist yet when doInBackground begins.
                onPreExecute();
                // Each execute call starts its own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // doInBackground 在子线程执行，避免阻塞UI线程
                        final String result = doInBackground(mParams);
                        // The result goes back to the main looper, so onPostExecute and listener
                        // callbacks run on the main thread.
                        new Handler(mContext.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onPostExecute(result);
                            }
                        });

                    }
                }).start();
            }
        };
        handler.post(backgroundRunnable);
    }

    String[] mParams;

    /**
     * The default returns null; subclasses supply the real work.
     */
    protected String doInBackground(String... params) {
        return null;
    }

    protected void onPostExecute(String result) {
        // 解绑服务
        // 如果有继承后不希望解绑的方法覆盖这个onPostExecute即可
        if (needBind()) {
            // Unbinding happens only after the result is delivered, so the connection stays open
            // for the whole background step.
            unbindService();
        }
    }

    protected void onPreExecute() {
        if (needBind()) {
            LogUtil.d(TAG, "onPreExecute");
            if (mGNAccountInterface == null) {
                bindService();
            }

        }
    }

    /**
     * Subclasses return false to skip both binding in onPreExecute and unbinding in onPostExecute.
     */
    protected boolean needBind() {
        return true;
    }

    protected void bindService() {
        LogUtil.d(TAG, "bindService");
        try {
            // The action is the interface's fully qualified name. The package is set because
            // Android rejects implicit service intents.
            Intent serviceIntent = new Intent(GNAccountInterface.class.getName());
            serviceIntent.setPackage(getPackageName());
            Intent eintent = new Intent(serviceIntent);
            // BIND_AUTO_CREATE starts the service if needed. A false result is only logged, and
            // the task still runs.
            mIsBindSuccess = mContext.bindService(eintent, mServiceConnection, Context.BIND_AUTO_CREATE);
            if (!mIsBindSuccess) {
                LogUtil.i(TAG, "bindService fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(TAG, e.toString());
        }
    }

    protected String getPackageName() {
        String serviceName = this.packageName;
        if (!TextUtils.isEmpty(serviceName)) {
            return serviceName;
        } else {
            return "com.obtatec.account";
        }
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    protected void unbindService() {
        LogUtil.i(TAG, "unBindService");
        // Unbinds if the bind reported success or an interface is held. The catch absorbs the
        // IllegalArgumentException unbindService throws for a connection that is not registered.
        if (mIsBindSuccess || mGNAccountInterface != null) {
            try {
                mContext.unbindService(mServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.i(TAG, e.toString());
            }
            mIsBindSuccess = false;
            mGNAccountInterface = null;
        }
    }

    /**
     * Keys absent from the map leave the matching BiInfo fields null.
     */
    public BiInfo getBiInfo(HashMap<String, String> result) {
        BiInfo biInfo = new BiInfo();
        String uid = result.get(GNAccountReceiver.UID);
        String tn = result.get(GNAccountReceiver.TN);
        String player_name = result.get("player_nickname");// 渠道玩家名
        String player_id = result.get("pid");// 渠道玩家id
        String pk = result.get("pk");
        biInfo.setPlayerId(player_id);
        biInfo.setUid(uid);
        biInfo.setTn(tn);
        biInfo.setPlayerNickName(player_name);
        biInfo.setPk(pk);
        return biInfo;

    }
    
    protected void onGetBiInfoPostExecute(String result, HashMap<String, String> map, GetInfoListener listener) {
        // A null or empty map reports 10001; otherwise the map is converted to BiInfo.
        if (map == null || map.isEmpty()) {
            listener.onError(10001);
        } else {
            listener.onSucess(getBiInfo(map));
        }
    }

    /**
     * Empty result gives -1. Otherwise a reply without uid or token takes its code from "reason",
     * and status "unlogin" then overrides it with 10001. For example,
     * {"reason":1011,"status":"unlogin"} gives 10001 here.
     */
    protected void onGetLoginInfoPostExecute(String result,
            LoginResultListener loginResultListener) {
        if (TextUtils.isEmpty(result)) {
            LogUtil.i(TAG, "result is empty");
            loginResultListener.onError(-1);
        } else {
            int statusCode = -1;
            try {
                LoginInfo info = GioneeUtil.getTnLoginInfo(result);
                if (TextUtils.isEmpty(info.getUid())
                        || TextUtils.isEmpty(info.getToken())) {
                    JSONObject jo = new JSONObject(result);
                    if (jo.has("reason")) {
                        try {
                            statusCode = jo.getInt("reason");
                        } catch (Exception e) {
                            LogUtil.w(TAG, result);
                        }

                    }

                    if (jo.has("status")) {
                        try {
                            if ("unlogin".equals(jo.getString("status"))) {
                                statusCode = 10001;
                            }
                        } catch (Exception e) {
                            LogUtil.w(TAG, result);
                        }
                    }
                    loginResultListener.onError(statusCode);
                } else {
                    // 验证登录成功
                    loginResultListener.onSucess(info);
                }
            } catch (Exception e) {
                LogUtil.i(TAG, e.toString());
                // Any exception, parsing included, reports the code reached so far, which is -1 if
                // nothing was read.
                loginResultListener.onError(statusCode);
            }

        }
    }

    /**
     * Reads user_id and token straight from the JSON and passes the raw string on success. Unlike
     * onGetLoginInfoPostExecute, 10001 applies only when no reason was read:
     * {"reason":1011,"status":"unlogin"} gives 1011, and {"status":"unlogin"} gives 10001.
     */
    protected void onGetLoginInfoStringPostExecute(String result,
            LoginResultListener loginResultListener) {
        if (TextUtils.isEmpty(result)) {
            LogUtil.i(TAG, "result is empty");
            loginResultListener.onError(-1);
        } else {
            int statusCode = -1;
            try {
                JSONObject jo = new JSONObject(result);
                String uid = null, token = null;
                if (jo.has("user_id")) {
                    uid = jo.getString("user_id");
                }

                if (jo.has("token")) {
                    token = jo.getString("token");
                }

                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                    if (jo.has("reason")) {
                        try {
                            // A non-integer reason is logged and the code stays -1.
                            statusCode = jo.getInt("reason");
                        } catch (Exception e) {
                            LogUtil.w(TAG, result);
                        }
                    }
                    if (jo.has("status")) {
                        try {
                            if ("unlogin".equals(jo.getString("status"))) {
                                // 仅在未取得 reason 错误码时使用 10001
                                if (ErrorCodeIsDefault(statusCode)) {
                                    statusCode = 10001;
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.w(TAG, result);
                        }
                    }
                    loginResultListener.onError(statusCode);
                } else {
                    // 验证登录成功
                    loginResultListener.onSucess(result);
                }
            } catch (JSONException e) {
                LogUtil.i(TAG, e.toString());
                loginResultListener.onError(statusCode);
            }

        }
    }

    /**
     * -1 is the sentinel meaning no reason code was found.
     */
    private boolean ErrorCodeIsDefault(int statusCode) {
        if (statusCode == -1) {
            return true;
        } else {
            return false;
        }
    }

    protected void onGetUserProfilePostExecute(String result, GetUserProfileListener listener) {
        if (TextUtils.isEmpty(result)) {
            LogUtil.i(TAG, "result is empty");
            // An empty result reports a bare Exception with no message.
            listener.onError(new Exception());
        } else {
            try {
                JSONObject jo = new JSONObject(result);
                // A reply without an "md" object throws JSONException and goes to onError.
                jo = jo.getJSONObject("md");
                Integer level = 0;
                Md md = new Md();
                if (jo.has("hap")) {
                    String hap = jo.getString("hap");
                    md.setHap(hap);
                }
                if (jo.has("fim")) {
                    String fimurl = jo.getString("fim");
                    md.setFim(fimurl);
                }
                if (jo.has("fam")) {
                    String fam = jo.getString("fam");
                    md.setFam(fam);
                }
                if (jo.has("rem")) {
                    String rem = jo.getString("rem");
                    md.setRem(rem);
                }
                if (jo.has("nim")) {
                    String nim = jo.getString("nim");
                    md.setNim(nim);
                }
                if (jo.has("gnd")) {
                    // gnd is read as an int; a non-numeric value throws and drops the whole
                    // profile, not just this field.
                    int gnd = jo.getInt("gnd");
                    md.setGnd(gnd);
                }
                if (jo.has("bid")) {
                    String bid = jo.getString("bid");
                    md.setBid(bid);
                }
                if (jo.has("csl")) {
                    String csl = jo.getString("csl");
                    md.setCsl(csl);
                }
                if (jo.has("phm")) {
                    String phm = jo.getString("phm");
                    md.setPhm(phm);
                }
                if (jo.has("qq")) {
                    String qq = jo.getString("qq");
                    md.setQq(qq);
                }
                if (jo.has("adr")) {
                    String adr = jo.getString("adr");
                    md.setAdr(adr);
                }
                if (jo.has("loc")) {
                    String loc = jo.getString("loc");
                    md.setLoc(loc);
                }
                if (jo.has("job")) {
                    String job = jo.getString("job");
                    md.setJob(job);
                }
                if (jo.has("edu")) {
                    String edu = jo.getString("edu");
                    md.setEdu(edu);
                }
                // Fields missing from "md" stay unset on the Md object.
                listener.onComplete(md);
            } catch (JSONException e) {
                LogUtil.i(TAG, e.toString());
                listener.onError(e);
            }

        }
    }

    /**
     * Both token helpers delegate directly to GetTokenUtil.
     */
    protected String getTokenWithSignatures(String token, String signstring, String authcode) {
        return GetTokenUtil.getTokenWithSignatures(token, signstring, authcode);
    }

    protected String getToken(String token, String signstring, String channel) {
        return GetTokenUtil.getToken(token, signstring, channel);
    }

}
