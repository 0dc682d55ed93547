/*
 * Lets the user request a verification code for a phone number and then submit the number and code
 * as an order through the online server. Two text watchers keep the request and order buttons
 * enabled only while the inputs match the phone and six-digit code patterns. The mIsDown flag
 * keeps the request button off during its 60-tick countdown. Each network call runs on a new
 * thread, stores its result code in a field, and hands it back to the UI thread through
 * runOnUiThread. Short status messages go through hideOrderInfo, which shows the info line and
 * hides it two seconds later.
 */
package com.android.music;

import amigoui.widget.AmigoButton;
import amigoui.widget.AmigoEditText;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.onlineserver.OnlineServer;
import com.android.music.onlineserver.OnlineServerBaseFactory;
import com.android.music.statistics.StatisticsUtils;
import com.android.music.unicom.SharedPreferenceUtils;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.youju.statistics.YouJuAgent;

import java.util.Timer;
import java.util.TimerTask;

public class CUCCFlowOrderActivity extends MusicBaseActivity {
	private static final String TAG = "OpenFlowMonthly";
	private static final String VERIFY_TYPE_ORDER = "10021";
	private static final int PARAMETER_FORMAT_ERROR = 200002;
	private static final int ERROR_OR_OUTDATE = 770002;
	private static final int ALREADY_ORDERED = 803009;
	/**
	 * Eleven digits in all: a leading 1, a second digit from 3 to 8, then nine more; for example
	 * 13812345678 matches, while 12812345678 and 1381234567 do not.
	 */
	private static final String LAWFUL_PHONE_NUMBER = "^[1][3-8]{1}[0-9]{9}$";
	/**
	 * Exactly six digits, so 123456 matches and 12345 or 12345a do not.
	 */
	private static final String LAWFUL_VERIFY_CODE = "^[0-9]{6}$";
	private static final int SUCCESSFUL = 0;
	private ImageView mBack;
	private AmigoButton mGetVerifyCode;
	private ProgressBar mWaittingBar;
	private AmigoButton mVerifyImmediately;
	private AmigoEditText mPhoneNumberEdit;
	private AmigoEditText mVerifyCodeEdit;
	private TextView mOrderInfo;
	private String mPhoneNumber = "";
	private String mVerifyCode = "";
	private OnlineServer mServer = OnlineServerBaseFactory.getOnlineServer();
	private Context mContext;
	/**
	 * This field and mOrderResultCode are written by a worker thread and read inside the runnable
	 * that thread posts to the UI thread, so each value is read only after the call that set it
	 * has returned.
	 */
	private int mVerifyResultCode;
	private int mOrderResultCode;
	/**
	 * True from the moment an order is submitted until its result or exception is handled;
	 * onKeyDown uses it to swallow the back key in between.
	 */
	private boolean mIsVerifying;
	/**
	 * Seconds left in the resend countdown; each tick shows the current value and then decrements
	 * it, and it is reset to 59 once it drops below zero.
	 */
	private int mCount = 59;
	/**
	 * mTimer drives the resend countdown and is set to null when the countdown ends; mOrderTimer
	 * is replaced on every hideOrderInfo call because a cancelled Timer cannot schedule again.
	 */
	private Timer mTimer = new Timer();
	private Timer mOrderTimer = new Timer();
	/**
	 * True while the countdown runs; the phone watcher then keeps the request button disabled even
	 * for a valid number.
	 */
	private boolean mIsDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.open_flow_monthly);
		// mContext must be set before initPhoneNumber, which reads the stored number through it,
		// and initPhoneNumber must run before initViews so the edit box is prefilled.
		mContext = getApplicationContext();
		initPhoneNumber();
		initViews();
		TextView hint = (TextView) findViewById(R.id.titlebar);
		hint.setText(R.string.verify_phone_number);
		View back = findViewById(R.id.tracklist_back);
		findViewById(R.id.scan).setVisibility(View.GONE);
		back.setOnClickListener(new BackClickListener());
	}

	private void initPhoneNumber() {
		String restorePhoneNumber = SharedPreferenceUtils.getRestoreNumber(mContext);
		mPhoneNumber = restorePhoneNumber;
	}

	private void initViews() {
		mOrderInfo = (TextView) findViewById(R.id.order_info);
		mGetVerifyCode = (AmigoButton) findViewById(R.id.get_verify_code);
		mGetVerifyCode.setOnClickListener(new GetVerifyCodeClickListener());
		mGetVerifyCode.setEnabled(false);
		mWaittingBar = (ProgressBar) findViewById(R.id.verify_waitting_bar);
		mVerifyImmediately = (AmigoButton) findViewById(R.id.open_immediately);
		mVerifyImmediately.setEnabled(false);
		mVerifyImmediately.setOnClickListener(new VerifyImmediatelyClickListener());
		mPhoneNumberEdit = (AmigoEditText) findViewById(R.id.mobile_number);
		// The text is set before the watcher is attached, so the watcher does not fire for it; the
		// request button is instead enabled just below for any non-empty stored number, without a
		// pattern check.
		mPhoneNumberEdit.setText(mPhoneNumber);
		if (mPhoneNumber.length() > 0) {
			mGetVerifyCode.setEnabled(true);
		}
		mPhoneNumberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mPhoneNumber = mPhoneNumberEdit.getText().toString().trim();
				// The order button is turned off first and switched back on only when both the
				// number and the current code pass their patterns, so an edit that breaks either
				// input leaves it disabled.
				mVerifyImmediately.setEnabled(false);
				if (mPhoneNumber.matches(LAWFUL_PHONE_NUMBER)) {
					mGetVerifyCode.setEnabled(mIsDown ? false : true);
					if (mVerifyCode.matches(LAWFUL_VERIFY_CODE)) {
						mVerifyImmediately.setEnabled(true);
					}
				} else {
					mGetVerifyCode.setEnabled(false);
				}
			}
		});
		mVerifyCodeEdit = (AmigoEditText) findViewById(R.id.verify_code);
		mVerifyCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mVerifyCode = mVerifyCodeEdit.getText().toString().trim();
				mVerifyImmediately.setEnabled(false);
				if (mPhoneNumber.matches(LAWFUL_PHONE_NUMBER) && mVerifyCode.matches(LAWFUL_VERIFY_CODE)) {
					mVerifyImmediately.setEnabled(true);
				}
			}
		});
	}

	private void hideOrderInfo() {
		// Cancelling the pending hide lets a new message stay visible for the full 2000 ms instead
		// of vanishing when an earlier message's task fires.
		mOrderTimer.cancel();
		mOrderTimer = null;
		mOrderTimer = new Timer();
		mOrderInfo.setVisibility(View.VISIBLE);
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// Timer tasks run on the timer's own thread, so the view change is posted to the
				// UI thread.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While an order is in flight the back key is consumed, so the activity stays open to
		// receive the result.
		if (keyCode == KeyEvent.KEYCODE_BACK && mIsVerifying) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();
		YouJuAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		YouJuAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// mTimer is null here if the countdown already finished, whereas mOrderTimer always holds
		// a Timer, so only the first needs the check.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mOrderTimer.cancel();
		super.onDestroy();
	}

	private class GetVerifyCodeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!OnlineUtil.hasNetworkInfo(CUCCFlowOrderActivity.this)) {
				mOrderInfo.setText(R.string.network_exception);
				hideOrderInfo();
			} else if (!mPhoneNumber.matches(LAWFUL_PHONE_NUMBER)) {
				mPhoneNumberEdit.requestFocus();
				mPhoneNumberEdit.setError(getString(R.string.phone_number_error));
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The call blocks this worker thread; an exception is reported with
							// the same failure message as a non-zero result code.
							mVerifyResultCode = mServer.sendVerifyCode(CUCCFlowOrderActivity.this, mPhoneNumber, VERIFY_TYPE_ORDER, "0000000682");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (mVerifyResultCode == 0) {
										mOrderInfo.setText(R.string.get_verify_successful);
										hideOrderInfo();
									} else {
										mOrderInfo.setText(R.string.get_verify_fail);
										hideOrderInfo();
									}
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mOrderInfo.setText(R.string.get_verify_fail);
									hideOrderInfo();
								}
							});
						}
					}
				}).start();
				// count down once per second before the code may be requested again
				if (mTimer != null) {
					// A running countdown is cancelled first so that two timers never decrement
					// mCount at once.
					mTimer.cancel();
				}
				mTimer = new Timer();
				// The countdown starts as soon as the request thread is launched, whatever result
				// the request later returns.
				mIsDown = true;
				mGetVerifyCode.setEnabled(false);
				// The first tick comes after one second, then one every second. Ticks show 59, 58,
				// down to 1. On the 60th tick mCount goes from 0 to -1 in the same run, so the
				// label is reset before "(0)" is ever drawn.
				mTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mIsDown = true;
								mGetVerifyCode.setText(getString(R.string.get_verify) + "(" + mCount + ")");
								mCount--;
								if (mCount < 0) {
									mIsDown = false;
									mCount = 59;
									mGetVerifyCode.setText(R.string.get_verification_code);
									// The box is checked again here because the watcher skipped
									// enabling the button while mIsDown was true.
									if (mPhoneNumberEdit.getText().toString().trim().matches(LAWFUL_PHONE_NUMBER)) {
										mGetVerifyCode.setEnabled(true);
									} else {
										mGetVerifyCode.setEnabled(false);
									}
									if (mTimer != null) {
										mTimer.cancel();
										mTimer = null;
									}
								}
							}
						});
					}
				}, 1000, 1000);
			}
		}

	}

	private class VerifyImmediatelyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!OnlineUtil.hasNetworkInfo(CUCCFlowOrderActivity.this)) {
				mOrderInfo.setText(R.string.network_exception);
				hideOrderInfo();
			} else if (!mPhoneNumber.matches(LAWFUL_PHONE_NUMBER)) {
				mPhoneNumberEdit.requestFocus();
				mPhoneNumberEdit.setError(getString(R.string.phone_number_error));
			} else if (!mVerifyCode.matches(LAWFUL_VERIFY_CODE)) {
				mVerifyCodeEdit.requestFocus();
				mVerifyCodeEdit.setError(getString(R.string.verify_code_outlaw));
			} else {
				// Setting the flag and disabling the button before the thread starts keeps a
				// second tap from sending another order.
				mIsVerifying = true;
				updateVerifyUI(mIsVerifying);
				new Thread(new Runnable() {

					@Override
					public void run() {
						Log.i("devtrace", " : " + mPhoneNumber);
						try {
							mOrderResultCode = mServer.orderFlow(mContext, mVerifyCode, mPhoneNumber, "0000000682");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Success and an already-ordered reply both close the
									// activity; success also records the phone number through
									// MusicPreference. Other codes show a toast and leave the form
									// open for another try.
									if (mOrderResultCode == SUCCESSFUL) {
										MusicUtils.showToast(mContext, R.string.order_successful);
										StatisticsUtils.saveClickEven(mContext, "成功订购联通音乐流量包");
										MusicPreference.setCUCCNoCostNumber(CUCCFlowOrderActivity.this, mPhoneNumber);
										finish();
									} else if (mOrderResultCode == PARAMETER_FORMAT_ERROR) {
										MusicUtils.showToast(mContext, R.string.parameter_format_error);
									} else if (mOrderResultCode == ERROR_OR_OUTDATE) {
										MusicUtils.showToast(mContext, R.string.error_or_outdate);
									} else if (mOrderResultCode == ALREADY_ORDERED) {
										MusicUtils.showToast(mContext, R.string.already_ordered);
										finish();
									} else {
										MusicUtils.showToast(mContext, R.string.order_fail);
									}
									// Runs for every result code, including the ones that already
									// called finish().
									mIsVerifying = false;
									updateVerifyUI(mIsVerifying);
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mIsVerifying = false;
									updateVerifyUI(mIsVerifying);
									Toast.makeText(mContext, R.string.order_fail, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
		}

	}

	/**
	 * Passing false re-enables the order button without rechecking the input patterns.
	 */
	private void updateVerifyUI(boolean verifying) {
		if (verifying) {
			mVerifyImmediately.setEnabled(false);
			mVerifyImmediately.setText(R.string.ordering);
			mWaittingBar.setVisibility(View.VISIBLE);
		} else {
			mVerifyImmediately.setEnabled(true);
			mVerifyImmediately.setText(R.string.order_immediately);
			mWaittingBar.setVisibility(View.GONE);
		}
	}

	private class BackClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}
}
