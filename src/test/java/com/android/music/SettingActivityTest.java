package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import amigo.preference.AmigoSwitchPreference;

import com.android.music.utils.MusicPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A settings switch stores what the player reads; "contact us" shows the numbers the server's configuration gives. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void shakeSwitchTurnsShakeToChangeSongOn() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingPrefsFragment prefs = (SettingPrefsFragment) settings.getFragmentManager()
                .findFragmentById(R.id.setting_prefs_fragment);
        AmigoSwitchPreference shake = (AmigoSwitchPreference) prefs.findPreference("song_change");
        assertFalse(MusicPreference.isShakeEnabled(app));

        shake.performClick(prefs.getPreferenceScreen());

        assertTrue(shake.isChecked());
        assertTrue(MusicPreference.isShakeEnabled(app));
        assertEquals("com.obtatec.music.shake_pref_change",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void contactUsShowsAndCopiesTheServersNumbers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app asks the server for its configuration at start.
        for (int i = 0; i < 100 && MusicPreference.getContactToUs(app).isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingPrefsFragment prefs = (SettingPrefsFragment) settings.getFragmentManager()
                .findFragmentById(R.id.setting_prefs_fragment);
        prefs.findPreference("contact_us").performClick(prefs.getPreferenceScreen());
        Intent contact = shadowOf(app).getNextStartedActivity();
        MusicContact screen = Robolectric.buildActivity(MusicContact.class, contact).setup().get();
        assertEquals("204816384", ((TextView) screen.findViewById(R.id.qq_number)).getText().toString());
        screen.findViewById(R.id.weixin_number).performClick();
        screen.findViewById(R.id.weixin_copy).performClick();
        assertEquals("music_player_help", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
    }
}
