package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.android.music.utils.MusicPreference;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The upgrade download from the About screen. A class of its own: the fast-tap filter's last tap is
 * static, so taps here would filter those of UpgradeDialogTest in the same JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDownloadTest {

    /** A finished upgrade download takes its progress notification out of the status bar. */
    @Test
    public void finishedUpgradeDownloadRemovesItsNotification() throws Exception {
        localserver.LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        MusicAbout about = Robolectric.buildActivity(MusicAbout.class).setup().get();
        MusicPreference.setUpgradeFlag(app, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        about.findViewById(R.id.version_layout).performClick();
        Dialog offer = null;
        for (int i = 0; i < 100 && (offer == null || !offer.isShowing()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            offer = ShadowDialog.getLatestDialog();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) offer).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(notifications).size() > 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(0, shadowOf(notifications).size());
    }
}
