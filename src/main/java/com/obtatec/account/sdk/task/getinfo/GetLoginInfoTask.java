/*
 * Reads the current account status JSON and portrait through the account service interface and
 * tells a GetLoginInfoListener which kind of account is logged in. The background step fetches the
 * status string and then the portrait while holding the shared lock. The result step hands both to
 * handleAccountStatus, which parses the JSON and calls one listener method chosen by account_type.
 */
package com.obtatec.account.sdk.task.getinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obtatec.account.sdk.listener.GetLoginInfoListener;
import com.obtatec.account.sdk.task.GioneeAccountBaseTask;
import com.obtatec.account.sdk.utils.LogUtil;
import com.obtatec.account.sdk.vo.Email;
import com.obtatec.account.sdk.vo.LoginInfo;
import com.obtatec.account.sdk.vo.Phone;
import com.obtatec.account.sdk.vo.QQ;
import com.obtatec.account.sdk.vo.SinaWeibo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户当前的登录信息
 */
public class GetLoginInfoTask extends GioneeAccountBaseTask {

	private static final String TAG = "GetAccountInfoTask";
	private GetLoginInfoListener mlistener;
	Bitmap mPortrait;
	public GetLoginInfoTask(GetLoginInfoListener mlistener,Context context) {
		super(context);
		this.mlistener = mlistener;
	}

	@Override
	protected String doInBackground(String... params) {
		synchronized (mLock) {
			if (mGNAccountInterface == null) {
				try {
					mLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			String result = null;
			try {
				result = mGNAccountInterface.getAccountStatus();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// The waiter is notified before the portrait call, but the lock is held until the
			// return, so a woken thread still waits for the portrait fetch to finish.
			mLock.notify();
			
			try {
				// A RemoteException here leaves mPortrait null, and handleAccountStatus passes
				// that null into the LoginInfo objects.
				mPortrait = mGNAccountInterface.getCurrentPortrait();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			return result;
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		handleAccountStatus(result,mlistener,mPortrait);
	}
	
	/**
	 * Static, so callers that already hold a status string and bitmap can reuse the parsing
	 * without running a task.
	 */
	public static void handleAccountStatus(String result , GetLoginInfoListener listener,Bitmap portrait){
		LogUtil.i(TAG,"onPostExecute" + ",result=" + result);
		if(TextUtils.isEmpty(result)){
			listener.onError(new Exception());
		} else {
			try {
				JSONObject obj = new JSONObject(result);
				// Only "unlogin" returns early; any other status falls through to field parsing
				// below.
				if(obj.has("status")){
					String status = obj.getString("status");
					LogUtil.i(TAG,"status=" + status);
					if("unlogin".equals(status)){
						listener.onUnLogin();
						return;
					}
				} 
				{
					String user_id = obj.has("user_id")?obj.getString("user_id"):null;
					String name = obj.has("ul_pri_displayname")?obj.getString("ul_pri_displayname"):null;
					String nickName = obj.has("nick_name")?obj.getString("nick_name"):null;
					String tel_no = obj.has("tel_no")?obj.getString("tel_no"):null;
					// With no account_type key, no listener method is called at all.
					if(obj.has("account_type")){
						String accountType = obj.getString("account_type");
						// A "gionee" account is named by tel_no, while "weibo" and "qq" use
						// nick_name and "email" uses ul_pri_displayname.
						if(accountType.equals("gionee")){//手机 
							LoginInfo phone = new Phone();
							phone.setName(tel_no);
							phone.setUid(user_id);
							phone.setPhoto(portrait);
							listener.onPhoneLogin(phone);
						}else if(accountType.equals("weibo")){//新浪微博 
							LoginInfo phone = new SinaWeibo();
							phone.setName(nickName);
							phone.setUid(user_id);
							phone.setPhoto(portrait);
							listener.onSinaWeiBoLogin(phone);
						}else if (accountType.equals("qq")){
							LoginInfo phone = new QQ();
							phone.setName(nickName);
							phone.setUid(user_id);
							phone.setPhoto(portrait);
							listener.onQQLogin(phone);
						}else if (accountType.equals("email")){
							LoginInfo phone = new Email();
							phone.setPhoto(portrait);
							phone.setName(name);
							phone.setUid(user_id);
							listener.onEmailLogin(phone);
						}else{
							// For an unknown type, the name is ul_pri_displayname if present, else
							// nick_name, else left unset, and the portrait is not attached;
							// {"account_type":"x","nick_name":"n"} gives name "n".
							LoginInfo phone = new LoginInfo();
							if(name == null){
								if(nickName!=null){
									phone.setName(nickName);
								}
							}else {
								phone.setName(name);
							}
							phone.setUid(user_id);
							listener.onUnKownLogin(phone);
						}
					}
				}
			} catch (JSONException e) {
				LogUtil.i(TAG,e.toString());
				listener.onError(e);
			}
		}
	}
}
