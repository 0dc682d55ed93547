/*
 * Base broadcast receiver for the SDK that defines the action names and extra keys. A
 * mobile-change broadcast reaches the ChangeMobileListener registered under key 104 as a Phone
 * built from the two extras. A login-result broadcast reaches the LoginStatusListener under key
 * 214: onLogin when login_result equals LOGIN, onLoginout for any other value.
 */
package com.obtatec.account.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtatec.account.sdk.GioneeAccount;
import com.obtatec.account.sdk.listener.ChangeMobileListener;
import com.obtatec.account.sdk.listener.LoginStatusListener;
import com.obtatec.account.sdk.utils.LogUtil;
import com.obtatec.account.sdk.vo.Phone;

/**
 * sdk有关广播与接收的类
 */
public class GNAccountReceiver extends BroadcastReceiver {
    
    
    
    /**
     * 更改手机号的广播
     */
    public final static String CHANGE_MOBILE_SUCESS_BROADCAST_ACTION = "com.obtatec.changeMobileSucess";
    /**
     * Extra keys read from the mobile-change broadcast; the new number becomes the Phone name.
     */
    private static final String NEW_PHONE_NUMBER = "newPhoneNumber";
    private static final String NEW_PHONE_UID = "newPhoneUid";
    /**
     * 登录成功时 login_result 的值
     */
    public final static  String LOGIN = "login";
    /**
     * Extra key whose value decides between the login and logout callbacks.
     */
    public final static  String LOGIN_RESULT = "login_result";
    /**
     * UID and TN are also the map keys GioneeAccountBaseTask.getBiInfo reads.
     */
    public final static  String UID = "u";
    public final static  String TN = "tn";
    public final static String ACCOUNT_LOGIN_MSG_BROADCAST_ACTION = "com.obtatec.account.broadcast.loginresult";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LogUtil.e(intent.getAction());
            // A null action throws here and is logged by the outer catch; nothing is dispatched.
            if (intent.getAction().equals(CHANGE_MOBILE_SUCESS_BROADCAST_ACTION)) {
                // The mobile-change branch has no inner catch, so a missing extras bundle is
                // logged by the outer catch.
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
            }else if (intent.getAction().equals(ACCOUNT_LOGIN_MSG_BROADCAST_ACTION)) {
                try {
                    String loginResult=intent.getExtras().getString(LOGIN_RESULT);
                    String uid=intent.getExtras().getString(UID);
                    GioneeAccount.getInstance(context.getApplicationContext());
                    LoginStatusListener listener=(LoginStatusListener)GioneeAccount.GioneeAccountBaseListenerMap.get(214);
                    // A missing login_result is null, fails this check and reports a logout.
                    if(LOGIN.equals(loginResult)){
                        if(listener!=null){
                            listener.onLogin(uid);
                        }
                    }else{
                        if(listener!=null){
                            listener.onLoginout(uid);
                        }
                    }
                } catch (Exception e) {
                    // Errors in the login branch are printed as a stack trace instead of going
                    // through LogUtil.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

}
