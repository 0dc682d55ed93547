package com.android.music.fragement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.activity.MainLocalActivity;
import com.android.music.activity.UserInfoActivity;
import com.obtatec.account.sdk.GioneeAccount;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "Mine" screen's account row follows the account: signed in after login, back to "log in" after logout. */
@RunWith(RobolectricTestRunner.class)
public class MainLocalFragmentAccountTest {

    @Test
    public void accountRowFollowsLoginAndLogout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = signedIn();
        ListView list = (ListView) activity.findViewById(R.id.local_list);
        assertEquals(View.GONE, accountRow(list).findViewById(R.id.rl_logon).getVisibility());

        GioneeAccount.getInstance(app).logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, accountRow(list).findViewById(R.id.rl_logon).getVisibility());
        assertEquals(View.GONE, accountRow(list).findViewById(R.id.rl_logoned).getVisibility());
        assertEquals(app.getString(R.string.no_login), text(accountRow(list), R.id.tv_user));
    }

    /** The signed-in row opens the profile, which shows the account's name and the level the server gives. */
    @Test
    public void profileShowsTheSignedInAccount() throws Exception {
        Activity activity = signedIn();
        accountRow((ListView) activity.findViewById(R.id.local_list)).findViewById(R.id.rl_logoned).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
        assertEquals("13800000000", text(screen.getWindow().getDecorView(), R.id.tv_user_name));
        assertEquals("LV.1", text(screen.getWindow().getDecorView(), R.id.user_info_level));
    }

    private static Activity signedIn() throws Exception {
        localserver.LocalServer.start();
        GioneeAccount.getInstance(RuntimeEnvironment.getApplication()).onLogined("13800000000");
        Activity activity = Robolectric.buildActivity(MainLocalActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.local_list);
        for (int i = 0; i < 300 && accountRow(list).findViewById(R.id.rl_logoned).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertEquals(View.VISIBLE, accountRow(list).findViewById(R.id.rl_logoned).getVisibility());
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View accountRow(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }
}
