package com.android.music.audioEffect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import com.android.music.audioEffect.ControlPanelEffect.Key;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControlPanelEffectTest {

    /** Choosing the preset after the platform's ones brings back the user's own band levels. */
    @Test
    public void userPresetRestoresUserBandLevels() {
        Context c = RuntimeEnvironment.getApplication();
        String pkg = c.getPackageName();
        ControlPanelEffect.initEffectsPreferences(c, pkg, 7);
        int bands = ControlPanelEffect.getParameterIntArray(c, pkg, 7, Key.eq_band_level).length;
        int[] mine = new int[bands];
        mine[0] = 600;
        ControlPanelEffect.setParameterIntArray(c, pkg, 7, Key.eq_user_band_level, mine);
        int user = ControlPanelEffect.getParameterInt(c, pkg, 7, Key.eq_num_presets);
        ControlPanelEffect.setParameterInt(c, pkg, 7, Key.eq_current_preset, user);
        assertArrayEquals(mine, ControlPanelEffect.getParameterIntArray(c, pkg, 7, Key.eq_band_level));
        assertEquals(user, ControlPanelEffect.getParameterInt(c, pkg, 7, Key.eq_current_preset));
    }
}
