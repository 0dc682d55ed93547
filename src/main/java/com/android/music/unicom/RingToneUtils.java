/*
 * Runs the flow for ordering a song as a carrier ring-back tone and making it the default.
 * showInitDlg shows a progress dialog, looks up the ring id on a background thread and hands it to
 * a main-thread handler, which either opens the login screen or starts a server check. Each server
 * reply arrives in an OrderAsyncHanlder callback that leads to the next step: check, open
 * membership, order, then set default. The ring id, login number, query handler and dialogs are
 * held in static fields, so a new flow overwrites the state of any flow still running.
 */
package com.android.music.unicom;

import amigoui.app.AmigoAlertDialog;
import amigoui.app.AmigoProgressDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.music.R;
import com.android.music.onlineserver.implementor.CUCCMusic;
import com.android.music.statistics.StatisticsUtils;
import com.android.music.utils.AsyncOnlineQueryHandler;

import java.io.File;

public class RingToneUtils {
	
	/**
	 * Shown by showInitDialog and dismissed by the main-thread handler when it cannot go on, or by
	 * onCheckUnicomComplete once the check returns.
	 */
	private static AmigoProgressDialog mInitDialog;
	
	public static final int NUM_PER_PAGE = 15;
	/* 服务器地址 */
	public static final String GIONEE_SERVER_URL = "https://music.vendor.example";
	/* 服务器地址—测试环境 */
	public static final String TEST_GIONEE_SERVER_URL = "https://t-music.vendor.example";
	/* 线上接口地址，正式环境 */
	public static final String GIONEE_CMCC_SERVER_URL = GIONEE_SERVER_URL + "/music/cmcc";
	/* 测试环境接口地址 */
	public static final String TEST_GIONEE_CMCC_SERVER_URL = TEST_GIONEE_SERVER_URL + "/music/cmcc";

	/**
	 * Chosen once, when the class loads, so creating or deleting the marker file later has no
	 * effect until the process restarts.
	 */
	private static String mServerUrl = getGionServerUrl();
	
	
	private final static String RES_SUCCESS_CUSTOM = "000000";  // 成功定制
	private final static String RES_ALREADY_CUSTOM = "400033";//已订购
	private final static String RES_OVER_LIMIT = "400032";//超出订购次数限制
	private final static String RES_VERIFYCODE_OUTOFDATE = "770002";  //验证码过期
	private final static String RES_NO_RINGID = "400017"; //无此ringid
	private final static String RES_SERVER_BUSINESS = "100002"; //系统业务繁忙
	private final static String RES_SERVER_BUSY = "100002"; //系统业务忙
	private final static String RES_ARGUMENT_NULL = "200001"; //参数为空
	private static OrderAsyncHanlder mAsyncHandler;
	private static String mLoginNumber;
	private static AmigoProgressDialog mOpeningDialog;
	private static String mRingId;
	
	/**
	 * Runs on the main looper so that dialogs, toasts and activity starts happen on the UI thread.
	 * msg.obj carries the caller's Context and the bundle carries the ring id found by
	 * showInitDlg's background thread. On the order path the init dialog is left showing until the
	 * check reply dismisses it.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			String mUnicomRingId = msg.getData().getString("ringid");
			Context context = (Context) msg.obj;
			if(mUnicomRingId == null || "".equals(mUnicomRingId)) {
				mInitDialog.dismiss();
				Toast.makeText(context, R.string.unicom_cant_order_empty_id, Toast.LENGTH_SHORT).show();
				return;
			}
			if (SharedPreferenceUtils.isNeedLogin(context)) {
				mInitDialog.dismiss();
				startUnicomLoginActivity(context, mUnicomRingId);
			} else {
				startOrderUnicomRingtone(context, mUnicomRingId);
			}
		}
		
	};
	
	/**
	 * Test servers are used only when external storage is mounted and a marker file with that name
	 * exists at its root.
	 */
	public static boolean isInTestEnviroment() {
		boolean result = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory(),"gnmusic1234567890");
			result = file.exists();
		}
		return result;
	}
	
	/**
	 * Turns a millisecond count into "mm:ss". For example "65000" gives 65 s, so "01:05", and
	 * "754000" gives 754 s, so "12:34". Minutes are not capped, so 6000000 ms gives "100:00".
	 * Null, blank or negative input, non-numeric text, and numbers outside the int range all
	 * return "00:00".
	 */
	public static String formatDuration(String durationStr) {
		String timeString = "00:00";// 默认值
		if (durationStr == null || "".equals(durationStr.trim()) || durationStr.startsWith("-")) {
			return timeString;
		}
		try {
			// Milliseconds are truncated, not rounded, so 9999 gives "00:09".
			int time = Integer.parseInt(durationStr);
			int second = time / 1000;
			if (second < 10) {// 小于10秒
				timeString = "00:0" + second;
			} else if (second < 60) {// 小于60秒
				timeString = "00:" + second;
			} else {
				int minitue = second / 60;// 分钟数
				int sec = second % 60;// 秒数
				if (minitue < 10) {// 分钟小于10
					if (sec < 10) {// 秒小于10
						timeString = "0" + minitue + ":0" + sec;
					} else {
						timeString = "0" + minitue + ":" + sec;
					}
				} else { // 分钟大于等于10
					if (sec < 10) {
						timeString = minitue + ":0" + sec;
					} else {
						timeString = minitue + ":" + sec;
					}
				}
			}
		} catch (NumberFormatException e) {
		}

		return timeString;
	}
	
	public static String getCmccServerUrl() {
		String result;
		if (isInTestEnviroment()) {
			result = TEST_GIONEE_CMCC_SERVER_URL;
		} else {
			result = GIONEE_CMCC_SERVER_URL;
		}
		return result;
	}
	public static String getGionServerUrl() {
		String result;
		if (isInTestEnviroment()) {
			result = TEST_GIONEE_SERVER_URL;
		} else {
			result = GIONEE_SERVER_URL;
		}
		return result;
	}
	
	/**
	 * 启动联通登录界面
	 */
	public static void startUnicomLoginActivity(Context context, String ringId) {
		Intent i = new Intent(context, UnicomLoginActivity.class);
		i.putExtra("ringId", ringId);
		context.startActivity(i);
	}
	
	/**
	 * Stores the ring id and login number in the static fields that the later dialogs and
	 * callbacks read. Token 0 marks the membership check, and its reply arrives in
	 * onCheckUnicomComplete.
	 */
	public static void startOrderUnicomRingtone(Context context, String ringId) {
		mRingId = ringId;
		mAsyncHandler = new OrderAsyncHanlder(context);
		mLoginNumber = SharedPreferenceUtils.getRestoreNumber(context);
		// mServerUrl is the base server address, not the address from getCmccServerUrl.
		mAsyncHandler.startUnicomCheck(0, mServerUrl, mLoginNumber);
	}
	
	/**
	 * Receives the reply to each request step and starts the next step. The tokens are 0 for
	 * check, 1 for open, 2 for order and 3 for set default. A null reply is treated as a network
	 * failure.
	 */
	private static class OrderAsyncHanlder extends AsyncOnlineQueryHandler {

		private Context mContext;
		
		public OrderAsyncHanlder(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected void onCheckUnicomComplete(int token, ResponseInfo results) {
			if(mInitDialog != null && mInitDialog.isShowing()) {
				mInitDialog.dismiss(); 
			}
			if (results == null)
				Toast.makeText(mContext, R.string.unicom_check_network_exception,
						Toast.LENGTH_SHORT).show();
			else if (results.getState() == 1) {
				// This cast requires the Context given to showInitDlg to be an Activity. The
				// isFinishing test keeps a dialog from being shown on an activity that is closing.
				Activity activity = (Activity) mContext;
				if(!activity.isFinishing()) {
					showOrderUnicomDialog(mContext);
				}
				
			} else if (results.getState() == 0) {
				showOpenUnicomVipDialog(mContext);
			}
		}
		@Override
		protected void onOpenUnicomNoVerifycodeComplete(
				int token, ResponseInfo responseInfo) {
			mOpeningDialog.dismiss();
			if(responseInfo == null){
				Toast.makeText(mContext, R.string.unicom_open_network_exception, Toast.LENGTH_SHORT).show();
			}
			else{
				// Both "000000" and "000001" count as a successful opening, and either one goes
				// straight on to the order dialog.
				if("000000".equals(responseInfo.getResCode())||"000001".equals(responseInfo.getResCode())){
					Toast.makeText(mContext, R.string.unicom_crbt_open_normal_success, Toast.LENGTH_SHORT).show();
					showOrderUnicomDialog(mContext);
				}else{
					Toast.makeText(mContext, R.string.toast_open_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
		

		@Override
		protected void onOrderUnicomComplete(int token, ResponseInfo responseInfo) {
			if(responseInfo == null){
				Toast.makeText(mContext, R.string.toast_order_network_exception, Toast.LENGTH_SHORT).show();
				return;
			}
			String rescode = responseInfo.getResCode();
			Log.i("devtag", "rescode=" + rescode);
			if (RES_SUCCESS_CUSTOM.equals(rescode)){
				// 成功定制
				Toast.makeText(mContext, R.string.unicom_crbt_order_ringtone_success, Toast.LENGTH_SHORT).show();	
				// After a successful order the same ring is made the default tone through token 3.
				// mServerUrl, mLoginNumber and mRingId are still those stored by
				// startOrderUnicromRingtone.
				startUnicomSetDefault(3, mServerUrl, mLoginNumber, mRingId);
				StatisticsUtils.postOrderCuccRingtoneComplete(mContext);
				
			}else if(RES_ALREADY_CUSTOM.equals(rescode)) {
				Toast.makeText(mContext, R.string.unicom_crbt_already_custom, Toast.LENGTH_SHORT).show();
			}else if(RES_VERIFYCODE_OUTOFDATE.equals(rescode)) {
				Toast.makeText(mContext, R.string.unicom_verifycode_out_of_time, Toast.LENGTH_SHORT).show();
				
			}else if(RES_ARGUMENT_NULL.equals(rescode)) {
				Toast.makeText(mContext, R.string.unicom_argument_null, Toast.LENGTH_SHORT).show();
			}else if(RES_OVER_LIMIT.equals(rescode)) {
				Toast.makeText(mContext, R.string.unicom_over_limit, Toast.LENGTH_SHORT).show();
			}else if(RES_NO_RINGID.equals(rescode)) {
				Toast.makeText(mContext, R.string.unicom_no_toneid, Toast.LENGTH_SHORT).show();
			}else if(RES_SERVER_BUSINESS.equals(rescode)) {
				Toast.makeText(mContext, R.string.unicom_system_business, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, R.string.toast_order_failed, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onUnicomSetDefaultComplete(int token,
				ResponseInfo responseInfo) {
			if (responseInfo == null) {
				Toast.makeText(mContext, R.string.unicom_set_default_ring_fail_net_error,
						Toast.LENGTH_SHORT).show();
				return;
			}
			String rescode = responseInfo.getResCode();
			Log.i("devtag", "onUnicomSetDefaultComplete,rescode=" + rescode);
			if ("000000".equals(rescode)) {
				Toast.makeText(mContext, R.string.unicom_set_default_ring,
						Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(mContext, R.string.unicom_set_default_ring_fail,
						Toast.LENGTH_SHORT).show();
			}
			
		}
		

		@Override
		public void networkInfo(int token, int code) {
		}
	}
	
	private static void showOpenUnicomVipDialog(Context context) {
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(context);
		builder.setTitle(R.string.unicom_open_prompt_title);
		// The placeholder is filled by plain text replacement, not by String.format, so each
		// literal "%s" in the resource becomes the login number.
		String message = context.getString(R.string.unicom_open_prompt_message).replace("%s",
				mLoginNumber);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.unicom_open_later, null);
		builder.setPositiveButton(R.string.unicom_open_immediately,
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cannot be cancelled, so it stays up until onOpenUnicomNoVerifyCode completes and
				// dismisses it.
				mOpeningDialog = new AmigoProgressDialog(context);
				mOpeningDialog.setCancelable(false);
				mOpeningDialog.setCanceledOnTouchOutside(false);
				mOpeningDialog.setMessage(context.getString(R.string.unicom_openning));
				mOpeningDialog.show();
				mAsyncHandler.startUnicomOpenNoVerifyCode(1, mServerUrl, mLoginNumber);
			}
			
		});
		AmigoAlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private static void showOrderUnicomDialog(Context context) {
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(context);
		builder.setTitle(R.string.unicom_order);
		builder.setMessage(R.string.unicom_order_message);
		builder.setNegativeButton(R.string.unicom_order_no, null);
		builder.setPositiveButton(R.string.unicom_order_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The order reply arrives in onOrderUnicomComplete.
				mAsyncHandler.startUnicomOrder(2, mServerUrl, mLoginNumber, mRingId);
				
			}
			
		});
		AmigoAlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Shows the init dialog before the lookup thread starts. The network lookup of the ring id
	 * runs off the main thread, and its result goes back through mHandler together with context.
	 */
	public static void showInitDlg(final Context context, final int songid) {
			showInitDialog(context);
		new Thread(){
			public void run(){
				String mUnicomRingId = CUCCMusic.getRingIdFromSongId(songid);
				Message msg = mHandler.obtainMessage(0);
				msg.obj = context;
				Bundle bundle = new Bundle();
				bundle.putString("ringid", mUnicomRingId);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		}.start();
	}
	
	private static void showInitDialog(Context context) {
		mInitDialog = new AmigoProgressDialog(context);
		mInitDialog.setCancelable(false);
		mInitDialog.setCanceledOnTouchOutside(false);
		mInitDialog.setMessage(context.getString(R.string.unicom_setting_init));
		mInitDialog.show();
	}
}
