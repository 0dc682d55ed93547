package com.obtatec.music.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.music.R;
import com.android.music.utils.Loginer;
import com.android.music.utils.MusicPreference;
import com.obtatec.account.sdk.GioneeAccount;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Opening a membership in the VIP center orders it from the server; a payment that is not made leaves the user without VIP. */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseUnpaidTest {

    @Test
    public void unpaidOrderGrantsNoMembership() throws Exception {
        localserver.LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        GioneeAccount.getInstance(app).onLogined("13800000000");
        Loginer.getInstance().loginIn(null);
        for (int i = 0; i < 100 && MusicVipDataHelper.getInstance().getVipInfo() == null; i++) {
            Thread.sleep(100);
        }
        VipCenterActivity vipCenter = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        for (int i = 0; i < 100 && vipCenter.findViewById(R.id.vip_open_btn) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        vipCenter.findViewById(R.id.vip_open_btn).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        assertEquals(app.getString(R.string.vip_order_canceled), ShadowToast.getTextOfLatestToast());
        assertEquals("", MusicPreference.getVipOrderNo(app));
        assertTrue(Loginer.getInstance().isAccountLogin());
        assertFalse(MusicVipDataHelper.getInstance().getVipInfo().isVipValid());
    }
}
