package com.obtatec.account.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obtatec.account.sdk.activity.AssistActivity;
import com.obtatec.account.sdk.core.activity.SDKLoginActivity;
import com.obtatec.account.sdk.listener.LoginResultListener;
import com.obtatec.account.sdk.listener.LoginStatusListener;
import com.obtatec.account.sdk.vo.LoginInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Login goes through AssistActivity to the login screen; the account receiver tells the app of login and logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountLoginTest {
    @Test
    public void loginThenLogoutReachTheAppsListeners() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<String>();
        GioneeAccount account = GioneeAccount.getInstance(app);
        account.registeLoginStatusListener(new LoginStatusListener() {
            public void onLogin(Object uid) {
                events.add("login");
            }

            public void onLoginout(Object uid) {
                events.add("logout");
            }
        });
        account.login(app, "music", new LoginResultListener() {
            public void onSucess(Object info) {
                events.add("signed in " + ((LoginInfo) info).getName());
            }

            public void onError(Object code) {
                events.add("error " + code);
            }
        });

        AssistActivity assist = Robolectric.buildActivity(AssistActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult loginRequest = shadowOf(assist).getNextStartedActivityForResult();
        SDKLoginActivity login = Robolectric.buildActivity(SDKLoginActivity.class, loginRequest.intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("13800000000");
        ((EditText) form.getChildAt(1)).setText("secret");
        form.getChildAt(2).performClick();
        shadowOf(assist).receiveResult(loginRequest.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(events.contains("signed in 13800000000"));
        assertTrue(events.contains("login"));
        account.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("logout", events.get(events.size() - 1));
    }
}
