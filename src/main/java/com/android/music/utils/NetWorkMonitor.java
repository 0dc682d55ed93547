/*
 * Tracks the device's current network kind and passes connect and disconnect events to weakly held
 * listeners. A connectivity broadcast receiver, registered through registerNetworkChangeReceiver,
 * recomputes networkType from the active network. It then debounces the event through mHandler,
 * which after 500 ms asks AppConfig, not networkType, whether the network is on. If it is, it
 * notifies link listeners and refreshes the server config; otherwise it notifies break listeners.
 * The singleton is created lazily with no locking, and its Handler binds to the looper of the
 * thread that first calls getInstance.
 */
package com.android.music.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.android.music.AppConfig;
import com.obtatec.music.config.ServerConfigManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class NetWorkMonitor {

	private static final String TAG = "NetWorkMonitor";
	// 当前的网络类型, 默认为未知类型(-1)
	private int networkType = -1;
	// 网络链接的监听器
	private ArrayList<WeakReference<LinkNetWorkListener>> mLinkNetWorkListeners = new ArrayList<WeakReference<LinkNetWorkListener>>();
	// 网络断开的监听器
	private ArrayList<WeakReference<BreakNetWorkListener>> mBreakNetWorkListeners = new ArrayList<WeakReference<BreakNetWorkListener>>();

	/**
	 * 网络信息改变的回调
	 */
	private final BroadcastReceiver mNetworkStateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing ConnectivityManager leaves networkType unchanged, but the delayed
			// notification below is still scheduled.
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != conn) {
				try {
					NetworkInfo networkInfo = conn.getActiveNetworkInfo();
					// No active network, or one that is not available, is stored as -1, which
					// getNetworkStrType reports as "UNKNOWN".
					if (null == networkInfo || !networkInfo.isAvailable()) {
						networkType = -1;
					} else {
						if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							// 4 表示 WIFI
							networkType = 4;
						} else {
							// The mobile type from NetworkUtil is shown as 2G, 3G or 4G for 1, 2
							// or 3; any other value falls to the "NONE" default.
							networkType = NetworkUtil
									.getMobileNetworkType(context);
						}
					}
				} catch (Exception e) {
					// On an exception, networkType keeps its previous value and listeners are
					// still notified.
					LogUtil.e(TAG, "mNetworkStateChangeReceiver error " + e.getMessage());
				}
			}
			LogUtil.d(TAG, "mNetworkStateChangeReceiver = "+getNetworkStrType());
			// Removing any pending message first means a burst of broadcasts yields one callback,
			// timed 500 ms after the last one.
			mHandler.removeMessages(NETWORK_CHANGE);
			mHandler.sendEmptyMessageDelayed(NETWORK_CHANGE,
					DELAY_TIME_FOR_RESPONSE_NET_CHANGE);
		}
	};
	// 这里为了避免网络状态变化时回调函数可能频繁调用的情况,这里延时0.5秒执行监听的回调
	private static final int DELAY_TIME_FOR_RESPONSE_NET_CHANGE = 500;
	private static final int NETWORK_CHANGE = 0;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs on every debounced change, so link listeners and the config refresh fire on
			// each change while the network is enabled, not only on a transition from disabled.
			if (AppConfig.getInstance().isNetworkEnabled()) {
				// Listeners are notified before the server config refresh is requested.
				notifyNetworkEnabled();
				onNetworkEnabled();
			} else {
				notifyNetworkDisabled();
			}
		}
	};

	private NetWorkMonitor() {

	}
	
	public int getNetworkType() {
		return networkType;
	}

	public String getNetworkStrType() {
		String type;
		switch (getNetworkType()) {
		case 1:
			type = "2G";
			break;
		case 2:
			type = "3G";
			break;
		case 3:
			type = "4G";
			break;
		case -1:
			type = "UNKNOWN";
			break;
		case 4:
			type = "WIFI";
			break;
		default:
			type = "NONE";
			break;
		}
		return type;
	}

	/**
	 * 网络从断到启动时,会回调这个或刷新SERVER config文件
	 */
	private void onNetworkEnabled() {
		ServerConfigManager.updateServerConfigIfNetworkBecomeAvailable();
	}

	/**
	 * 网络断开链接时回调
	 */
	private void notifyNetworkDisabled() {
		// Cleared references are skipped but never pruned, so the list shrinks only through
		// unregistration.
		for (WeakReference<BreakNetWorkListener> breakNetWorkListener : mBreakNetWorkListeners) {
			if (breakNetWorkListener != null) {
				BreakNetWorkListener listener = breakNetWorkListener.get();
				if (listener != null) {
					listener.responseForBreakNetWork();
				}
			}
		}
	}

	/**
	 * 网络链接启动时回调
	 */
	private void notifyNetworkEnabled() {
		for (WeakReference<LinkNetWorkListener> linkNetWorkListener : mLinkNetWorkListeners) {
			if (linkNetWorkListener != null) {
				LinkNetWorkListener listener = linkNetWorkListener.get();
				if (listener != null) {
					listener.responseForGetNetWork();
				}
			}
		}
	}

	private static NetWorkMonitor mInstance;

	/**
	 * There is no synchronization, so the first call is expected from one thread; the Handler
	 * created here needs a Looper on that thread.
	 */
	public static NetWorkMonitor getInstance() {
		if (mInstance == null) {
			mInstance = new NetWorkMonitor();
		}
		return mInstance;
	}

	public void registerNetworkChangeReceiver(Context context) {
		IntentFilter netStateFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(mNetworkStateChangeReceiver, netStateFilter);
	}

	/**
	 * 网络链接的监听器
	 */
	public interface LinkNetWorkListener {
		public void responseForGetNetWork();
	}

	/**
	 * 网络断开的监听器
	 */
	public interface BreakNetWorkListener {
		public void responseForBreakNetWork();
	}

	/**
	 * 注册无网状态监听
	 * 
	 * @param listener
	 */
	public void registBreakNetWorkListener(BreakNetWorkListener listener) {
		WeakReference<BreakNetWorkListener> weakListener = new WeakReference<BreakNetWorkListener>(
				listener);
		// Duplicates are not checked, so registering the same listener twice gives two callbacks
		// per change; unregistering removes every copy.
		mBreakNetWorkListeners.add(weakListener);
	}

	/**
	 * 反注册无网状态监听
	 * 
	 * @param listener
	 */
	public void unRegistBreakNetWorkListener(BreakNetWorkListener listener) {
		Iterator<WeakReference<BreakNetWorkListener>> iterator = mBreakNetWorkListeners.iterator();
		while (iterator.hasNext()) {
			// Matches by identity; passing null also removes entries whose listener has been
			// garbage-collected.
			if (iterator.next().get() == listener) {
				iterator.remove();
			}
		}

	}

	/**
	 * 注册网络监听
	 * 
	 * @param listener
	 */
	public void registLinkNetWorkListener(LinkNetWorkListener listener) {
		WeakReference<LinkNetWorkListener> listenerWeak = new WeakReference<LinkNetWorkListener>(
				listener);
		mLinkNetWorkListeners.add(listenerWeak);
	}

	/**
	 * 反注册网络监听
	 * 
	 * @param listener
	 */
	public void unRegistLinkNetWorkListener(LinkNetWorkListener listener) {
		Iterator<WeakReference<LinkNetWorkListener>> iterator = mLinkNetWorkListeners.iterator();
		while (iterator.hasNext()) {
			// Same identity match as the break-listener removal; the iterator's remove avoids a
			// ConcurrentModificationException while scanning.
			if (iterator.next().get() == listener) {
				iterator.remove();
			}
		}

	}

}
