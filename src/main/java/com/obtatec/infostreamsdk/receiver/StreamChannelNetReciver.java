package com.obtatec.infostreamsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.obtatec.infostreamsdk.util.NetworkUtils;

/**
 * Tells its listener when the network comes on, so that a failed channel request is sent again.
 */
public class StreamChannelNetReciver extends BroadcastReceiver {

    public interface NetWorkChangedListener {
        void onNetWorkOn();
    }

    private final Context mContext;
    private final NetWorkChangedListener mListener;

    public StreamChannelNetReciver(Context context, NetWorkChangedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void registe() {
        mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unRegiste() {
        mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.getNetworkState() != 0 && mListener != null) {
            mListener.onNetWorkOn();
        }
    }
}
