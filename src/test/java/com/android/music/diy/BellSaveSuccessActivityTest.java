package com.android.music.diy;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BellSaveSuccessActivityTest {
    /** After a ringtone is saved, "make ringtone" again leaves the success screen for the one the DIY started from. */
    @Test
    public void againLeavesTheSuccessScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BellSaveSuccessActivity.class)
                .putExtra("path", "/sdcard/Music/aurora_diy.mp3");
        BellSaveSuccessActivity activity = Robolectric.buildActivity(BellSaveSuccessActivity.class, intent).setup().get();
        activity.findViewById(R.id.diy_again).performClick();
        assertTrue(activity.isFinishing());
    }
}
