/*
 * Process-wide singleton that shows the sleep timer's remaining time in a preference summary or
 * text view and pauses playback when it reaches zero. A CountDownTimer started by
 * startMyCountDownTimer writes the remaining milliseconds into mTime. Meanwhile a daemon
 * java.util.Timer posts a message to mHandler every second, and the handler formats mTime on the
 * thread that created it. An mSleepTimeType of -1 means no timer is active: showSleepTime starts
 * ticking only when a type is set, and cancelTimerAndTask resets the type to -1.
 */
package com.android.music;

import amigo.preference.AmigoPreference;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.music.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ShowSleepTime {
	private static final String TAG = "ShowSleepTime";
	private TimerTask mTimerTask = null;
	private Timer mTimer = null;
	private MyCountDownTimer mMyCountDownTimer = null;
	private AmigoPreference mTime_Ap = null;
	private TextView mTime_Tv;
	private int mSleepTimeType = -1;
	private static volatile ShowSleepTime mShowSleepTime;
	private int mTime;

	// Updates the remaining time once per tick and pauses playback when it runs out
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int dismiss = 0;
			try {
				// Rounds milliseconds up to whole seconds: 1500 ms shows 2, 1 ms shows 1, and 0 ms
				// reaches the stop branch.
				int time = (int) ((mTime + 999L) / 1000);
				if (time > 0) {
					dismiss = time;
				}
				if (dismiss > 0) {
					if (mTime_Ap != null) {
						mTime_Ap.setSummary(MusicUtils.secToTime(dismiss));
					}
					if (mTime_Tv != null) {
						mTime_Tv.setText(MusicUtils.secToTime(dismiss));
					}
				} else {
					if (mTime_Ap != null) {
						mTime_Ap.setSummary("");
					}
					if (mTime_Tv != null) {
						mTime_Tv.setText("");
					}
					// Pauses first, then stops the ticks and resets the type to -1, then drops the
					// view references.
					pausePlay();
					cancelTimerAndTask();
					releaseView();
				}
			} catch (Throwable t) {
				LogUtil.i(TAG, t.toString());
			}
		}

	};

	private ShowSleepTime() {
	}

	public static ShowSleepTime getInstance() {

		// Creates the single instance lazily on the first call.
		if (mShowSleepTime == null) {
			synchronized (new Object()) {
				if (mShowSleepTime == null) {
					mShowSleepTime = new ShowSleepTime();
				}
			}
		}
		return mShowSleepTime;
	}

	public void showSleepTime(Context context, TextView time_Tv) {
		this.mTime_Tv = time_Tv;
		if (mSleepTimeType != -1) {
			mTime_Tv.setVisibility(View.VISIBLE);
			// Shows the time rounded down at once: 90500 ms shows 90 seconds, while the next
			// handler tick rounds up to 91.
			mTime_Tv.setText(MusicUtils.secToTime(mTime / 1000));
			startTimer();
		} else {
			cancelTimerAndTask();
			releaseView();
		}
	}

	public void showSleepTime(Context context, AmigoPreference time_Ap) {
		if (time_Ap != null) {
			this.mTime_Ap = time_Ap;
			if (mSleepTimeType != -1) {
				mTime_Ap.setSummary(MusicUtils.secToTime(mTime / 1000));
				startTimer();
			} else {
				mTime_Ap.setSummary(null);
				cancelTimerAndTask();
				releaseView();
			}
		}
	}

	public void cancelTimerAndTask() {
		mSleepTimeType = -1;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		// Removing pending messages keeps an already queued tick from updating a view after
		// cancel.
		mHandler.removeCallbacksAndMessages(null);
	}

	public void releaseView() {
		if (mTime_Ap != null) {
			mTime_Ap = null;
		}
		if (mTime_Tv != null) {
			mTime_Tv = null;
		}
	}

	/**
	 * Replaces any running countdown with a new one that ticks every 1 ms, then starts the
	 * one-second display timer if it is not already running.
	 */
	public void startMyCountDownTimer(long time) {
		if (mMyCountDownTimer != null) {
			mMyCountDownTimer.cancel();
			mMyCountDownTimer = null;
		}
		mMyCountDownTimer = new MyCountDownTimer(time, 1);
		mMyCountDownTimer.start();
		startTimer();
	}

	public void setSleepTimeType(int type) {
		mSleepTimeType = type;
	}

	public int getSleepTimeType() {
		return mSleepTimeType;
	}

	/**
	 * The first tick comes 1000 ms after start and then every 1000 ms. A daemon thread does not
	 * keep the process alive, and an existing timer is reused.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer(true);
			mTimerTask = new TimerTask() {
				public void run() {
					Message message = mHandler.obtainMessage();
					mHandler.sendMessage(message);
				}
			};
			mTimer.schedule(mTimerTask, 1000, 1000);
		}

	}

	private void pausePlay() {
		IMediaPlaybackService mService = MusicUtils
				.getIMediaPlaybackService();
		if (mService != null) {
			try {
				mService.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mTime = 0;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mTime = (int) millisUntilFinished;

		}
	}
}
