/*
 * Launches a payment flow in an external payment app and passes its callbacks back to the caller.
 * pay first starts a bridging activity in that app, trying an implicit action and falling back to
 * an explicit component, then binds the app's payment service. A background thread waits on a
 * shared lock until the service connection stores the remote interface. It then registers a
 * callback that starts whatever activity the service asks for and forwards the final state code to
 * the caller's PayCallback. The singleton holds the bound interface that every pay call shares.
 */
package com.obtatec.pay.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.util.GnCommonUtil;
import com.obtatec.gsp.util.GnLogUtil;
import com.obtatec.pay.gsp.IGnPay;
import com.obtatec.pay.gsp.IGnPayCallback;
import com.obtatec.pay.gsp.PayCallback;

import java.io.ByteArrayOutputStream;

public class GNPayUtil {

    private static final String TAG = "GNPayUtil";

    /**
     * Monitor shared by the waiting pay thread and onServiceConnected, which calls notifyAll on it
     * once gnPay is set.
     */
    private Integer lock = 0;
    private static GNPayUtil sGNPayUtil = new GNPayUtil();
    /**
     * Remote payment interface: null until the service connects and set back to null on
     * disconnect; read by the pay thread after it waits.
     */
    private IGnPay gnPay;

    private GNPayUtil() {

    }

    public static GNPayUtil getInstance() {
        return sGNPayUtil;
    }

    /**
     * Convert Bitmap to byte[].
     * 
     * @param bm Bitmap
     * @return byte[]
     */
    public byte[] bitmap2Bytes(Bitmap bm) {
        // Returns null when bm is null or compression throws, otherwise the PNG-encoded bytes; PNG
        // is lossless, so the quality value 100 has no effect.
        byte[] bs = null;
        if(bm != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                bs = baos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bs;
    }

    public void pay(final Activity activity, final String orderInfo, final PayCallback payCallBack, final int type,
            final Bitmap icon) {
        // Delegates with no bundle, so the callback later builds a fresh Bundle for the launched
        // activity.
        this.pay(activity, orderInfo, payCallBack, type, icon, null);
    }
    
    public void pay(final Activity activity, final String orderInfo, final PayCallback payCallBack, final int type,
            final Bitmap icon, final Bundle bundlePara) {
        GnLogUtil.i(TAG, "---pay---orderInfo=" + orderInfo);
        try {
            // If no activity handles this action, startActivity throws and the catch retries with
            // an explicit component in the payment package.
            Intent intent = new Intent("com.obtatec.gsp.pay.components.activities.TempActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            GnLogUtil.e(TAG, "---pay---=" + e);
            try {
                GnLogUtil.e(TAG,
                        "当前gsp版本:" + GnCommonUtil.getVersionName(activity, "com.obtatec.gsp")
                                + ",切换为旧版本的启动方式");
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName("com.obtatec.gsp",
                        "com.obtatec.pay.components.activities.TempActivity");
                intent.setComponent(cn);
                activity.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
                GnLogUtil.e(TAG, "---pay---=" + e1);
            }
        }

        try {
            // Binding is asynchronous and returns before onServiceConnected fires, which is why
            // registration happens on a separate thread that waits for the interface.
            bindAccount(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // wait until the pay service is bound
                    synchronized (lock) {
                        // If the service has already connected, gnPay is set and the thread goes
                        // straight on; otherwise it sleeps until onServiceConnected calls
                        // notifyAll.
                        if (gnPay == null) {
                            lock.wait();
                        }
                    }

                    // type is passed through to the service unchanged; the callback's methods run
                    // when the remote service calls back into this process.
                    gnPay.registerCallback(new IGnPayCallback.Stub() {

                        @Override
                        public void startActivity(int iCallingPid, String action)
                                throws RemoteException {
                            GnLogUtil.i(TAG, "startActivity ----iCallingPid=" + iCallingPid
                                    + ",action=" + action + ",orderInfo=" + orderInfo);
                            Intent intent = new Intent(action);
                            // A bundle from the caller is filled in place; a new one is made only
                            // when GnCommonUtil.isNull reports it absent.
                            Bundle bundle = bundlePara;
                            if (GnCommonUtil.isNull(bundle)) {
                                bundle = new Bundle();
                            }

                            // Failures while filling the bundle are printed and ignored, and the
                            // intent is still launched with the order and package extras.
                            try {
                                bundle.putString("GnEType", GnCommonConfig.sGnEType.toString());
                                bundle.putString("a", GnCommonConfig.sAppId);
                                bundle.putInt("CallingPid", iCallingPid);
                                intent.putExtras(bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Combined with NEW_TASK, CLEAR_TASK clears any existing task of the
                            // target activity before it starts.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("order", orderInfo);
                            intent.putExtra("packageName", activity.getPackageName());
                            activity.startActivity(intent);
                            GnLogUtil.i(TAG, "orderInfo---" + orderInfo);
                            GnLogUtil.i(TAG, "start activity with flag new task");
                        }

                        @Override
                        public void payEnd(String stateCode) throws RemoteException {
                            GnLogUtil.i(TAG, "payEnd ----stateCode----" + stateCode);
                            // Runs on a binder thread rather than the main thread, so payCallBack
                            // must do its own thread switching before touching UI.
                            payCallBack.payEnd(stateCode);
                        }
                    }, type);
                } catch (Exception e) {
                    // Exceptions from waiting or registering are only logged; payCallBack is not
                    // called in that case.
                    GnLogUtil.i(TAG, "Exception------" + e.getMessage());
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Publishes the remote interface under the lock so that a waiting pay thread sees it once
     * woken.
     */
    private ServiceConnection mAlixPayConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (lock) {
                gnPay = IGnPay.Stub.asInterface(service);
                GnLogUtil.i("GNPayUtil", "onServiceConnected");
                lock.notifyAll();

            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Cleared on disconnect, so a later pay waits for a new connection instead of using
            // the old binder.
            gnPay = null;
        }
    };

    private void bindAccount(Context context) throws Exception {
        GnLogUtil.i("---开始绑定支付");
        // The action is the AIDL interface's fully qualified name, and setPackage limits the
        // intent to the payment app, since recent Android releases reject implicit intents in
        // bindService.
        Intent implicitIntent = new Intent(IGnPay.class.getName());
        implicitIntent.setPackage("com.obtatec.gsp");
        // Binds through the application context, so the binding is not tied to the calling
        // activity; each pay call binds again with the same connection object.
        context.getApplicationContext().bindService(implicitIntent, mAlixPayConnection,
                Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Unchecked exception that carries a message about an icon that is too large.
     */
    public static class GNIconTooLargeException extends RuntimeException{

        private static final long serialVersionUID = 1L;
        
        public GNIconTooLargeException(String detailMessage) {
            super(detailMessage);
        }
        
    }

}
