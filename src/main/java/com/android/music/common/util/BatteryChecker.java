/*
 * Checks on a background thread whether the battery is low while no charger is connected, by
 * reading the kernel power-supply files charging_source and capacity. When the check fails, the
 * mLowBattery runnable is posted to the handler supplied by the OnLowBatteryListener. That
 * runnable shows a dialog whose OK button or cancel stops the whole package. The static mShowPopup
 * flag is shared by every instance and is checked before showing, so a second dialog is not shown
 * while one is up.
 */
package com.android.music.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.android.music.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BatteryChecker extends AsyncTask<Activity, Object, Object> {
	private String TAG = BatteryChecker.class.getSimpleName();
	private AlertDialog batteryMessageBox = null;
	/**
	 * This flag is set when the dialog is shown and cleared when the dialog is closed by OK or
	 * cancel.
	 */
	public static Boolean mShowPopup = false;
	public static Boolean mFinishApp = false;
	
	private Runnable mLowBattery = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "mLowBattery:run() is called");
			showLowBatteryMsg((Context) mContext);
			
		}
	};

	private OnLowBatteryListener mContext;
	private Handler mHandler;

	public BatteryChecker(OnLowBatteryListener context) {
		super();
		mContext = context;
		mHandler = mContext.getHandler();
	}

	@Override
	protected Object doInBackground(Activity... params) {
		try {
			if (!batteryCheck()) {
				// Removing before posting leaves at most one pending low-battery runnable on the
				// handler.
				mHandler.removeCallbacks(mLowBattery);
				mHandler.post(mLowBattery);
			}
		} catch (IOException e) {
			Log.e(TAG, "IOException occured 2 :" + e.toString());
		}
		return null;
	}

	private boolean batteryCheck() throws IOException {

		InputStream fis = null;
		String charging_source = null;
		byte[] b = new byte[10];
		int rn = 0, i = 0, vol = 0;
		boolean ret = true;
		try {
			fis = new FileInputStream(
					"/sys/class/power_supply/battery/charging_source");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "charging_source FileNotFoundException : " + e.toString());
		}

		if (fis != null) {
			try {
				rn = fis.read(b);

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				fis.close();
			}

		}

		if (rn > 0) {
			// rn - 1 drops the final byte read, the line end of the sysfs value, so a read of
			// "0\n" parses as 0.
			charging_source = new String(b, 0, rn - 1);
		} else
			Log.w(TAG, "batteryCheck : read in length is 0..");

		// check charging state(in AC, normal, in USB charger)
		if (charging_source != null) {
			int bat_sta = 0;
			bat_sta = Integer.valueOf(charging_source);
			Log.i(TAG, "batteryCheck : charging_source is " + bat_sta);
			// Only a source of 0 leads to the capacity reads, and any other value leaves ret true.
			if (bat_sta == 0) {
				// not has charger connected
				for (i = 0; i < 5; i++) {
					try {
						String capacity = getVoltage();
						if (capacity == null)
							return true;
						vol += Integer.valueOf(capacity);
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "batteryCheck : IOException : " + e);
						break;
					}
				}
				// Capacity is read five times and the sum is divided by five: readings of 12, 10,
				// 9, 9 and 10 sum to 50, which averages 10 and still counts as low. If the
				// capacity file gives nothing, the check passes at once.
				if ((vol / 5) <= 10) {
					Log.w(TAG, "batteryCheck : Low Battery..");
					ret = false;
				}
			} else {
				// has charger connected
				ret = true;
			}
		}
		return ret;
	}

	
	/**
	 * Reads the capacity file into a zeroed 100-byte buffer and returns its text without the final
	 * byte, or null when the file is missing or the read returns nothing.
	 */
	private String getVoltage() throws IOException {
		Log.d(TAG, "getVoltage() is called");
		InputStream fis = null;
		String vol = null;
		byte[] b = new byte[100];
		int rn = 0;

		for (int i = 0; i < 100; i++)
			b[i] = 0;

		try {
			fis = new FileInputStream("/sys/class/power_supply/battery/capacity");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "getVoltage : FileNotFoundException : " + e);
		}

		if (fis != null) {
			try {
				rn = fis.read(b);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				fis.close();
			}
		}

		if (rn > 0)
			vol = new String(b, 0, rn - 1);

		return vol;
	}	
	

	public void showLowBatteryMsg(Context context) {	
		Log.d(TAG, "showLowBatteryMsg() is called");
		// The dialog needs an Activity, so a listener that is not one gets no popup, and a null or
		// true mShowPopup also skips it.
		if (mContext instanceof Activity && mShowPopup != null && !mShowPopup) {
			synchronized (mShowPopup) {			
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(
							(Activity) mContext);
					// Consuming the menu key keeps it from acting while the dialog is up, and
					// other keys pass through.
					alertDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {

							if (keyCode == KeyEvent.KEYCODE_MENU) {
								return true;
							} else {
								return false;
							}
						}
					});

					// Cancelling and pressing OK do the same thing: dismiss the dialog, clear the
					// shared flag and force-stop the package.
					alertDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							batteryMessageBox.dismiss();
							mShowPopup = false;
							MusicUtils.forceStopPackage((Context) mContext);
						}
					});				
					alertDlg.setMessage(R.string.IDS_MP_POP_LOW_BATTERY)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											batteryMessageBox.dismiss();
											mShowPopup = false;
											MusicUtils.forceStopPackage((Context) mContext);									
										}
									});
					batteryMessageBox = alertDlg.create();					
							// The flag is checked again inside the lock before showing, and it is
							// set right after.
							if (!mShowPopup) {
								batteryMessageBox.show();
								mShowPopup = true;
							}					
			}
		}
	}
	
	/**
	 * Lets the owner drop a runnable that has been posted but has not yet run.
	 */
	public void removeCallback(){
		mHandler.removeCallbacks(mLowBattery);
	}
	
}
