package com.android.music.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkUtilTest {

    private Context setNetwork(NetworkInfo info) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        return context;
    }

    @Test
    public void wlanIsWifiOfClassFour() {
        Context c = setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ConnectivityManager.TYPE_WIFI, NetworkUtil.getConnectedNetworkType(c));
        assertTrue(NetworkUtil.isWifiConnected(c));
        assertFalse(NetworkUtil.isMobileConnected(c));
        assertEquals(4, NetworkUtil.getNetworkClass(c));
    }

    /** The mobile generation uses NetWorkMonitor's codes: 4G (LTE) is 3. */
    @Test
    public void mobileNetworkReportsItsGeneration() {
        Context c = setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.isMobileNetworkConnected(c));
        assertEquals(3, NetworkUtil.getMobileNetworkType(c));
        assertEquals(3, NetworkUtil.getNetworkClass(c));
    }

    @Test
    public void noNetworkIsMinusOne() {
        Context c = setNetwork(null);
        assertTrue(NetworkUtil.isNetworkDisconnected(c));
        assertEquals(-1, NetworkUtil.getConnectedNetworkType(c));
        assertEquals(-1, NetworkUtil.getNetworkClass(c));
    }
}
