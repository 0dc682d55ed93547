/*
 * Maps network state callbacks onto two runnables. Both enabled states, unmetered and mobile, run
 * the first; a forbidden mobile network or no network runs the second. A null runnable makes that
 * case do nothing.
 */
package com.android.music.mediaplayback.download;

import com.obtatec.music.network.NetworkActionCallback;

public class OnChangkDeepLinkCallback implements NetworkActionCallback {

	private Runnable mRunable = null;
	private Runnable mNoNetRunable = null;
	
	public OnChangkDeepLinkCallback(Runnable runable, Runnable noNetRun) {
		mRunable = runable;
		mNoNetRunable = noNetRun;
	}
	
	@Override
	public void onUnmeteredNetworkEnabled() {
		if(mRunable != null){
			mRunable.run();
		}
	}

	@Override
	public void onMobileNetworkEnabled() {
		if(mRunable != null){
			mRunable.run();
		}
	}

	@Override
	public void onMobileNetworkForbidden() {
		if(mNoNetRunable != null){
			mNoNetRunable.run();
		}
	}
	
	@Override
	public void onNetworkDisabled() {
		if(mNoNetRunable != null){
			mNoNetRunable.run();
		}
	}

}
