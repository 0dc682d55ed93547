package com.android.music.utils;

/**
 * Network Infomation Listener Interface  
 *
 */
public interface NetworkInfoListener {
	/**
	 * Receives the network type along with the nwConns value reported with it.
	 */
	public void networkInfo(int networkType, int nwConns);
}
