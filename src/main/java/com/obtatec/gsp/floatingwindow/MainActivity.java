/*
 * Builds the floating menu views and binds their actions; it can also run as an Activity that
 * shows the left menu. The left and right builders each create a horizontal strip with a
 * personal-center button and a rapid-recharge button. initView finds those buttons by id and makes
 * them start the matching pages through intent actions. The context given to a builder is stored
 * in mContext and used later by the click handlers, so a builder must run before any click. When a
 * FloatingWindowService is passed, each click resets it to close the menu; without one, the
 * Activity finishes itself.
 */
package com.obtatec.gsp.floatingwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.dao.GnSDKSharedPreferences;
import com.obtatec.gsp.ui.layout.GnDownloadDialogLayout;
import com.obtatec.gsp.ui.values.GnPublic;
import com.obtatec.gsp.util.GnCommonUtil;

/**
 * 悬浮窗菜单，点击个人中心、快速充值，会打开相关支付模块。
 */
public class MainActivity extends Activity {

	/**
	 * Intent extra keys read by the opened pages.
	 */
	private static final String APP_ID = "app_id";
	private static final String ACCOUNT_LOGOUT_INTENT_EXTRA = "account_logout_intent_extra";

	/** 充值入口来源，2：悬浮窗充值入口 **/
	private static final String COME_FORM = "come_form";
	private static final String COME_FORM_THREE_RECHARGE = "2";
	private Context mContext;

	/**
	 * Used as intent actions, so the system resolves each page by its action name.
	 */
	private final String INDIVIDUAL_CENTER_ACTIVITY = "com.obtatec.pay.ic.IndividualCenterActivity";
	private final String GOLD_RECHARGE_ACTIVITY = "com.obtatec.pay.components.activities.GoldRechargeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The builder sets mContext to this Activity before the content is shown.
		setContentView(getInitLeftView(this));

		// Passing null makes the click handlers finish this Activity instead of resetting a
		// service.
		initView(getWindow().getDecorView(), null);
	}

	public void initView(View view, final FloatingWindowService mFloatingWindowService) {

		view.findViewById(GnPublic.id.individual_center_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(INDIVIDUAL_CENTER_ACTIVITY);
					intent.putExtra(APP_ID, GnCommonConfig.sAppId);
					intent.putExtra(ACCOUNT_LOGOUT_INTENT_EXTRA, GnCommonConfig.sAccountLogoutNotifyAction);
					
					// NEW_TASK is needed because mContext may be a service rather than an
					// Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					//个人中心
					mContext.startActivity(intent);
			
					if (GnCommonUtil.isNull(mFloatingWindowService)) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					//悬浮窗 点击后的 状态放回初始状态
					if (GnCommonUtil.isNotNull(mFloatingWindowService)) {
						// Runs in finally, so the menu closes even when starting the page throws.
						mFloatingWindowService.reset();
					}
				}
			}
		});

		view.findViewById(GnPublic.id.rapid_recharge_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					startGoldRechargeActivity();
					// Opening recharge clears the present-event flag but keeps its stored
					// timestamp; FloatingPopupBox's next update then redraws the left button
					// without the event background.
					if (GnSDKSharedPreferences.getInstance(mContext).hasPresentEevent()) {
						GnSDKSharedPreferences
								.getInstance(mContext)
								.setPresentEevent(
										GnSDKSharedPreferences.getInstance(mContext)
												.getPresentEeventTimestamp(),
										false);
					}
					if (GnCommonUtil.isNull(mFloatingWindowService)) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					//悬浮窗 点击后的 状态放回初始状态
					if (GnCommonUtil.isNotNull(mFloatingWindowService)) {
						mFloatingWindowService.reset();
					}
				}
			}
		});
	}

	/**
	 * 在左侧
	 * 
	 * @param context
	 */
	public View getInitLeftView(Context context) {
		// Stores the context for the other builders and the click handlers, which all read
		// mContext.
		mContext = context;

		LinearLayout ll = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		ll.setLayoutParams(params);

		ll.setBackgroundDrawable(GnDownloadDialogLayout.get(mContext, getClass(),
				"gionee/drawable/pay_foating_window_left.png"));
		// The left strip puts 9 dp before the personal-center button; the right strip uses 5 dp,
		// and both use 8 dp after it.
		ll.addView(getIndividualCenterButton(GnCommonUtil.parsePxByDp(mContext, 9),
				GnCommonUtil.parsePxByDp(mContext, 8)));
		ll.addView(getRapidRechargeButton());

		return ll;
	}

	/**
	 * 在右侧
	 * 
	 * @param context
	 */
	public View getInitRightView(Context context) {

		mContext = context;

		LinearLayout ll = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(params);
		ll.setBackgroundDrawable(GnDownloadDialogLayout.get(mContext, getClass(),
				"gionee/drawable/pay_foating_window_right.png"));
		ll.addView(getIndividualCenterButton(GnCommonUtil.parsePxByDp(mContext, 5),
				GnCommonUtil.parsePxByDp(mContext, 8)));
		ll.addView(getRapidRechargeButton());
		return ll;
	}

	/**
	 * 个人中心
	 * 
	 * @param leftMargin
	 * @param rightMargin
	 */
	public View getIndividualCenterButton(int leftMargin, int rightMargin) {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(GnCommonUtil.parsePxByDp(mContext, 40),
				GnCommonUtil.parsePxByDp(mContext, 40));
		Button bt = new Button(mContext);
		// The fixed id lets initView and FloatingPopupBox find this button inside either strip.
		bt.setId(GnPublic.id.individual_center_button);
		GnDownloadDialogLayout
				.setPressedBg(
						mContext,
						getClass(),
						bt,
						GnDownloadDialogLayout.get(mContext, getClass(),
								"gionee/drawable/pay_individual_center_default.png"),
						GnDownloadDialogLayout.get(mContext, getClass(),
								"gionee/drawable/pay_individual_center_pressed.png"),
						GnDownloadDialogLayout.get(mContext, getClass(),
								"gionee/drawable/pay_individual_center_pressed.png"));
		lp.leftMargin = leftMargin;
		lp.rightMargin = rightMargin;
		lp.gravity = Gravity.CENTER;
		bt.setLayoutParams(lp);

		return bt;
	}

	/**
	 * 快速充值
	 */
	public View getRapidRechargeButton() {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(GnCommonUtil.parsePxByDp(mContext, 40),
				GnCommonUtil.parsePxByDp(mContext, 40));
		Button bt = new Button(mContext);
		bt.setId(GnPublic.id.rapid_recharge_button);
		// The background is chosen from the present-event flag at build time and redrawn by later
		// popup updates.
		setRapidRechargeButtonBg(bt);
		lp.gravity = Gravity.CENTER;
		bt.setLayoutParams(lp);

		return bt;
	}

	public void setRapidRechargeButtonBg(View bt) {
		String default_bg = "gionee/drawable/pay_rapid_recharge_default.png";
		// A stored present event switches the idle background to the event image.
		if (GnSDKSharedPreferences.getInstance(mContext).hasPresentEevent()) {
			default_bg = "gionee/drawable/pay_rapid_recharge_has_present_event.png";
		}

		GnDownloadDialogLayout.setPressedBg(mContext, getClass(), bt,
				GnDownloadDialogLayout.get(mContext, getClass(), default_bg),
				GnDownloadDialogLayout.get(mContext, getClass(), "gionee/drawable/pay_rapid_recharge_pressed.png"),
				GnDownloadDialogLayout.get(mContext, getClass(), "gionee/drawable/pay_rapid_recharge_pressed.png"));
	}

	/**
	 * 开启充值平台界面
	 */
	private void startGoldRechargeActivity() {
		Intent intent = new Intent(GOLD_RECHARGE_ACTIVITY);
		intent.putExtra(APP_ID, GnCommonConfig.sAppId);
		// Sends the package name of whichever context built the menu.
		intent.putExtra("packageName", mContext.getPackageName());
		intent.putExtra(COME_FORM, COME_FORM_THREE_RECHARGE);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A finger lift that the buttons do not consume closes the Activity.
		if(MotionEvent.ACTION_UP == event.getAction()){
			finish();
		}
		return super.onTouchEvent(event);
	}
	
}
