/*
 * Lazily created singleton that caches the screen size and density. All values stay zero until
 * onConfigurationChanged is given a context, and each call after that reads the default display
 * again.
 */
package com.android.music.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
	private static ScreenUtils mInstance = null;
	private Context mContext;
	private Configuration mConfiguration;
	
	private int mScreenWidth;
	private int mScreenHeight;
	
	private float mDensity;
	private int mDpi;
	
	public static ScreenUtils getInstance() {
		if(mInstance == null) {
			mInstance = new ScreenUtils();
		}
		return mInstance;
	}
	
	public void onConfigurationChanged(Configuration newConfig, Context context) {
		mConfiguration = newConfig;
		mContext = context;
		
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		// getRealMetrics reports the full display size without subtracting system decoration
		// areas.
		d.getRealMetrics(outMetrics);
		
		mScreenWidth = outMetrics.widthPixels;
		mScreenHeight = outMetrics.heightPixels;
		mDensity = outMetrics.density;
		mDpi = outMetrics.densityDpi;
	}
	
	public int getScreenWidth() {
		return mScreenWidth;
	}
	
	public int getScreenHeight() {
		return mScreenHeight;
	}
}
