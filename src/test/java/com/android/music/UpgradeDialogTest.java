package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.android.music.utils.MusicPreference;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen asks the upgrade server; a newer version offered there opens the new-version dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

    @Test
    public void newVersionFromServerOpensTheUpgradeDialog() throws Exception {
        localserver.LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        MusicPreference.setMusicPushRid(app, "registered");
        Robolectric.buildActivity(MusicMainActivity.class).setup();

        Dialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.new_version) + " V 2.0",
                shadowOf((AlertDialog) dialog).getTitle().toString());
    }
}
