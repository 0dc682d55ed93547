/*
 * Runs a phone-number login for the Unicom ringtone service and then sends the user on to ordering
 * a ringtone, opening the service, or the ordered-ringtone list. Tapping the code button requests
 * an SMS code, and a success response starts a one-second countdown on mHandler. Tapping the login
 * panel checks both inputs, calls startUnicomLogin, and on success saves auto-login data and calls
 * startUnicomCheck. The check result picks the next dialog or screen. The listeners and the
 * LoginAsyncHanlder callbacks share mLoginNumber, mRingId, isCountDown and countDown, so each step
 * depends on the ones before it having set these fields.
 */
package com.android.music.unicom;

import amigoui.app.AmigoAlertDialog;
import amigoui.app.AmigoAlertDialog.Builder;
import amigoui.app.AmigoProgressDialog;
import amigoui.widget.AmigoButton;
import amigoui.widget.AmigoEditText;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.utils.AsyncOnlineQueryHandler;
import com.android.music.utils.TelephonyUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UnicomLoginActivity extends MusicBaseActivity implements OnClickListener {

	private static final String TAG = "UnicomLoginActivityTag";

	/**
	 * Matches exactly eleven digits starting with 1, for example "13012345678"; "+8613012345678"
	 * fails because of the plus sign and the extra digits.
	 */
	private static final String LAWFUL_PHONE_NUMBER_REGEX = "^1[0-9]{10}$";
	/**
	 * Matches a code of exactly six digits, such as "123456"; five or seven digits fail.
	 */
	private static final String LAWFUL_PASSWORD_REGEX = "^[0-9]{6}$";

	/**
	 * When the SIM's line number starts with this prefix, initLayout strips it before filling the
	 * number field.
	 */
	private static final String UNICOM_NUMBER_PRE = "+86";

	/**
	 * Result codes are compared as strings against response.getResCode().
	 */
	private static final String RES_SUCCESS_CUSTOM = "000000";
	private static final String RES_ALREADY_CUSTOM = "400033";
	private static final String RES_VERIFYCODE_OUTOFDATE = "770002";
	private static final String RES_ARGUMENT_NULL = "200001";
	private static final String RES_OVER_LIMIT = "400032";
	private static final String RES_NO_RINGID = "400017";
	private static final String RES_SERVER_BUSINESS = "100002";
	/**
	 * Has the same value as RES_SERVER_BUSINESS, so in onOrderUnicomComplete that code reaches the
	 * RES_SERVER_BUSINESS branch, which comes first.
	 */
	private static final String RES_SERVER_BUSY = "100002";

	private static final String SMALL_BRACKETS_LEFT = "(";
	private static final String SMALL_BRACKETS_RIGHT = ")";

	/**
	 * Keys in the private auto-login preferences file, written by restoreAutoLoginInfo.
	 */
	private static final String AUTO_LOGIN_KEY = "auto_number";
	private static final String AUTO_LOGIN_FILE = "auto_login";
	private static final String UNICOM_IMSI_FIRST_KEY = "imsi_1";
	private static final String UNICOM_IMSI_SECOND_KEY = "imsi_2";

	/**
	 * Delay in milliseconds between countdown ticks, and the message id those ticks use.
	 */
	private static final int EVENT_TIMERTASK_CYCLE_TIME = 1000;
	private static final int EVENT_GET_PASSWORD_COUNTDOWN = 200;

	/**
	 * Request tokens passed to LoginAsyncHanlder, one for each kind of server call.
	 */
	private static final int TOKEN_GET_LOGIN_PASSWORD = 301;
	private static final int TOKEN_UNICOM_LOGIN = 302;
	private static final int TOKEN_CHECK_UNICOM_OPEN = 303;
	private static final int TOKEN_UNICOM_OPEN_NO_VERIFYCODE = 304;
	private static final int TOKEN_UNICOM_ORDER = 305;
	private static final int TOKEN_SET_UNICOM_DEFAULT_RING = 306;

	 /**
	  * Read once in onCreate and passed to every server request.
	  */
	 private String mServerUrl;

	/**
	 * 获取验证码按钮的倒计时秒数，从59秒开始。
	 */
	private int countDown = 59;

	/**
	 * True from the moment a code is requested until the countdown ends or the request fails;
	 * while true, edits to the number field keep the code button disabled.
	 */
	private boolean isCountDown = false;

	private TextView mTitleText;

	private LinearLayout mLinearLayout;

	private TextView mLoginText;

	private ProgressBar mLoginBuffer;

	private ImageButton mBack;
	private AmigoEditText mPhoneNumber;

	private AmigoEditText mLoginPassword;

	private ImageButton mEnable;

	private TextView mOrderInfo;

	private AmigoButton mGetPasswordButton;

	private LinearLayout mLoginLayout;

	private Context mContext;

	private SharedPreferences mSharedPreferences;

	private LoginAsyncHanlder mAsyncHandler;
	private AmigoProgressDialog mOpeningDialog;

	private String mLoginNumber;
	private String mPassword;

	/**
	 * True when the intent has no ring id; the check result then opens UnicomOrderedActivity
	 * instead of showing a dialog.
	 */
	private boolean isEnterOrderedList = false;

	/**
	 * Holds the single pending task that hides mOrderInfo; hideOrderInfo replaces it each time.
	 */
	private Timer mOrderTimer = new Timer();

	/**
	 * Ring id from the intent, used by the order and set-default requests.
	 */
	private String mRingId;

	/**
	 * 密码输入框的焦点监听器
	 */
	private OnFocusChangeListener mPsswordFocusChange = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Clears any validation error shown on the field whenever its focus changes, in either
			// direction.
			mLoginPassword.setError(null);
		}
	};

	/**
	 * 电话号码回话输入框的焦点监听器
	 */
	private OnFocusChangeListener mPhoneNumberFocusChange = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			mPhoneNumber.setError(null);
		}
	};

	/**
	 * CRBT登录按钮的监听器
	 */
	private OnClickListener mLoginClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both values are saved into fields because the later callbacks (check, open, order)
			// use mLoginNumber.
			mLoginNumber = getOrderPhoneNumber();
			mPassword = getPassword();
			if (!mLoginNumber.matches(LAWFUL_PHONE_NUMBER_REGEX)) {
				mPhoneNumber.requestFocus();
				mPhoneNumber.setError(getString(R.string.unicom_login_number_illegel));
				return;
			}
			if (!mPassword.matches(LAWFUL_PASSWORD_REGEX)) {
				mLoginPassword.requestFocus();
				mLoginPassword.setError(getString(R.string.unicom_login_password_illegel));
				return;
			}
			// Disables the panel and shows the progress bar before sending, which blocks a second
			// login and the back button until a callback calls setLoginPannel(true).
			setLoginPannel(false);
			mAsyncHandler.startUnicomLogin(TOKEN_UNICOM_LOGIN, mServerUrl, mLoginNumber, mPassword);
		}
	};

	/**
	 * 验证码按钮的监听器
	 */
	private OnClickListener mGetPasswordButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String phoneNumber = getOrderPhoneNumber();
			// The number is sent without a regex check here; the button is only enabled by the
			// number watcher or resetGetPasswordButtonState once the number is valid.
			mAsyncHandler.getLoginPassword(TOKEN_GET_LOGIN_PASSWORD, mServerUrl, phoneNumber);
			mGetPasswordButton.setEnabled(false);
			// Set before the response arrives so that edits to the number cannot re-enable the
			// button while the request is in flight.
			isCountDown = true;
		}
	};

	/**
	 * crbt密码输入框的监听器
	 */
	private TextWatcher mPasswordTextChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String password = s.toString().trim();
			// Login is disabled first and enabled again only when both fields are valid, so any
			// invalid edit leaves it off.
			mLoginLayout.setEnabled(false);
			mLoginText.setEnabled(false);
			if (password.matches(LAWFUL_PASSWORD_REGEX)
					&& getOrderPhoneNumber().matches(LAWFUL_PHONE_NUMBER_REGEX)) {
                 mLoginLayout.setEnabled(true);
                 mLoginText.setEnabled(true);
			}
		}
	};

	/**
	 * 电话号码输入框的监听器
	 */
	private TextWatcher mOrderNumberTextChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.i(TAG, "beforeTextChanged");
		}

		@Override
		public void afterTextChanged(Editable s) {
			String number = s.toString().trim();
			mLoginLayout.setEnabled(false);
			mLoginText.setEnabled(false);
			// An invalid number disables the code button even during a countdown; a valid one
			// enables it only if no countdown is running.
			if (!number.matches(LAWFUL_PHONE_NUMBER_REGEX)) {
				mGetPasswordButton.setEnabled(false);
				return;
			}
			mGetPasswordButton.setEnabled(!isCountDown);

			String password = getPassword();
			if (password.matches(LAWFUL_PASSWORD_REGEX)) {
                 mLoginLayout.setEnabled(true);
                 mLoginText.setEnabled(true);
			}
		}
	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each tick shows the current value and then decrements it, so the label runs from
			// "(59)" down to "(1)". About 60 seconds after the first tick is posted, the tick that
			// finds 0 ends the countdown and resets the button.
			if (msg.what == EVENT_GET_PASSWORD_COUNTDOWN) {
				if (countDown == 0) {
					isCountDown = false;
					resetGetPasswordButtonState();
				} else {
					mGetPasswordButton.setText(getString(R.string.unicom_login_get_verify_code) + SMALL_BRACKETS_LEFT + countDown
							+ SMALL_BRACKETS_RIGHT);
					countDown--;
					mHandler.sendEmptyMessageDelayed(EVENT_GET_PASSWORD_COUNTDOWN,
							EVENT_TIMERTASK_CYCLE_TIME);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The server URL and async handler are created before initLayout, whose listeners use
		// them. The preferences are read after it, which works because only callbacks use them.
		mServerUrl = RingToneUtils.getGionServerUrl();
		mContext = getApplicationContext();
		mAsyncHandler = new LoginAsyncHanlder(mContext);
		setContentView(R.layout.unicom_login_activity);
		parseIntent();
		initLayout();
		mSharedPreferences = getSharedPreferences(AUTO_LOGIN_FILE, Context.MODE_PRIVATE);
	}

	private void initLayout() {
		mTitleText = (TextView) findViewById(R.id.title);
		mTitleText.setText(R.string.unicom_login_title);

		mLoginText = (TextView) findViewById(R.id.login_text);
		mLoginBuffer = (ProgressBar) findViewById(R.id.request_progress);

		mLinearLayout = (LinearLayout) findViewById(R.id.unicom_login_layout);
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mPhoneNumber = (AmigoEditText) findViewById(R.id.login_number);
		mLoginPassword = (AmigoEditText) findViewById(R.id.login_password);
		mOrderInfo = (TextView) findViewById(R.id.order_info);
		mGetPasswordButton = (AmigoButton) findViewById(R.id.get_passwrod);
		mLoginLayout = (LinearLayout) findViewById(R.id.crbt_login_panel);

		mPhoneNumber.addTextChangedListener(mOrderNumberTextChangedListener);
		mLoginPassword.addTextChangedListener(mPasswordTextChangedListener);

		mPhoneNumber.setOnFocusChangeListener(mPhoneNumberFocusChange);
		mLoginPassword.setOnFocusChangeListener(mPsswordFocusChange);
		mGetPasswordButton.setOnClickListener(mGetPasswordButtonClickListener);
		mGetPasswordButton.setEnabled(false);
		mLoginLayout.setOnClickListener(mLoginClickListener);
		mLoginLayout.setEnabled(false);
		mLoginText.setEnabled(false);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number may return null or a number without the +86 prefix; either way the field
		// is left empty.
		String number = telephonyManager.getLine1Number();
		if (number != null && number.startsWith(UNICOM_NUMBER_PRE)) {
			// Drops the three prefix characters, so "+8613012345678" becomes "13012345678".
			// setText fires the number watcher, which may enable the code button.
			number = number.substring(3, number.length());
			mPhoneNumber.setText(number);
		}
	}

	private void parseIntent() {
		mRingId = getIntent().getStringExtra("ringId");
		// A null or empty ringId both count as "no ring id".
		if (mRingId == null || mRingId.isEmpty()) {
			isEnterOrderedList = true;
		}
	}

	private class LoginAsyncHanlder extends AsyncOnlineQueryHandler {
		public LoginAsyncHanlder(Context context) {
			super(context);
		}

		@Override
		protected void onUnicomGetLoginPasswordComplete(int token,
				ResponseInfo response) {
			// A null response is treated as a network failure: the countdown never starts and the
			// button can be tapped again at once.
			if (response == null) {
				mOrderInfo.setText(R.string.unicom_get_password_network_exception);
				hideOrderInfo();
				isCountDown = false;
				mGetPasswordButton.setEnabled(true);
				return;
			}
			Log.i("AsyncOnlineQueryHandler", "rescode=" + response.getResCode());
			if(RES_SUCCESS_CUSTOM.equals(response.getResCode())) {
				// Only success starts the countdown; the first tick is posted one second later.
				mHandler.sendEmptyMessageDelayed(EVENT_GET_PASSWORD_COUNTDOWN, 1000);
				mOrderInfo.setText(R.string.unicom_get_password_success);
				hideOrderInfo();
			} else if (RES_SERVER_BUSY.equals(response.getResCode())){
				isCountDown = false;
				mGetPasswordButton.setEnabled(true);
				mOrderInfo.setText(R.string.unicom_get_password_fail_server_business);

				hideOrderInfo();
			} else {
				isCountDown = false;
				mGetPasswordButton.setEnabled(true);
				mOrderInfo.setText(R.string.unicom_get_password_fail);
				hideOrderInfo();
			}
		}

		@Override
		protected void onUnicomLoginComplete(int token, ResponseInfo response) {
			if (response == null) {
				setLoginPannel(true);
				showToast(R.string.unicom_login_network_exception);
			} else {
				if (RES_SUCCESS_CUSTOM.equals(response.getResCode())) {
					// Saves the number and current Unicom IMSIs, then asks the server whether the
					// service is open for this number.
					restoreAutoLoginInfo(true);
					mAsyncHandler.startUnicomCheck(TOKEN_CHECK_UNICOM_OPEN, mServerUrl, mLoginNumber);
				} else if (RES_VERIFYCODE_OUTOFDATE.equals(response.getResCode())) {
					// Any login failure wipes saved auto-login data, so a stale number is not
					// reused.
					restoreAutoLoginInfo(false);// clear previous auto login record
					setLoginPannel(true);
					mLoginPassword.requestFocus();
					mLoginPassword.setError(getString(R.string.unicom_login_fail_password_out_of_time));
				} else {
					restoreAutoLoginInfo(false);
					setLoginPannel(true);
					showToast(R.string.unicom_login_fail);
				}

			}
		}

		@Override
		protected void onCheckUnicomComplete(int token, ResponseInfo response) {
			// Always re-enables the login panel. A state other than 1 or 0 shows nothing further.
			setLoginPannel(true);
			if (response == null) {
				showToast(R.string.unicom_check_network_exception);
			} else {
				// State 1 shows the order dialog and state 0 the open-service dialog, unless the
				// activity was started without a ring id; then both go to UnicomOrderedActivity
				// with isOpenVip set to match.
				if (response.getState() == 1) {
					if(isEnterOrderedList) {
						startOrderedListActivity(true, mLoginNumber);
					} else {
					showOrderUnicomDialog();
					}
				} else if (response.getState() == 0) {
					if(isEnterOrderedList) {
						startOrderedListActivity(false, mLoginNumber);
					} else {
					showOpenUnicomVipDialog();
				}
			}
		}
		}

		@Override
		public void networkInfo(int token, int state) {
		}

		@Override
		protected void onOpenUnicomNoVerifycodeComplete(int token, ResponseInfo response) {
			// mOpeningDialog was created in the open dialog's positive button just before this
			// request started, and it cannot be cancelled by the user, so this dismissal is what
			// closes it.
			mOpeningDialog.dismiss();
			if (response == null) {
				showToast(R.string.unicom_open_network_exception);
			} else {
				String code = response.getResCode();
				// Both "000000" and "000001" count as a successful open, which then goes straight
				// on to the order dialog.
				if(RES_SUCCESS_CUSTOM.equals(code) || "000001".equals(code)) {
					showToast(R.string.unicom_crbt_open_normal_success);
					showOrderUnicomDialog();
				} else {
					showToast(R.string.toast_open_failed);
			}
		}
		}
		
	
	
		@Override
		protected void onOrderUnicomComplete(int token, ResponseInfo response) {
			// This callback can arrive after showOrderUnicomDialog has already called finish(); it
			// only shows toasts and, on success, starts the set-default request.
			if(response == null) {
				showToast(R.string.toast_order_network_exception);
				return;
		}
			String code = response.getResCode();
			Log.i("AsyncOnlineQueryHandler", "rescode=" + code);
			if(RES_SUCCESS_CUSTOM.equals(code)) {
				showToast(R.string.unicom_crbt_order_ringtone_success);
				// Called on this handler itself, not through mAsyncHandler. Only a successful
				// order leads to setting the ringtone as default.
				startUnicomSetDefault(TOKEN_SET_UNICOM_DEFAULT_RING, mServerUrl, mLoginNumber, mRingId);
			} else if (RES_ALREADY_CUSTOM.equals(code)) {
				showToast(R.string.unicom_crbt_already_custom);
			} else if (RES_VERIFYCODE_OUTOFDATE.equals(code)) {
				showToast(R.string.unicom_verifycode_out_of_time);
			} else if (RES_ARGUMENT_NULL.equals(code)) {
				showToast(R.string.unicom_argument_null);
			} else if (RES_OVER_LIMIT.equals(code)) {
				showToast(R.string.unicom_over_limit);
			} else if (RES_NO_RINGID.equals(code)) {
				showToast(R.string.unicom_no_toneid);
			} else if (RES_SERVER_BUSINESS.equals(code)) {
				showToast(R.string.unicom_system_business);
			} else {
				showToast(R.string.toast_order_failed);
			}
		}

		@Override
		protected void onUnicomSetDefaultComplete(int token,
				ResponseInfo response) {
			if(response == null) {
				showToast(R.string.unicom_set_default_ring_fail_net_error);
				return;
			}
			String code = response.getResCode();
			if(RES_SUCCESS_CUSTOM.equals(code)) {
				showToast(R.string.unicom_set_default_ring);
			}	else {
				showToast(R.string.unicom_set_default_ring_fail);
			}
		}
	}

	/**
	 * 保存或清除自动登录信息
	 * 如果用户选择保持自动登录，则自动保存登录的号码以及当前的IMSI信息
	 * 否则，清除换卡换号自动登录的相关信息
	 * @param isChecked 是否选择保持自动登录
	 */
	private void restoreAutoLoginInfo(boolean isChecked) {
		// store the login information
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// With one Unicom SIM the second IMSI is cleared; with two both are stored. With zero or
		// more than two SIMs the IMSI keys keep their old values, but the number is still saved.
		if (isChecked) {
			List<TelephonyUtils.MySimInfo> simInfoList = TelephonyUtils.getMySimInfoList(mContext, "unicom");
			if (simInfoList.size() == 1) {
				editor.putString(UNICOM_IMSI_FIRST_KEY, simInfoList.get(0).mImsi);
				editor.putString(UNICOM_IMSI_SECOND_KEY, "");
			} else if (simInfoList.size() == 2) {
				editor.putString(UNICOM_IMSI_FIRST_KEY, simInfoList.get(0).mImsi);
				editor.putString(UNICOM_IMSI_SECOND_KEY, simInfoList.get(1).mImsi);
			}
			editor.putString(AUTO_LOGIN_KEY, mLoginNumber);
		} else {
			// clear the information
			editor.putString(AUTO_LOGIN_KEY, "");
			editor.putString(UNICOM_IMSI_FIRST_KEY, "");
			editor.putString(UNICOM_IMSI_SECOND_KEY, "");
		}
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * 获取要登录的号码
	 */
	private String getOrderPhoneNumber() {
		// Trimmed, so surrounding spaces do not fail the regex checks.
		return mPhoneNumber.getText().toString().trim();
	}

	/**
	 * 获得密码
	 */
	private String getPassword() {
		return mLoginPassword.getText().toString().trim();
	}

	/**
	 * 将密码按钮的行为回复到初始状态， 包括按钮的按钮的可用性，显示内容，倒计时计数
	 */
	private void resetGetPasswordButtonState() {
		// Restores the starting value so the next request counts from 59 again; the button is
		// enabled only if the current number is valid.
		countDown = 59;
		mGetPasswordButton.setText(R.string.unicom_login_get_verify_code);
		mGetPasswordButton.setEnabled(getOrderPhoneNumber().matches(LAWFUL_PHONE_NUMBER_REGEX));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back is ignored while the login progress bar is showing, that is, between a login
			// click and the end of the check request.
			if (mLoginBuffer.getVisibility() == View.VISIBLE) {
				return;
			}
			finish();
			break;
		}
			}

	/**
	 * 显示提示检测出未订购，弹出订购对话框
	 */
	private void showOrderUnicomDialog() {
		Builder builder = new Builder(this);
		builder.setTitle(R.string.unicom_order);
		builder.setMessage(R.string.unicom_order_message);
		builder.setNegativeButton(R.string.unicom_order_no, null);
		builder.setPositiveButton(R.string.unicom_order_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Starts the order and closes the activity at once; the result comes back later as
				// a toast.
				mAsyncHandler.startUnicomOrder(TOKEN_UNICOM_ORDER, mServerUrl, mLoginNumber,
						mRingId);
				finish();
			}
		});

		AmigoAlertDialog alertDialog = builder.create();

		// Closing the dialog in any way re-enables the login panel so the user can try again.
		alertDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mLoginLayout.setEnabled(true);
				mLoginText.setEnabled(true);
			}
		});
		alertDialog.show();
	}

	/**
	 * 显示提示未开通，弹出开通对话框
	 */
	private void showOpenUnicomVipDialog() {
		Builder builder = new Builder(this);
		builder.setTitle(R.string.unicom_open_prompt_title);
		String message = getString(R.string.unicom_open_prompt_message);
		// Replaces the literal "%s" in the resource text with the number, without format parsing.
		message = message.replace("%s", mLoginNumber);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.unicom_open_later, null);
		builder.setPositiveButton(R.string.unicom_open_immediately, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A new progress dialog is built on each confirm and stored in the field, which
				// onOpenUnicomNoVerifycodeComplete later dismisses.
				mOpeningDialog = new AmigoProgressDialog(UnicomLoginActivity.this);
				mOpeningDialog.setCancelable(false);
				mOpeningDialog.setCanceledOnTouchOutside(false);
				mOpeningDialog.setMessage(getString(R.string.unicom_openning));
				mOpeningDialog.show();
				mAsyncHandler.startUnicomOpenNoVerifyCode(TOKEN_UNICOM_OPEN_NO_VERIFYCODE, mServerUrl, mLoginNumber);
			}
		});

		AmigoAlertDialog alertDialog = builder.create();
		alertDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mLoginLayout.setEnabled(true);
				mLoginText.setEnabled(true);

			}
		});
		alertDialog.show();
	}

	/**
	 * Passes the check result and the number to the ordered list and closes this screen.
	 */
	private void startOrderedListActivity(boolean isOpenVip, String number) {
		Intent intent = new Intent(this, UnicomOrderedActivity.class);
		intent.putExtra("isOpenVip", isOpenVip);
		intent.putExtra("number", number);
		startActivity(intent);
		finish();
	}

	private void showToast(int id) {
		// Uses the application context taken in onCreate.
		Toast.makeText(mContext, id, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 重置登录面板的交互状态
	 * @param isReset 根据isReset设置登录面板的可点击性，以及显示内容
	 */
	private void setLoginPannel(boolean isReset) {
		// false means a request is running: panel disabled, progress bar shown, "auto login" text.
		// true restores the idle panel.
		mLoginLayout.setEnabled(isReset);
		mLoginText.setEnabled(isReset);
		if(isReset) {
			mLoginBuffer.setVisibility(View.GONE);
			mLoginText.setText(R.string.unicom_login_verify_immed);
		} else {
			mLoginBuffer.setVisibility(View.VISIBLE);
			mLoginText.setText(R.string.unicom_auto_login);
		}
	}

	/**
	 * 要让订购信息在两秒后隐藏
	 */
	private void hideOrderInfo() {
		// A cancelled Timer cannot schedule again, so it is replaced. Cancelling also drops any
		// earlier pending hide, so the text stays visible two seconds after the latest call.
		mOrderTimer.cancel();
		mOrderTimer = null;
		mOrderTimer = new Timer();
		mOrderInfo.setVisibility(View.VISIBLE);
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the view change is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mOrderInfo.setVisibility(View.GONE);
					}
				});
			}
		};
		mOrderTimer.schedule(task, 2000);
	}
}
