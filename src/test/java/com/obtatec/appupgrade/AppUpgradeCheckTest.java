package com.obtatec.appupgrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obtatec.appupgrade.common.FactoryAppUpgrade;
import com.obtatec.appupgrade.common.IGnAppUpgrade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpgradeCheckTest {
    @Test
    public void newerVersionOfferedByServerIsReported() throws Exception {
        localserver.LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        final int[] state = {0};
        FactoryAppUpgrade.destoryGnAppUpgrade();
        IGnAppUpgrade upgrade = FactoryAppUpgrade.getGnAppUpgrade();
        upgrade.initial(new IGnAppUpgrade.CallBack() {
            public void onOperationStateChange(int curState, String client) {
                state[0] = curState;
            }

            public void onDownLoading(int total, int percent, String client) {
            }

            public void onError(int errorState, String client) {
                state[0] = -errorState;
            }
        }, app, app.getPackageName());

        upgrade.checkApkVersion(false, false).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(IGnAppUpgrade.HAS_NEW_VERSION, state[0]);
        assertEquals("2.0", upgrade.getNewVersionNum());
    }
}
