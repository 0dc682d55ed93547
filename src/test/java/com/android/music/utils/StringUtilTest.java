package com.android.music.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilTest {

    /** Ids from the server become longs; an id that is no number gives 0 instead of throwing. */
    @Test
    public void parsesIdsAndGivesZeroForJunk() {
        assertEquals(123456789012L, StringUtil.transeStringToLong(" 123456789012 "));
        assertEquals(0L, StringUtil.transeStringToLong("abc"));
        assertEquals(0L, StringUtil.transeStringToLong(null));
        assertEquals(0, StringUtil.transeStringToInt("12x"));
    }

    /** Lyric timestamps and server settings are read only when they hold digits alone. */
    @Test
    public void numberStringsAreDigitsOnly() {
        assertTrue(StringUtil.isNumberString("0304"));
        assertFalse(StringUtil.isNumberString(""));
        assertFalse(StringUtil.isNumberString("-3"));
        assertFalse(StringUtil.isNumberString(null));
    }

    @Test
    public void albumDatesAndIdListsAreFormatted() {
        assertEquals("2015-03-02", StringUtil.extractDate("2015-03-02 00:00:00"));
        assertEquals("", StringUtil.extractDate("unknown"));
        assertEquals("1,2,3", StringUtil.combineMultiStringWithComma(Arrays.asList("1", "2", "3")));
        assertTrue(StringUtil.containInArray(new String[] {"A", "B"}, "B"));
        assertFalse(StringUtil.containInArray(null, "B"));
    }

    /** Every occurrence of the search word is coloured, whatever its case. */
    @Test
    public void searchWordIsHighlightedEverywhere() {
        SpannableString s = StringUtil.matcherSearchText(0xff00ff00, 0xffff0000, "Love me, love", "LOVE");
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        int matches = 0;
        for (ForegroundColorSpan span : spans) {
            if (span.getForegroundColor() == 0xffff0000) {
                matches++;
                assertEquals("love", s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().toLowerCase());
            }
        }
        assertEquals(2, matches);
    }

    /** Recommendation comments are sent URL-encoded; text that is no valid encoding is shown as it is. */
    @Test
    public void commentsAreDecodedForDisplay() {
        assertEquals("good song!", StringUtil.getFormattedStr("good+song%21"));
        assertEquals("100%", StringUtil.getFormattedStr("100%"));
        assertEquals("", StringUtil.getFormattedStr(null));
    }
}
