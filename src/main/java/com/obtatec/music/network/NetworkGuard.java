/*
 * Decides, on the main thread, which network case applies and reports it to a caller's callback.
 * enqueueNetworkAction rejects a null callback, then posts a task to a main-looper Handler. That
 * task runs executeNetworkAction, which reads AppConfig and the current connection type when it
 * runs and calls exactly one of the four callback methods.
 */
package com.obtatec.music.network;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.utils.LogUtil;
import com.android.music.utils.NetworkUtil;

public class NetworkGuard {
    private static final String TAG = "NetworkGuard";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static volatile NetworkGuard sInstance = new NetworkGuard();
    private Handler mHandler;

    public static NetworkGuard getInstance() {
        return sInstance;
    }

    public NetworkGuard() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    private void executeNetworkAction(NetworkActionCallback cb) {
        if (cb != null) {
            if (AppConfig.getInstance().isNetworkEnabled()) {
                final boolean onlyMobileNetwrokEnabled;
                // Only TYPE_MOBILE counts as mobile; any other type reported, whatever it is,
                // leads to onUnmeteredNetworkEnabled.
                if (NetworkUtil.getConnectedNetworkType(GnMusicApp.getInstance()) == ConnectivityManager.TYPE_MOBILE) {
                    onlyMobileNetwrokEnabled = true;
                } else {
                    onlyMobileNetwrokEnabled = false;
                }
                
                if (onlyMobileNetwrokEnabled) {
                    cb.onMobileNetworkEnabled();
                } else {
                    cb.onUnmeteredNetworkEnabled();
                }
            } else {
                // Network action is not allowed.
                if (AppConfig.getInstance().isMobileNetworkDenied()) {
                    cb.onMobileNetworkForbidden();
                } else {
                    cb.onNetworkDisabled();
                }
                
            }
        }
    }

    public void enqueueNetworkAction(final NetworkActionCallback cb) {
        if (cb == null) {
            LogUtil.e(TAG, "enqueueNetworkAction null cb");
            return;
        }
        
        // The callback runs on a later main-loop pass even when called from the main thread, so it
        // sees the settings at that time, not at enqueue time.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                executeNetworkAction(cb);
            }
        });
    }

}
