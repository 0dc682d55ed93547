package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import amigo.preference.AmigoSwitchPreference;

import com.android.music.utils.MusicPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A settings switch stores what the player reads. */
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
}
