/*
 * Polls the server for the state of a VIP payment order and reports the outcome to the registered
 * VipCenterActivity. refreshOrderStatus queues a network task through NetworkGuard. That task
 * hands MusicVipDataHelper a message for managerhander, which runs on the main looper. When the
 * order is paid but the VIP status is not yet successful, delayRefresh retries after 2000 ms.
 * Retries stop after refreshMaxTimes attempts, and the activity is told whether the order
 * succeeded or failed. The retry counter and isRefreshingOrder are kept on the single shared
 * instance.
 */
package com.obtatec.music.vip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.utils.LogUtil;
import com.android.music.utils.ToastUtils;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;

public class VipCenterManager {

	public static final int VIP_STATE_SUCCESS = 1;
	
	public static final int ORDER_PAY_CANCEL = 0;
	public static final int ORDER_PAY_SUCCESS = 1;
	public static final int ORDER_PAY_FAILED = 2;
	
	private static VipCenterManager manager;
	
	private VipCenterActivity vipCenterActivity;
	
	private int orderRefreshTimes = 0;
	
	private int refreshMaxTimes = 15;
	
	public boolean isRefreshingOrder = false;

	/**
	 * Lazy singleton with double-checked locking, so every caller shares one retry counter and one
	 * activity reference.
	 */
	public static VipCenterManager getInstance() {
		if(manager == null){
			synchronized (VipCenterManager.class) {
				if(manager == null){
					manager = new VipCenterManager();
				}
			}
		}
		return manager;
	}
	
	public void setVipCenterActivity(VipCenterActivity vipCenterActivity) {
		this.vipCenterActivity = vipCenterActivity;
	}
	
	private void delayRefresh() {
		managerhander.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The counter grows before each retry, so with a limit of 15 there are 15 delayed
				// polls before the order is reported as failed.
				orderRefreshTimes ++;
				refreshOrderStatus();
			}
		}, 2000);
	}
	
	private final int REFRESH_ORDER_STATUS = 3064;
	
	private Handler managerhander = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_ORDER_STATUS:
				// Messages without a VipOrderStateBean payload are ignored and do not trigger a
				// retry.
				if (!(msg.obj instanceof VipOrderStateBean)) {
					break;
				}
				VipOrderStateBean vipOrderStateBean = (VipOrderStateBean) msg.obj;

				switch (vipOrderStateBean.getOrderStatus()) {
				case ORDER_PAY_SUCCESS:
					if (vipOrderStateBean.getStatus() == VIP_STATE_SUCCESS) {
						isRefreshingOrder = false;
						// If the activity is gone, success is still shown with a toast.
						if(MusicUtils.isActivityAlive(vipCenterActivity)){
							orderRefreshTimes = 0;
							vipCenterActivity.refreshOrderSccess();
						} else {
							ToastUtils.showToast(R.string.vip_pay_success);
						}
					} else {
						// 订单状态未确认，延时轮询直到次数上限
						if (orderRefreshTimes < refreshMaxTimes) {
							isRefreshingOrder = true;
							delayRefresh();
							LogUtil.i("cui", "refresh times = "
									+ orderRefreshTimes);
						} else {
							orderRefreshTimes = 0;
							isRefreshingOrder = false;
							if(MusicUtils.isActivityAlive(vipCenterActivity)){
								vipCenterActivity.refreshOrderFailed();
							}
						}
					}
					break;
				// Order statuses other than paid end the polling without a retry.
				default:
					break;
				}
				break;
			default:
				break;
			}
		};
	};
	
	public void refreshOrderStatus(){
		Runnable netWorkRunnable = new Runnable() {
			@Override
			public void run() {
				MusicVipDataHelper.getInstance().refreshOrderStatus(managerhander.obtainMessage(REFRESH_ORDER_STATUS));
			}
		};
		
		NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(true, true, netWorkRunnable));
	}
    
}
