package com.android.music.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.music.utils.LrcLine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LrcTextViewTest {

    /** The single-line lyric shows the line the player moved to; entering edit mode tells the screen. */
    @Test
    public void followsTheCurrentLineAndReportsEditMode() {
        LrcTextView view = new LrcTextView(RuntimeEnvironment.getApplication(), null);
        view.init();
        List<LrcLine> lines = new ArrayList<LrcLine>();
        for (String text : new String[] {"one", "two", "three"}) {
            LrcLine line = new LrcLine();
            line.setLrcStr(text);
            lines.add(line);
        }
        view.setLyricLines(lines);
        view.setHasTime(true);
        assertEquals("one", view.getCurrentLrc());
        view.setLyricIndex(2);
        assertEquals("three", view.getCurrentLrc());
        view.resetCurrentLrc();
        assertNull(view.getCurrentLrc());

        final boolean[] edit = {false};
        view.setTextEvent(new LrcTextView.DragTextEvent() {
            @Override
            public void changeEditMode(boolean isEdit) {
                edit[0] = isEdit;
            }

            @Override
            public void searchLrc() {
            }
        });
        view.setLrcState(true);
        assertTrue(edit[0] && view.getLrcState());
    }
}
