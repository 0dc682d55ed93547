package com.qc.cmsc.cmmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import gionee.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Tapping Initialize runs the carrier SDK's set-up and shows its answer. */
    @Test
    public void initShowsTheCarrierAnswer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.init).performClick();
        TextView tv = (TextView) activity.findViewById(R.id.tv);
        for (int wait = 0; wait < 50 && tv.getText().length() == 0; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("code: -1\r\ndesc: China Mobile music service is not available", tv.getText().toString());
    }
}
