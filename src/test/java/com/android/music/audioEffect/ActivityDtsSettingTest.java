package com.android.music.audioEffect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityDtsSettingTest {

    /** Closing the DTS screen stops it listening for the headset. */
    @Test
    public void closingStopsListeningForTheHeadset() {
        Robolectric.buildActivity(ActivityDtsSetting.class).setup().pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("android.intent.action.HEADSET_PLUG")).isEmpty());
    }
}
