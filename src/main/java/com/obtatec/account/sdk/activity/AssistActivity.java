/*
 * A blank trampoline activity reads a task code and options from the intent that launched it. It
 * starts the matching login, authorization, verification, binding, account-change, logout or other
 * activity for result. When the result comes back it finishes itself and passes the result to
 * GioneeAccount.onActivityResult. Dispatch happens in onResume, not onCreate, and an instance
 * recreated from saved state finishes without dispatching. A failure to start the target is
 * recorded in hasException and reported at once as a result with code 5001. An unknown task code
 * just finishes with no callback.
 */
package com.obtatec.account.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obtatec.account.sdk.GioneeAccount;
import com.obtatec.account.sdk.constants.StringConstants;
import com.obtatec.account.sdk.core.activity.SDKAccountChangeActivity;
import com.obtatec.account.sdk.core.activity.SDKLoginActivity;
import com.obtatec.account.sdk.core.activity.SDKLoginingActivity;
import com.obtatec.account.sdk.utils.LogUtil;

public class AssistActivity extends Activity {
	
	/**
	 * Holds the "task" extra; it is also used as the request code, so onActivityResult's
	 * requestCode tells GioneeAccount which task answered.
	 */
	int mTaskId;
	private final static String NEED_GET_TOKEN = "getToken";
	/**
	 * Set by any failed launch. It stays true for the rest of this instance and forces result code
	 * 5001 in onActivityResult.
	 */
	private boolean hasException = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new View(this));
		// When the caller asks for it, the window turns the screen on and shows above the lock
		// screen.
		if(getIntent().getBooleanExtra("flag_show_when_locked", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |  
						 WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); 
		}
		// Only on devices whose lowercased model name contains the checked text and that run API
		// 24 or later: draws a light status bar with dark icons in a fixed light color.
		if(Build.MODEL != null && Build.MODEL.toLowerCase().contains("gionee") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			window.setStatusBarColor(Color.parseColor("#efefef"));
		}
		initRequestedOrientationDefault();
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

	/**
	 * Pins the requested orientation to the one in effect now, so a later rotation does not change
	 * this activity's configuration. The window attributes are read and written back unchanged.
	 * setFinishOnTouchOutside(false) keeps an outside touch from finishing it.
	 */
	protected void initRequestedOrientationDefault() {
		this.setFinishOnTouchOutside(false);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		Configuration newconfig = getResources().getConfiguration();
		if (newconfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (newconfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getWindow().setAttributes(attrs);
	}
	

	/**
	 * Reads every option once with its default. tn_editerable defaults to true and every other
	 * flag to false; missing string extras become null.
	 */
	private void requestBussiness() {
		mTaskId = getIntent().getIntExtra("task", -1);

		boolean allowNewAccountLogin = getIntent().getBooleanExtra("allow_new_account_login", false);
		boolean showWhenLocked = getIntent().getBooleanExtra("flag_show_when_locked", false);
		boolean tnEditerable = getIntent().getBooleanExtra("tn_editerable", true);
		boolean showRegister = getIntent().getBooleanExtra("show_register", false);
		boolean loginGnAccount = getIntent().getBooleanExtra("LOGIN_GN_ACCOUNT", false);
		boolean loginMainAccount = getIntent().getBooleanExtra(StringConstants.LOGIN_MAIN_ACCOUNT, false);
		boolean loginGnMainAccount = getIntent().getBooleanExtra(StringConstants.GN_LOGIN_MAIN_ACCOUNT, false);
		boolean showFullScreen = getIntent().getBooleanExtra("flag_show_full_screen", false);
		boolean hideForgetPassword = getIntent().getBooleanExtra("flag_hide_forget_password", false);
		String appid = getIntent().getStringExtra("app_id");
		String accountAPPid = getIntent().getStringExtra("account_appid");
		String tn = getIntent().getStringExtra("tn");
		String info = getIntent().getStringExtra("info");
		LogUtil.i("mTaskId="+mTaskId + ",allowNewAccountLogin="+allowNewAccountLogin + 
				",showWhenLocked" + showWhenLocked + ",tnEditerable="+tnEditerable + ",showRegister="+showRegister + 
				",loginGnAccount="+loginGnAccount+ ",appid="+appid + ",tn="+tn+ ",hideForgetPassword="+hideForgetPassword);
		switch (mTaskId) {
		// These codes all open the external BindMobileActivity and pass only the lock-screen flag.
		case 101:
		case 107:
		case 202:
		case 203:
		case 208:
		case 212:
			try {
				Intent forget = new Intent();
				forget.putExtra("flag_show_when_locked", showWhenLocked);
				forget.setClassName("com.obtatec.account", "com.obtatec.account.activity.BindMobileActivity");
				
				startActivityForResult(forget,mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		// Login codes: with no service support the in-process SDKLoginActivity opens, otherwise
		// the external LoginActivity does. task_info defaults to -1 when absent.
		case 102:
		case 106:
		case 205:
		case 206:
		case 207:
		case 211:
		case 228:
			try {
				Intent loginIntent = new Intent();
				if (!GioneeAccount.isAmigoAccountSupport(getApplicationContext())) {
					loginIntent.setClass(this, SDKLoginActivity.class);
				} else {
					loginIntent.setClassName("com.obtatec.account", "com.obtatec.account.activity.LoginActivity");
				}
				loginIntent.putExtra("isShowSNSLogin", false);
				loginIntent.putExtra("flag_show_when_locked", showWhenLocked);
				loginIntent.putExtra("allow_new_account_login", allowNewAccountLogin);
				loginIntent.putExtra("task_info", getIntent().getIntExtra("task_info", -1));
				loginIntent.putExtra("channel", GioneeAccount.getChannelId());
				loginIntent.putExtra("info", info);
				startActivityForResult(loginIntent, mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		case 103:
		case 230:
			try {
				Intent verifyIntent = new Intent();
				verifyIntent.setClassName("com.obtatec.account", "com.obtatec.account.activity.AuthenticationActivity");
				// getExtras() is null when the intent has no extras; the resulting
				// NullPointerException is caught below and reported as a failed launch.
				verifyIntent.putExtra("account", getIntent().getExtras().getString("account"));
				verifyIntent.putExtra("flag_show_when_locked", showWhenLocked);
				verifyIntent.putExtra("flag_show_full_screen", showFullScreen);
				verifyIntent.putExtra("flag_hide_forget_password", hideForgetPassword);
				
				startActivityForResult(verifyIntent,mTaskId);
				LogUtil.i("start verify");
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		case 105:
		case 209:	
		case 218:	
		case 221:
		case 222:
		case 223:
			try {
				Intent loginIntent = new Intent();
				// The token flag is added only when an app id was supplied. With no app id the
				// target is asked to log in without returning a token.
				if (!TextUtils.isEmpty(appid)) {
					loginIntent.putExtra(NEED_GET_TOKEN, true);
				}
				
				loginIntent.putExtra("app_id", appid);
				loginIntent.putExtra("isShowSNSLogin", false);
				loginIntent.putExtra("show_register", showRegister);
				
				// The external app is used when loginGnAccount is set or service support exists. A
				// fixed, non-editable number is resolved by action and package rather than by
				// class; otherwise the SDK's own login activity opens with the same non-editable
				// options.
				if (loginGnAccount || GioneeAccount.isAmigoAccountSupport(getApplicationContext())) {
					if (!tnEditerable) {

						loginIntent.setPackage("com.obtatec.account");
						loginIntent.setAction("com.obtatec.account.loginactivity");

						loginIntent.putExtra("tn_editerable", false);
						if(!TextUtils.isEmpty(tn)) {
							loginIntent.putExtra("tn", tn);
						}
						loginIntent.putExtra("isShowRegister", false);
						loginIntent.putExtra("host", false);
					} else {
						loginIntent.setClassName("com.obtatec.account", "com.obtatec.account.activity.LoginActivity");
					}
				} else {
					loginIntent.setClassName(getPackageName(), "com.obtatec.account.sdk.core.activity.SDKLoginActivity");
					if (!tnEditerable) {
						if(!TextUtils.isEmpty(tn)) {
							loginIntent.putExtra("tn", tn);
						}
						loginIntent.putExtra("tn_editerable", false);
						loginIntent.putExtra("isShowRegister", false);
					}
				}
				loginIntent.putExtra("info", info);
				loginIntent.putExtra("channel", GioneeAccount.getChannelId());
				startActivityForResult(loginIntent, mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		case 210:
			try {
				Intent intent = new Intent();
				intent.putExtra("app_id", appid);
				intent.putExtra("isShowSNSLogin", false);
				// Authorization goes to the in-process activity without service support. Otherwise
				// a non-editable number resolves by action and an editable one opens
				// AuthorizationActivityNew.
				if (!GioneeAccount.isAmigoAccountSupport(getApplicationContext())) {
					intent.setClassName(getPackageName(), "com.obtatec.account.sdk.core.activity.SDKAuthorizationActivity");
				} else {
					if (!tnEditerable) {
						intent.putExtra("tn_editerable", false);
						intent.setPackage("com.obtatec.account");
						intent.setAction("com.obtatec.account.loginactivity");
						intent.putExtra("isShowRegister", false);
					} else {
						intent.setClassName("com.obtatec.account", "com.obtatec.account.activity.AuthorizationActivityNew");
					}
				}
				intent.putExtra("channel", GioneeAccount.getChannelId());
				startActivityForResult(intent,mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		case 215:
			try {
				// Code 215 always opens the in-process SDKAccountChangeActivity, whatever the
				// service support; code 217 below chooses between in-process and external.
				Intent intent = new Intent(this,SDKAccountChangeActivity.class);
				intent.putExtra("app_id", appid);
				intent.putExtra("channel", GioneeAccount.getChannelId());
				startActivityForResult(intent,mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		case 217:
			try {
				Intent changeIntent = new Intent();
				if (!GioneeAccount.isAmigoAccountSupport(getApplicationContext())) {
					changeIntent.setClassName(getPackageName(),
							"com.obtatec.account.sdk.core.activity.SDKAccountChangeActivity");
				} else {
					changeIntent.setClassName("com.obtatec.account", "com.obtatec.account.activity.AccountChangeActivity");
				}
				changeIntent.putExtra("app_id", appid);
				changeIntent.putExtra("flag_show_when_locked", showWhenLocked);
				changeIntent.putExtra("channel", GioneeAccount.getChannelId());
				startActivityForResult(changeIntent,mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;

		case 224: // 登出金立账号
			try {
				LogUtil.d("CALL_LOGOUT");
				Intent intent = new Intent();
				// Reuses the external AuthenticationActivity with task extra 7 instead of a
				// dedicated activity.
				intent.setClassName("com.obtatec.account", "com.obtatec.account.activity.AuthenticationActivity");
				intent.putExtra("task", 7);
				intent.putExtra("flag_show_when_locked", showWhenLocked);
				
				startActivityForResult(intent,mTaskId);
			} catch (Exception e) {
				hasException = true;
				LogUtil.e(e);
			}
			break;
		case 225:
		case 229:
			try {
				Intent loginIntent = new Intent();
				// These codes always request a token and always use the in-process
				// SDKLoginingActivity, forwarding both main-account flags.
				loginIntent.putExtra(NEED_GET_TOKEN, true);
				loginIntent.putExtra("app_id", appid);
				loginIntent.putExtra(StringConstants.LOGIN_MAIN_ACCOUNT, loginMainAccount);
				loginIntent.putExtra(StringConstants.GN_LOGIN_MAIN_ACCOUNT, loginGnMainAccount);
				loginIntent.setClass(this, SDKLoginingActivity.class);
				loginIntent.putExtra("channel", GioneeAccount.getChannelId());
				startActivityForResult(loginIntent,mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		case 226:

			Intent loginningIntent = new Intent();
			loginningIntent.setClassName("com.obtatec.account","com.obtatec.account.activity.LoginingActivity");
			// Checks whether the external LoginingActivity is installed; this check sits outside
			// any try, unlike the launches. When it is absent, the authorization flow used for
			// code 210 runs instead, with account_appid added.
			if (getPackageManager().resolveActivity(loginningIntent, 0) == null) {

				try {
					Intent loginIntent = new Intent();
					loginIntent.putExtra("app_id", appid);
					loginIntent.putExtra("account_appid", accountAPPid);
					loginIntent.putExtra("isShowSNSLogin", false);
					if (!GioneeAccount.isAmigoAccountSupport(getApplicationContext())) {
						loginIntent.setClassName(getPackageName(),"com.obtatec.account.sdk.core.activity.SDKAuthorizationActivity");
					} else {
						if (!tnEditerable) {
							loginIntent.putExtra("tn_editerable", false);
							loginIntent.setPackage("com.obtatec.account");
							loginIntent.setAction("com.obtatec.account.loginactivity");
							loginIntent.putExtra("isShowRegister", false);
						} else {
							loginIntent.setClassName("com.obtatec.account","com.obtatec.account.activity.AuthorizationActivityNew");
						}
					}
					loginIntent.putExtra("channel", GioneeAccount.getChannelId());
					startActivityForResult(loginIntent,mTaskId);
				} catch (Exception e) {
					hasException = true;
					e.printStackTrace();
				}
			} else {
				try {
					loginningIntent.putExtra("app_id", appid);
					loginningIntent.putExtra("account_appid", accountAPPid);
					loginningIntent.putExtra("channel",
							GioneeAccount.getChannelId());
					startActivityForResult(loginningIntent,mTaskId);
				} catch (Exception e) {
					hasException = true;
					e.printStackTrace();
				}
			}
			break;
			
		case 11002:
			try {
				Intent antiTheft = new Intent();
				// Starts whatever activity in that package handles this action, forwarding the
				// same task code.
				antiTheft.setAction("com.obtatec.anti.stolen.AssistActivity");
				antiTheft.putExtra("task", 11002);
				antiTheft.setPackage("com.obtatec.anti.stolen");
				startActivityForResult(antiTheft,mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		default:
			// Unknown codes finish at once and never call GioneeAccount.onActivityResult.
			finish();
			break;
		}
		if (hasException) {
			// Reports the failure at once as a cancelled result with null data; onActivityResult
			// then finishes and replaces the code with 5001.
			onActivityResult(mTaskId, RESULT_CANCELED, null);
		}
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		// On a normal start this dispatches the task and resets mTaskId to -1. When state was
		// restored, it finishes without dispatching.
		if (!isActivityRestart) {
			requestBussiness();
			mTaskId = -1;
		} else {
			finish();
		}
	}
	
	/**
	 * Set only by onRestoreInstanceState, which runs only when the activity is recreated from
	 * saved state.
	 */
	private boolean isActivityRestart = false;
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {		
		super.onRestoreInstanceState(savedInstanceState);
		isActivityRestart = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishes before forwarding, so this activity closes whatever the result. If any launch
		// failed, the code becomes 5001. Example: a failed start arrives as RESULT_CANCELED (0)
		// and is forwarded as 5001, while a child returning RESULT_OK (-1) with no failure passes
		// -1 unchanged. data may be null.
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i("requestCode="+requestCode + ",resultCode="+ resultCode);
		finish();
		int exceptionResultCode = resultCode;
		if (hasException) {
			exceptionResultCode = 5001;
		}
		GioneeAccount.getInstance(getApplicationContext()).onActivityResult(requestCode, exceptionResultCode, data);
	}
}
