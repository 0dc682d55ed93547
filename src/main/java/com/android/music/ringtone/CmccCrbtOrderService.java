/*
 * Started service that waits one minute after each start, then calls RequestService.orderCrbt on a
 * Timer thread with the imsi and mMusicId extras from the start intent. The result goes back
 * through mHandler as message 100, where the response code picks a toast and the service stops
 * itself. Each start creates its own Timer, and onBind returns null, so the service can only be
 * started, not bound.
 */
package com.android.music.ringtone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.android.music.R;
import com.android.music.unicom.RingToneUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置彩铃下订单时，延迟1分钟后再发送请求，完成后停止服务。
 */
public class CmccCrbtOrderService extends Service {

	/**
	 * Delay in milliseconds: 60 × 1000 = 60000, passed to timer.schedule.
	 */
	private static final int ONE_MINUTE = 60 * 1000;
	private Context mContext;
	private String imsi;
	private String mMusicId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The timer task uses the imsi and mMusicId values captured when it is scheduled, not the
	 * fields when it runs.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mContext = getApplicationContext();
		imsi = intent.getStringExtra("imsi");
		mMusicId = intent.getStringExtra("mMusicId");
		final String orderImsi = imsi;
		final String orderMusicId = mMusicId;

		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				RequestService mRequestService = RequestService.getInstance();
				CrbtResponseCommon crbtResponseCommon = mRequestService
						.orderCrbt(RingToneUtils.getCmccServerUrl(), orderImsi, orderMusicId);
				// The request runs on the timer thread; posting to mHandler moves the toast and
				// stopSelf onto the handler's thread.
				Message msg = mHandler.obtainMessage(100);
				msg.obj = crbtResponseCommon;
				msg.sendToTarget();
				// Cancelling ends this Timer's thread once its single task has run.
				timer.cancel();
			}
		};
		timer.schedule(task, ONE_MINUTE);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int requestType = msg.what;
			switch (requestType) {
			case 100:
				CrbtResponseCommon common = (CrbtResponseCommon) msg.obj;
				if (common == null) {
					Toast.makeText(mContext, R.string.toast_order_network_exception,
							Toast.LENGTH_SHORT).show();
					stopSelf();
					break;
				}
				String resCode = common.getResCode();
				// "000000" shows the success toast and "302011" the already-customised toast; any
				// other code, including null, shows the failure toast.
				if ("000000".equals(resCode)){
					Toast.makeText(mContext, R.string.crbt_order_ringtone_success,
							Toast.LENGTH_SHORT).show();
				} else if ("302011".equals(resCode)) {
					Toast.makeText(mContext, R.string.crbt_already_custom,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, R.string.toast_order_failed,
							Toast.LENGTH_SHORT).show();
				}
				stopSelf();
				break;
			default:
				stopSelf();
				break;
			}
			
		}
	};
}
