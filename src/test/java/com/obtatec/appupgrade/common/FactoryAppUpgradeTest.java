package com.obtatec.appupgrade.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obtatec.appupgrade.jar.logic.vo.NewVersion;
import com.obtatec.appupgrade.jar.net.DownloadJob;
import com.obtatec.appupgrade.jar.storage.NewVersionPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FactoryAppUpgradeTest {
    /** A download whose server keeps failing ends with the network error instead of retrying forever. */
    @Test
    public void downloadFromFailingServerEndsWithError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(app.getExternalFilesDir("upgrade"), 1000, 1000, 1000);
        List<Integer> errors = new ArrayList<>();
        IGnAppUpgrade upgrade = FactoryAppUpgrade.getGnAppUpgrade();
        upgrade.initial(new IGnAppUpgrade.CallBack() {
            public void onOperationStateChange(int curState, String name) {
            }

            public void onDownLoading(int total, int percent, String name) {
            }

            public void onError(int errorState, String name) {
                errors.add(errorState);
            }
        }, app, "com.android.music");
        upgrade.checkApkVersion(false, false).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The offered release's file is gone from the server: it answers 404.
        NewVersionPrefs prefs = new NewVersionPrefs(app, "com.android.music");
        prefs.setNewVersion(NewVersion.fromJson(prefs.getNewVersion().toJson()
                .put("downloadUrl", "http://music-service.example/appupgrade/apk/com.example.gone/2")));

        DownloadJob job = (DownloadJob) upgrade.downLoadApk();
        Thread thread = new Thread(job);
        thread.start();
        thread.join(10000);
        job.cancel();
        assertFalse(thread.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1001), errors);
    }
}
