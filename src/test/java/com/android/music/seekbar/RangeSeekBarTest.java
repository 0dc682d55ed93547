package com.android.music.seekbar;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.AttributeSet;
import com.android.music.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RangeSeekBarTest {

    /** The bar reads its styleable by position, so the declared attribute order is part of the job. */
    @Test
    public void readsMaxFromItsStyleableAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.max, "50").build();
        RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(50, bar.getMax());
    }
}
