/*
 * Handles the same two broadcast actions as its parent receiver, with each branch guarded by its
 * own catch. On a login result it adds two steps: it skips every listener when the broadcast uid
 * equals the user id held by GNAccountSDKApplication. When a listener is registered under key 219
 * and GioneeAccount.mListenedAppId is set, it also starts GetGioneeTokenLimitSucessTask for that
 * app id.
 */
package com.obtatec.account.sdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obtatec.account.sdk.GioneeAccount;
import com.obtatec.account.sdk.core.GNAccountSDKApplication;
import com.obtatec.account.sdk.listener.ChangeMobileListener;
import com.obtatec.account.sdk.listener.LoginStatusListener;
import com.obtatec.account.sdk.task.token.GetGioneeTokenLimitSucessTask;
import com.obtatec.account.sdk.utils.LogUtil;
import com.obtatec.account.sdk.vo.Phone;

public class GNAccountChangePhoneReceiver extends GNAccountReceiver {

	private static final String NEW_PHONE_NUMBER = "newPhoneNumber";
	private static final String NEW_PHONE_UID = "newPhoneUid";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			LogUtil.e(intent.getAction());
			// A broadcast with no action makes getAction() null, and the NullPointerException is
			// caught by the outer catch and logged.
			if (intent.getAction().equals(CHANGE_MOBILE_SUCESS_BROADCAST_ACTION)) {
				try {
					String newPhoneNumber = intent.getExtras().getString(NEW_PHONE_NUMBER);
					String newPhoneUid = intent.getExtras().getString(NEW_PHONE_UID);
					GioneeAccount.getInstance(context.getApplicationContext());
					ChangeMobileListener listener = (ChangeMobileListener) GioneeAccount.GioneeAccountBaseListenerMap
							.get(104);
					if (listener != null) {
						Phone phone = new Phone();
						phone.setName(newPhoneNumber);
						phone.setUid(newPhoneUid);
						listener.onChange(phone);
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}else if(intent.getAction().equals(ACCOUNT_LOGIN_MSG_BROADCAST_ACTION)){
				try {
					// A missing extras bundle throws here and ends in the inner catch, so no
					// listener is called.
					String loginResult=intent.getExtras().getString(LOGIN_RESULT);
					String uid=intent.getExtras().getString(UID);
					GioneeAccount.getInstance(context.getApplicationContext());
					LoginStatusListener listener=(LoginStatusListener)GioneeAccount.GioneeAccountBaseListenerMap
							.get(214);
					LoginStatusListener loginStatusListener = (LoginStatusListener) GioneeAccount.GioneeAccountBaseListenerMap
							.get(219);
					// Comparing from the constant side sends a null login_result to the logout
					// branch instead of throwing.
					if(LOGIN.equals(loginResult)){
					    if(uid != null) {
					        try {
					            // A repeated login for the uid already stored returns before any
					            // callback. If the host lacks the application class, the error is
					            // swallowed and notification goes on.
					            if(uid.equals(GNAccountSDKApplication.getInstance().getUser_id())) {
					                return;
					            }
					        } catch (Exception | NoClassDefFoundError e) {
					            // 宿主可能未集成 GNAccountSDKApplication，忽略
					        }
					    }
						if(listener!=null){
							listener.onLogin(uid);
						}
						// The token task needs both the key 219 listener and a non-empty listened
						// app id; otherwise only onLogin runs.
						if(loginStatusListener != null && !TextUtils.isEmpty(GioneeAccount.mListenedAppId)){
							new GetGioneeTokenLimitSucessTask(loginStatusListener, context).execute(GioneeAccount.mListenedAppId);
						}
					}else{
						if(listener!=null){
							listener.onLoginout(uid);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			LogUtil.e(e);
		}

	}

}
