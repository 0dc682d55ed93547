/*
 * Builds and places the payment menu that opens beside the floating button. Two menu views, one
 * for each side, are built once through a MainActivity helper. On the first show or hide, both
 * views are added to the window manager with one shared static LayoutParams. Every later show or
 * hide only sets mIsShow and calls updateParams. updateParams reads the button's position from
 * FloatingWindowService.sFloatingWindowParams, so those params must exist before any show or hide.
 */
package com.obtatec.gsp.floatingwindow;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.obtatec.gsp.ui.values.GnPublic;
import com.obtatec.gsp.util.GnCommonUtil;

/**
 * -包含打开后的支付模块菜单
 */
public class FloatingPopupBox {

	private FloatingWindowService mFloatingWindowService;
	private Context mContext;
	/**
	 * Static, and set only by createFloatView, so updateParams relies on the first show or hide
	 * having run createFloatView.
	 */
	private static WindowManager wm;
	private static WindowManager.LayoutParams params;

	private View mInitLeftView;
	private View mInitRightView;

	private MainActivity mMainActivity = new MainActivity();

	/**
	 * Set once both views are added; after that, show and hide only reposition the views instead
	 * of adding them again.
	 */
	private boolean mIsAdded = false;
	/**
	 * Read by updateParams: when false, both menu views stay GONE, but the visible side's layout
	 * is still updated.
	 */
	public boolean mIsShow = true;

	private int mValue = 200;
	/**
	 * 构造函数
	 * 
	 * @param floatingWindowService
	 */
	public FloatingPopupBox(FloatingWindowService floatingWindowService) {
		mFloatingWindowService = floatingWindowService;
		mContext = mFloatingWindowService;
		initView();

	}

	/**
	 * 创建布局 分为左边的containerLeft 和右边的containerRight，分别显示在悬浮充值按钮的左右两侧；
	 */
	public void initView() {

		// Each side is built only if still null, so a second initView call neither recreates the
		// views nor rebinds their click handlers.
		if (GnCommonUtil.isNull(mInitLeftView)) {
			mInitLeftView = mMainActivity.getInitLeftView(mContext);
			mMainActivity.initView(mInitLeftView, mFloatingWindowService);
		}

		if (GnCommonUtil.isNull(mInitRightView)) {
			mInitRightView = mMainActivity.getInitRightView(mContext);
			mMainActivity.initView(mInitRightView, mFloatingWindowService);
		}
	}

	/**
	 * 将containerLeft和containerRight添加到窗体服务wm，并创建窗体参数params。
	 */
	private void createFloatView() {

		wm = (WindowManager) mFloatingWindowService.getApplicationContext()
				.getSystemService("window");

		params = new WindowManager.LayoutParams();
		params.type = 2003;
		params.format = 1;
		params.flags = 40;
		params.width = GnCommonUtil.parsePxByDp(mContext, 103);
		params.height = GnCommonUtil.parsePxByDp(mContext, 50);
		params.windowAnimations = android.R.style.Animation_Dialog;

		// Both views get the same params object, so they share size and position; updateParams
		// decides which one can be seen.
		wm.addView(mInitLeftView, params);
		wm.addView(mInitRightView, params);
		mIsAdded = true;
		// Places the views at once and applies the visibility for the current mIsShow.
		updateParams(params);
	}

	/**
	 * 更新参数
	 * 
	 * @param params
	 */
	private void updateParams(WindowManager.LayoutParams params) {
		// Pixel offset from the button to the menu; at density 2.0, 90 dp gives 180 px.
		int intervalX = GnCommonUtil.parsePxByDp(mContext, 90);
		int intervalY = GnCommonUtil.parsePxByDp(mContext, 1);

		// A button on the left (x < 0) gets the menu on its right, otherwise on its left; at
		// density 2, a button at x = -300 puts the menu at -120, and one at x = 300 puts it at
		// 120.
		if (isLeft()) {
			params.x = FloatingWindowService.sFloatingWindowParams.x
					+ intervalX;

		} else {
			params.x = FloatingWindowService.sFloatingWindowParams.x
					- intervalX;
		}

		params.y = FloatingWindowService.sFloatingWindowParams.y - intervalY;

		// Both views are hidden first, so at most the side matching the button shows; exceptions
		// from layout or background updates are swallowed.
		try {
			mInitRightView.setVisibility(View.GONE);
			mInitLeftView.setVisibility(View.GONE);
			if (isLeft()) {
				if(mIsShow){
					mInitLeftView.setVisibility(View.VISIBLE);
				}
				wm.updateViewLayout(mInitLeftView, params);
			} else {
				if(mIsShow){
					mInitRightView.setVisibility(View.VISIBLE);
				}
				wm.updateViewLayout(mInitRightView, params);
			}
			//每次更新，都从 GnSDKSharedPreferences 中查询是否有优惠活动
			mMainActivity.setRapidRechargeButtonBg(mInitLeftView.findViewById(GnPublic.id.rapid_recharge_button));
		} catch (Exception e) {
		}

	}

	/**
	 * 左侧
	 */
	private boolean isLeft() {
		// The service snaps x to plus or minus (width/2 − margin), so a negative x marks the left
		// edge, and x = 0 counts as right.
		return FloatingWindowService.sFloatingWindowParams.x < 0;
	}

	/**
	 * 右侧
	 */
	private boolean isRight() {
		return !isLeft();
	}
	
	/**
	 * 根据目标透明度显示或隐藏视图
	 */
	private void startAnimation(View view, float fromAlpha, float toAlpha) {
		
		// Only an exact 1.0 or 0.0 changes visibility; any other target alpha leaves the view as
		// it is.
		if(toAlpha == 1.0f){
			view.setVisibility(View.VISIBLE);			
		}
		if(toAlpha == 0.0f){
			view.setVisibility(View.INVISIBLE);			
		}
	}

	/**
	 * The first call, show or hide, adds both views to the window; later calls only update them.
	 */
	public void showFloatingPopupBox() {
		mIsShow = true;
		if (mIsAdded) {
			updateParams(params);
		} else {
			createFloatView();
		}
	}

	/**
	 * Like show, the first call still adds both views before hiding them through updateParams.
	 */
	public void hideFloatingPopupBox() {
		mIsShow = false;
		if (mIsAdded) {
			updateParams(params);
		} else {
			createFloatView();
		}
	}

}
