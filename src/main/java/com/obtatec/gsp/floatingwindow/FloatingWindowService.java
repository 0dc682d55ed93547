/*
 * Runs the draggable floating button as a background service. onCreate builds the menu box and the
 * button, adds the button to the window and starts a self-repeating check message. Each second,
 * MyHandler adds or removes the button depending on whether the app is in front. It shows the
 * button only while the account is logged in, and records a statistics event when the foreground
 * state changes. A click toggles the menu, and a drag moves the button, which snaps to a side edge
 * when released. FloatingPopupBox reads the static sFloatingWindowParams to place the menu, and
 * each toggle or reset restarts a 3-second timer that dims the button.
 */
package com.obtatec.gsp.floatingwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.obtatec.gsp.GnCommplatform;
import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.service.GnCommplatformImplForBase;
import com.obtatec.gsp.ui.layout.GnDownloadDialogLayout;
import com.obtatec.gsp.util.GnCommonUtil;
import com.obtatec.gsp.util.GnLogUtil;
import com.youju.statistics.YouJuAgent;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 创建悬浮窗口，该窗口可移动，可点击，点击后弹出主菜单。定时检测悬浮窗口是否在前台。
 */
public class FloatingWindowService extends Service {

	/**
	 * Last foreground state seen by the check loop; statistics events fire only when it changes.
	 */
	enum EFloatingWindowState {
		CURRENT_APP, OTHER_APP
	};

	private Context mContext;
	/**
	 * Kept in step with each addView and removeView, so the check loop does not add the button
	 * twice.
	 */
	private boolean isAdded = false; // 是否已增加悬浮窗
	private static WindowManager wm;
	private Button mFloatView;
	/**
	 * Public and static so FloatingPopupBox can read the button's position. x and y are offsets
	 * from the screen center, as set by initParams and updateParams.
	 */
	public static WindowManager.LayoutParams sFloatingWindowParams;

	private EFloatingWindowState mFloatingWindowState = EFloatingWindowState.OTHER_APP;
	private FloatingPopupBox mFloatingPopupBox;

	/**
	 * Message codes: the once-a-second foreground check, and the delayed dimming of the button.
	 */
	private static final int HANDLE_CHECK_ACTIVITY = 1000;
	private static final int HANDLE_UPDATE_FLOATVIEW_STATE = 1001;

	public static final int OPERATION_SHOW = 100;
	public static final int OPERATION_HIDE = 101;

	/**
	 * True while the menu is open; clicks toggle it and reset clears it.
	 */
	private boolean mIsShow;
	private Drawable mPressedDrawable;
	private Drawable mDefaultDrawable;
	/**
	 * Static so MyHandler can reschedule its own check message.
	 */
	private static Handler mHandler;
	/**
	 * Counts handled messages; used to log only every fifth tick, and set back to 0 by
	 * checkFloatingWindow once it reaches 5.
	 */
	private int mCount;

	/**
	 * Margin from the screen edges, in dp; onCreate converts it to pixels once, and all later code
	 * treats it as pixels.
	 */
	private int mValue = 45;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// A rotation changes the screen size, so the menu is closed and the button is snapped
			// again with the new display width.
			reset();
			updateParams(sFloatingWindowParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// Created before createFloatView and addMessage, which both need it.
		mHandler = new MyHandler(this);
		// At density 3.0, 45 dp becomes 135 px.
		mValue = parsePxByDp(mContext, mValue);
		// Built before the button so clicks and resets can reach it; its views are added only on
		// the first show or hide.
		mFloatingPopupBox = new FloatingPopupBox(this);
		createFloatView();

		addMessage();
	}

	@Override
	public void onDestroy() {
		removeMessage();
		super.onDestroy();
	}

	private void addMessage() {
		// At most one check message is queued, so the 1-second loop never runs twice in parallel.
		if (!mHandler.hasMessages(HANDLE_CHECK_ACTIVITY)) {
			mHandler.sendEmptyMessage(HANDLE_CHECK_ACTIVITY);
		}
	}

	private void removeMessage() {
		mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
		try {
			// Throws if the button is not currently attached; the exception is logged and isAdded
			// is cleared either way.
			wm.removeView(mFloatView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isAdded = false;
	}

	/**
	 * 当悬浮窗口被单击时，显示/隐藏支付模块菜单；
	 */
	private void startMainActivity() {
		// Each click flips the menu state.
		mIsShow = !mIsShow;
		if (mIsShow) {
			mFloatingPopupBox.showFloatingPopupBox();
		} else {
			mFloatingPopupBox.hideFloatingPopupBox();
		}
		// The background follows the new mIsShow first, then opacity is restored and the dim timer
		// restarted.
		updateFloatViewBg();
		updateState();
	}

	/**
	 * Closes the menu and gives the button its default look. Called on drag, rotation, logout,
	 * leaving the app and after a menu item is used.
	 */
	public void reset() {
		mFloatingPopupBox.hideFloatingPopupBox();
		mIsShow = false;
		updateFloatViewBg();
		updateState();
	}

	/**
	 * 恢复不透明，并在3秒后发送透明度更新消息
	 */
	private void updateState() {
		updateAlpha(255);

		// Dropping any pending dim first means only the latest call counts: the button stays
		// opaque for 3 s after the last interaction.
		mHandler.removeMessages(HANDLE_UPDATE_FLOATVIEW_STATE);
		mHandler.sendEmptyMessageDelayed(HANDLE_UPDATE_FLOATVIEW_STATE, 3000);
	}

	/**
	 * 更新透明度
	 * 
	 * @param alpha
	 */
	private void updateAlpha(int alpha) {
		// Only the default drawable is dimmed; the pressed drawable shown while the menu is open
		// keeps full opacity.
		mDefaultDrawable.setAlpha(alpha);
	}

	/**
	 * 创建悬浮小窗口，并开启一个触摸监听器，并将该小窗口显示到WindowManager上
	 */
	private void createFloatView() {

		mFloatView = new Button(getApplicationContext());

		mDefaultDrawable = GnDownloadDialogLayout.get(mContext, getClass(),
				"gionee/drawable/pay_floating_window_default.png");
		mPressedDrawable = GnDownloadDialogLayout.get(mContext, getClass(),
				"gionee/drawable/pay_floating_window_pressed.png");

		// Needs the button and both drawables, so it runs after they are created.
		updateFloatViewBg();

		mFloatView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//事件监听 每次点击都判断 是否登陆
				GnCommonConfig.sGioneeAccountIsLogin = GnCommplatform.getInstance(mContext).isAccountLogin(mContext);

				// While logged out, clicks do nothing.
				if (GnCommonConfig.sGioneeAccountIsLogin) {
					startMainActivity();
				}
			}
		});

		wm = (WindowManager) getApplicationContext().getSystemService("window");

		sFloatingWindowParams = new WindowManager.LayoutParams();
		sFloatingWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		sFloatingWindowParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so touches outside the button reach the app
		// underneath.
		sFloatingWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		sFloatingWindowParams.width = GnCommonUtil.parsePxByDp(mContext, 50);
		sFloatingWindowParams.height = GnCommonUtil.parsePxByDp(mContext, 50);

		mFloatView.setOnTouchListener(new View.OnTouchListener() {

			// Pointer and window position captured at ACTION_DOWN and used by every following
			// move.
			int lastX, lastY;
			int paramX, paramY;
			int firstDx, firstDy;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				System.out.println("----------dx=action=" + action);

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					paramX = sFloatingWindowParams.x;
					paramY = sFloatingWindowParams.y;
					// Both are 0, since they subtract the raw position just stored, so the 5 px
					// test below measures travel from the down point.
					firstDx = ((int) event.getRawX()) - lastX;
					firstDy = ((int) event.getRawY()) - lastY;

					break;
				case MotionEvent.ACTION_UP:
					// 参数修正
					firstDx = firstDy = 0;
					// Releasing snaps the button to a side edge.
					updateParams(sFloatingWindowParams);
					break;
				case MotionEvent.ACTION_MOVE:
					// 防止过程一直出现异常。
					try {
						int dx = (int) event.getRawX() - lastX;
						int dy = (int) event.getRawY() - lastY;

						// Down position plus pointer travel: a drag that starts with the button at
						// x = -400 and moves the finger +30 gives x = -370.
						sFloatingWindowParams.x = paramX + dx;
						sFloatingWindowParams.y = paramY + dy;

						wm.updateViewLayout(mFloatView, sFloatingWindowParams);

						//如果移动的距离大于5像素，则进行reset
						if (Math.abs(dx - firstDx) > 5
								|| Math.abs(dy - firstDy) > 5) {
							// Every move event past 5 px calls reset again, closing the menu while
							// the button is dragged.
							reset();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;

				}
				// 该事件必须返回false，否则onClick事件不会被触发
				return false;
			}
		});

		try {
			// If adding fails, isAdded stays false, and the check loop retries once the app is in
			// front.
			wm.addView(mFloatView, sFloatingWindowParams);
			isAdded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The starting position comes from the configured origin corner.
		initParams(sFloatingWindowParams);
	}

	/**
	 * 更新选中状态图标
	 */
	private void updateFloatViewBg() {

		// Pressed background while the menu is open, default background otherwise.
		if (mIsShow) {
			mFloatView.setBackgroundDrawable(mPressedDrawable);
			mFloatView.setTag(true);
			// Opening restarts the dim timer; the closed branch only restores full opacity and
			// schedules no dimming.
			updateState();
		} else {
			mFloatView.setBackgroundDrawable(mDefaultDrawable);
			updateAlpha(255);
			mFloatView.setTag(false);
		}
	}

	/**
	 * 更新一次悬浮球位置，并根据当前屏幕的宽度进行调整
	 * 
	 * @param params
	 */
	private void updateParams(WindowManager.LayoutParams params) {

		// Coordinates are offsets from the screen center, so the edge positions are plus or minus
		// (width/2 − mValue).
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		int x, y;
		x = params.x;
		y = params.y;

		// The sign of x picks the side. With width 1080 and mValue 135, the right side gives x =
		// 405 and the left gives −405; x = 0 counts as left.
		if (x > 0) {
			//屏幕右侧
			x = (width / 2) - mValue;
		} else {
			//屏幕左侧
			x = (width / 2) - width + mValue;
		}
		if (y > 0) {
			//屏幕下方
			y = (height / 2) - mValue;
		} else {
			//屏幕上方
			y = (height / 2) - height + mValue;
		}

		// 只贴靠左右边缘，纵向位置保持不变
		params.x = x;

		try {
			wm.updateViewLayout(mFloatView, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 默认
	 * 
	 * @param params
	 */
	private void initParams(WindowManager.LayoutParams params) {
		// Uses the current display size, so the start position matches the screen at creation
		// time.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		params.x = initFloatingWindowParamsX(width);
		params.y = initFloatingWindowParamsY(height);

		try {
			wm.updateViewLayout(mFloatView, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化悬浮窗 X 值
	 */
	private int initFloatingWindowParamsX(int width) {
		int left = 0;

		// Picks the column from the configured origin corner; a value matching no case leaves 0,
		// the horizontal center.
		switch (GnCommonConfig.sOriginPositionModel) {
		case LEFT_TOP:
		case LEFT_BOTTOM:
			// With width 1080 and mValue 135: 540 − 1080 + 135 = −405.
			left = (width / 2) - width + mValue;
			break;

		case RIGHT_TOP:
		case RIGHT_BOTTOM:
			left = (width / 2) - mValue;
			break;
		}
		return left;
	}

	/**
	 * 初始化悬浮窗 y值
	 */
	private int initFloatingWindowParamsY(int height) {
		int top = 0;
		// Top corners give −height/2 + mValue: height 1920 and mValue 135 give −825, and bottom
		// corners give 825.
		switch (GnCommonConfig.sOriginPositionModel) {
		case LEFT_TOP:
		case RIGHT_TOP:
			top = -height / 2 + mValue;
			break;

		case LEFT_BOTTOM:
		case RIGHT_BOTTOM:
			top = (height / 2) - mValue;
			break;
		}
		return top;
	}

	/**
	 * Scales by display density and truncates; 45 dp at density 1.5 gives 67 px.
	 */
	public static int parsePxByDp(Context context, int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, context.getResources().getDisplayMetrics());
	}

	/**
	 * 判断当前应用是否在前台
	 */
	private boolean isCurrentApp() {
		boolean isCurrtenApp = GnCommonUtil.isTopApp(mContext);

		// Logs only on every fifth tick to limit log volume.
		if (mCount % 5 == 0) {
			GnLogUtil.i("====isTopApp=" + isCurrtenApp);
		}
		return isCurrtenApp;
	}

	/**
	 * Shows the button only while the login flag is set; on logout it hides the button and closes
	 * the menu.
	 */
	public void checkFloatingWindow() {
		if (GnCommonConfig.sGioneeAccountIsLogin) {
			mFloatView.setVisibility(View.VISIBLE);
			if (mCount % 5 == 0) {
				GnLogUtil.i(GnCommonConfig.sAppId + "==登录");
			}
		} else {
			mFloatView.setVisibility(View.GONE);
			reset();
			if (mCount % 5 == 0) {
				GnLogUtil.i(GnCommonConfig.sAppId + "==未登录");
			}
		}
		// Wraps the tick counter once it reaches 5, keeping the every-fifth-tick logging in step.
		if (mCount >= 5) {
			mCount = 0;
		}
	}

	/**
	 * 定时检测应用是否在前台，并处理悬浮窗透明度更新
	 */
	private static class MyHandler extends Handler {
		/**
		 * Holds the service weakly, so a queued message does not keep a destroyed service alive.
		 * Once the service is gone, messages are only logged, and the check loop stops
		 * rescheduling.
		 */
		private WeakReference<FloatingWindowService> mWRFloatingWindowService;

		public MyHandler(FloatingWindowService floatingWindowService) {

			mWRFloatingWindowService = new WeakReference<FloatingWindowService>(
					floatingWindowService);

		}

		@Override
		public void handleMessage(Message msg) {
			FloatingWindowService mCurrentService = mWRFloatingWindowService.get();

			if (mCurrentService == null) {
				GnLogUtil.d("==============" + FloatingWindowService.class.getName() + " is null");
			} else {
				if (mCurrentService.mCount % 5 == 0) {
					GnLogUtil.d("==============msg.what=" + msg.what);
				}

				// Counted before dispatch, for both message kinds.
				mCurrentService.mCount++;
				switch (msg.what) {
				case HANDLE_CHECK_ACTIVITY:
					if (mCurrentService.isCurrentApp()) {

						// Re-adds the button when the app returns to the front; updateState makes
						// it opaque and restarts the dim timer.
						if (!mCurrentService.isAdded) {
							try {
								wm.addView(mCurrentService.mFloatView, sFloatingWindowParams);
								mCurrentService.isAdded = true;
								mCurrentService.updateState();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						mCurrentService.checkFloatingWindow();

						// The statistics resume and the isCurrentApp event with result true are
						// recorded only on a change into the foreground, not on every tick.
						if (mCurrentService.mFloatingWindowState != EFloatingWindowState.CURRENT_APP) {
							mCurrentService.mFloatingWindowState = EFloatingWindowState.CURRENT_APP;
							Map<String, Object> map = ((GnCommplatformImplForBase) GnCommplatformImplForBase.getInstance(mCurrentService))
									.getYouJuBaseInfoMap(mCurrentService);
							map.put("result", true);
							YouJuAgent.onResume(mCurrentService);
							((GnCommplatformImplForBase) GnCommplatformImplForBase.getInstance(mCurrentService))
									.addYouJuEvent(mCurrentService, "isCurrentApp", map);
						}
					} else {
						// In the background, the button is removed once and the menu is reset on
						// every tick.
						if (mCurrentService.isAdded) {
							wm.removeView(mCurrentService.mFloatView);
							mCurrentService.isAdded = false;
						}
						mCurrentService.reset();
						// The isCurrentApp event with result false and the pause are recorded only
						// on a change out of the foreground.
						if (mCurrentService.mFloatingWindowState != EFloatingWindowState.OTHER_APP) {

							mCurrentService.mFloatingWindowState = EFloatingWindowState.OTHER_APP;
							Map<String, Object> map = ((GnCommplatformImplForBase) GnCommplatformImplForBase.getInstance(mCurrentService))
									.getYouJuBaseInfoMap(mCurrentService);
							map.put("result", false);
							((GnCommplatformImplForBase) GnCommplatformImplForBase.getInstance(mCurrentService))
									.addYouJuEvent(mCurrentService, "isCurrentApp", map);
							YouJuAgent.onPause(mCurrentService);
						}
					}

					// Both branches reschedule the check one second later, until onDestroy removes
					// it.
					mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_ACTIVITY, 1000);
					break;

				case HANDLE_UPDATE_FLOATVIEW_STATE:
					// Lowers the default drawable's alpha to 122 of 255, about half opacity.
					mCurrentService.updateAlpha(122);
					GnLogUtil.d("==============成功更新透明度");
					break;
				}
			}
		}
	}
}
