package com.android.music.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateTimeUtilsTest {

    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, 0);
        return c.getTimeInMillis();
    }

    /** The news feed restarts its paging on a new calendar day, also across a year's end. */
    @Test
    public void dateChangesOnANewCalendarDay() {
        assertFalse(DateTimeUtils.isDateChanged(at(2026, Calendar.MAY, 3, 1), at(2026, Calendar.MAY, 3, 23)));
        assertTrue(DateTimeUtils.isDateChanged(at(2026, Calendar.MAY, 3, 23), at(2026, Calendar.MAY, 4, 1)));
        assertTrue(DateTimeUtils.isDateChanged(at(2026, Calendar.DECEMBER, 31, 23), at(2027, Calendar.JANUARY, 1, 1)));
        assertTrue(DateTimeUtils.isDateChanged(0L, at(2026, Calendar.MAY, 3, 1)));
    }

    /** Card and news ages: under a minute is "0", then whole minutes, hours or days. */
    @Test
    public void agesAreWholeMinutesHoursOrDays() {
        assertEquals(Pair.create(0L, TimeUnit.SECONDS), DateTimeUtils.convertMillisDifference(59000L));
        assertEquals(Pair.create(5L, TimeUnit.MINUTES), DateTimeUtils.convertMillisDifference(5 * 60000L + 1));
        assertEquals(Pair.create(23L, TimeUnit.HOURS), DateTimeUtils.convertMillisDifference(DateTimeUtils.ONE_DAY_MILLIS - 1));
        assertEquals(Pair.create(2L, TimeUnit.DAYS), DateTimeUtils.convertMillisDifference(2 * DateTimeUtils.ONE_DAY_MILLIS));
    }
}
