package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.music.utils.MusicPreference;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    /** "Check for updates" on the About screen: a newer version opens its dialog, the installed one says so. */
    @Test
    public void aboutScreenAnswersNewerAndInstalledVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicAbout about = Robolectric.buildActivity(MusicAbout.class).setup().get();
        // The row asks only while the vendor's check (by version code) has found nothing newer,
        // as before any check; taps closer than a second to the last count as one.
        MusicPreference.setUpgradeFlag(app, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        about.findViewById(R.id.version_layout).performClick();
        AlertDialog offer = null;
        for (int i = 0; i < 100 && offer == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Dialog each : ShadowDialog.getShownDialogs()) {
                if (each instanceof AlertDialog && app.getString(R.string.immediate_upgrade).equals(
                        ((AlertDialog) each).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString())) {
                    offer = (AlertDialog) each;
                }
            }
        }
        assertEquals(app.getString(R.string.new_version) + " V 2.0", shadowOf(offer).getTitle().toString());

        PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        installed.versionName = "2.0";
        installed.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(installed);
        MusicPreference.setUpgradeFlag(app, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        about.findViewById(R.id.version_layout).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(app.getString(R.string.checkupdradeversion_noversion), ShadowToast.getTextOfLatestToast());
    }
}
