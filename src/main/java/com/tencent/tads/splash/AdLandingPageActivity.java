/*
 * Activity that hosts the ad landing page and delegates its work to an `AdLandingPageWrapper`. It
 * forwards lifecycle, result and activity-start calls to the wrapper. When the page closes, it
 * tells the wrapper and the listener registered in `SplashManager`. The listener it builds returns
 * empty strings, a null order and false for the animation overrides.
 */
package com.tencent.tads.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tencent.tads.data.TadOrder;

public class AdLandingPageActivity extends FragmentActivity {

	private static final String TAG = "AdLandingPageActivity";

	//落地页
	private AdLandingPageWrapper adLandingPageWrapper;

	/**
	 * The activity is finished first, then the wrapper is told, then the close listener registered
	 * in `SplashManager` (if any) is notified.
	 */
	@Override
	public void finish() {
		super.finish();
		if(adLandingPageWrapper != null) {
			adLandingPageWrapper.finish();
		}

		SplashManager.OnCloseLandingPageListener onCloseLandingPageListener = SplashManager.getOnCloseLandingPageListener();
		if(onCloseLandingPageListener != null) {
			onCloseLandingPageListener.onCloseAdLandingPage();
		}

	}

	/**
	 * Results go only to the wrapper; `super.onActivityResult` is never called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(adLandingPageWrapper != null) {
			adLandingPageWrapper.onActivityResult(requestCode, resultCode, data);	
		}
	}

	/**
	 * Back always closes the page via `finish()`, so the close listener also fires on back
	 * presses.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// `getOrderByUoid` defers to the default in `AdLandingPageListener`; every other callback
		// answers with a fixed empty, null or false value.
		adLandingPageWrapper = new AdLandingPageWrapper(this, new AdLandingPageWrapper.AdLandingPageListener() {
			@Override
			public String getActionUrl() {
				return "";
			}

			@Override
			public TadOrder getOrderByUoid(Activity activity, String uoid) {
				return super.getOrderByUoid(activity, uoid);
			}

			@Override
			public TadOrder getTadOrderByChannelAndSeq() {
				return null;
			}

			@Override
			public String getUrlFromAction(String action) {
				return "";
			}

			@Override
			public void onOpenAppCancel(String url,TadOrder order) {

			}

			@Override
			public void onOpenAppFailCancelLimit(String url,TadOrder order) {

			}

			@Override
			public void onOpenAppSuccess(String action,
					TadOrder order, boolean isAutoDownload) {
			}

			@Override
			public boolean overrideEnterAnimation(boolean animUp) {
				return false;
			}

			@Override
			public boolean overrideExitAnimation(boolean animUp) {
				return false;
			}
		});
		if(adLandingPageWrapper != null) {
			adLandingPageWrapper.onCreate(savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		// The wrapper is torn down before the activity's own `onDestroy`.
		if(adLandingPageWrapper != null) {
			adLandingPageWrapper.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if(adLandingPageWrapper != null) {
			adLandingPageWrapper.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(adLandingPageWrapper != null) {
			adLandingPageWrapper.onResume();
		}
		super.onResume();
	}

	/**
	 * A true result from the wrapper means it handled the intent; otherwise the normal start runs.
	 */
	@Override
	public void startActivity(Intent intent) {
		boolean start = false;
		if(adLandingPageWrapper != null) {
			start = adLandingPageWrapper.startActivity(intent);	
		}
		if(!start) {
			super.startActivity(intent);	
		}
	}
}
