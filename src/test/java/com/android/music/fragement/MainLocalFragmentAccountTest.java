package com.android.music.fragement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.android.music.R;
import com.android.music.activity.MainLocalActivity;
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
        localserver.LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        GioneeAccount account = GioneeAccount.getInstance(app);
        account.onLogined("13800000000");
        Activity activity = Robolectric.buildActivity(MainLocalActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.local_list);

        for (int i = 0; i < 300 && accountRow(list).findViewById(R.id.rl_logoned).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertEquals(View.VISIBLE, accountRow(list).findViewById(R.id.rl_logoned).getVisibility());
        assertEquals(View.GONE, accountRow(list).findViewById(R.id.rl_logon).getVisibility());

        account.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, accountRow(list).findViewById(R.id.rl_logon).getVisibility());
        assertEquals(View.GONE, accountRow(list).findViewById(R.id.rl_logoned).getVisibility());
    }

    private static View accountRow(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }
}
