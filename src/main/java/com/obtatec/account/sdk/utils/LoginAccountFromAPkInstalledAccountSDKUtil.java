/*
 * Looks for installed services that answer the account SDK action and, through the com.obtatec.gsp
 * one, tries to sign this app in with that service's last login. excute does the search on a new
 * thread and blocks on a latch while each gsp lookup and auto-login runs. The flag
 * mGetAccountSucess carries the outcome from the callbacks back to the loop, and the result is
 * posted to mResultListener on the main looper with a null argument.
 */
package com.obtatec.account.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import com.obtatec.account.sdk.GioneeAccount;
import com.obtatec.account.sdk.core.utils.PassKeyUtil;
import com.obtatec.account.sdk.listener.ResultListener;
import com.obtatec.account.sdk.task.getinfo.GetLastLoginedInfoTask;
import com.obtatec.account.sdk.vo.BiInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 查询安装了有账号服务的应用,如果有账号登陆账号并返回用户的登陆信息
 */
public class LoginAccountFromAPkInstalledAccountSDKUtil {

    private static final String ACTION_SDK_SERVICE = "com.obtatec.account.aidl.GNAccountInterface";
    ArrayList<String> packageList = new ArrayList<String>();
    protected Object mLock = new Object();
    ResultListener mResultListener = null;
    String mAppid;
    /**
     * Set only by the auto-login success callback; the loop and the code after it read it to
     * choose onSuccess or onFail.
     */
    boolean mGetAccountSucess = false;

    Context mCtx;

    public LoginAccountFromAPkInstalledAccountSDKUtil(Context ctx, String appId,
            ResultListener resultListener) {
        mResultListener = resultListener;
        mAppid = appId;
        mCtx = ctx;
    }

    /**
     * The work runs on a new thread, so the caller is not blocked while latch.await waits for task
     * callbacks.
     */
    public void excute() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(ACTION_SDK_SERVICE, null);
                final List<ResolveInfo> resolveServicesInfos = mCtx.getPackageManager()
                        .queryIntentServices(intent, 0);
                // A null or empty list means no app offers the service, so onFail(null) is posted
                // at once and the loop is skipped.
                if (!isNotEmpty(resolveServicesInfos)) {
                    new Handler(mCtx.getMainLooper()).post(new Runnable() {
                        public void run() {
                            mResultListener.onFail(null);
                        }
                    });
                    LogUtil.w("无法找到任何Service,action = " + ACTION_SDK_SERVICE);
                } else {
                    LogUtil.i("集成账号sdk的数量为:" + resolveServicesInfos.size());
                    for (ResolveInfo info : resolveServicesInfos) {
                        // Checked at the start of each iteration: once a login has succeeded, the
                        // remaining services are not asked, onSuccess is posted and run returns,
                        // so the post after the loop is not reached.
                        if(mGetAccountSucess)
                        {
                            new Handler(mCtx.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    mResultListener.onSuccess(null);
                                }
                            });
                            return;
                        }else
                        {
                            // A fresh latch with count 1 for each service; one countDown from any
                            // callback path releases the await below.
                            CountDownLatch latch = new CountDownLatch(1);
                            String packageName = info.serviceInfo.packageName;
                            // only the gsp service (and never this app itself) is asked for its last login
                            if (!packageName.equals(mCtx.getPackageName()) && "com.obtatec.gsp".equals(packageName)) {
                                // Two steps: the task fetches the last login from that package,
                                // then its BiInfo uid and decoded passkey feed
                                // callPhoneAutoLoginTask for mAppid; a failure at either step only
                                // counts down, leaving the flag false.
                                GetLastLoginedInfoTask task = new GetLastLoginedInfoTask(
                                        new ResultListener() {

                                            @Override
                                            public void onSuccess(Object result) {
                                                BiInfo bi = (BiInfo) result;
                                                GioneeAccount.getInstance(mCtx).callPhoneAutoLoginTask(mCtx, mAppid, bi.getUid(), PassKeyUtil.decodePasskey(bi.getPk()), new ResultListener()
                                                {

                                                    @Override
                                                    public void onSuccess(Object result)
                                                    {
                                                        // The flag is set before countDown, so the loop sees
                                                        // it once await returns.
                                                        mGetAccountSucess = true;
                                                        latch.countDown();
                                                    }

                                                    @Override
                                                    public void onFail(Object msg)
                                                    {
                                                        latch.countDown();
                                                    }
                                                    
                                                });
                                                
                                            }

                                            @Override
                                            public void onFail(Object msg) {
                                                latch.countDown();
                                            }
                                        }, mCtx);
                                task.setPackageName(packageName);
                                task.execute();
                                try {
                                    // Blocks this worker thread until one of the callbacks counts
                                    // down; an interrupt is only printed and the loop goes on.
                                    latch.await();
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                    // Reached when the loop ends without the early return, e.g. the gsp service is
                    // the last one listed and its login succeeds, or no login succeeded.
                    if(mGetAccountSucess)
                        new Handler(mCtx.getMainLooper()).post(new Runnable() {
                            public void run() {
                                mResultListener.onSuccess(null);
                            }
                        });
                    else
                        new Handler(mCtx.getMainLooper()).post(new Runnable() {
                            public void run() {
                                mResultListener.onFail(null);
                            }
                        });
                }
            }
        }).start();
    }

    /**
     * null counts as empty, so isNotEmpty(null) is false.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return (collection == null) || (collection.isEmpty());
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
