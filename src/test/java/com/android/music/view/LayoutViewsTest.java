package com.android.music.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.android.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutViewsTest {

    static class TestPage extends View implements SlideView.Page {
        boolean enabled;
        int refreshed;

        TestPage(Context c) {
            super(c);
        }

        public void setEnable() {
            enabled = true;
        }

        public void setDisable() {
            enabled = false;
        }

        public void refreshState() {
        }

        public void refreshPage() {
            refreshed++;
        }

        public boolean isForbidZone(float x, float y) {
            return false;
        }
    }

    /** Choosing a tab's content moves to its page, enables only that page and has it load its data. */
    @Test
    public void movesToThePageAndEnablesOnlyIt() {
        Context c = RuntimeEnvironment.getApplication();
        SlideView view = new SlideView(c, null);
        TestPage first = new TestPage(c);
        TestPage second = new TestPage(c);
        view.addView(first);
        view.addView(second);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);

        view.invalidatePageData(1, false);
        assertEquals(400, view.getScrollX());
        assertEquals(1, second.refreshed);
        assertEquals(true, second.enabled);
        assertEquals(false, first.enabled);
    }

    /** The search screen hides its play button while the keyboard takes the bottom of the screen. */
    @Test
    public void inputLayoutReportsTheKeyboard() {
        InputMethodLayout layout = new InputMethodLayout(RuntimeEnvironment.getApplication(), null);
        final int[] state = {0};
        layout.setOnkeyboarddStateListener(new InputMethodLayout.onKeyboardsChangeListener() {
            public void onKeyBoardStateChange(int s) {
                state[0] = s;
            }
        });
        layout.layout(0, 0, 400, 800);
        layout.layout(0, 0, 400, 400);
        assertEquals(InputMethodLayout.KEYBOARD_STATE_SHOW, state[0]);
        layout.layout(0, 0, 400, 800);
        assertEquals(InputMethodLayout.KEYBOARD_STATE_HIDE, state[0]);
    }

    /** The slide-in child of the "my music" list clips its drawing to the part already shown. */
    @Test
    public void trackListChildClipsToItsProgress() {
        Context c = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(c);
        Tracklistchild child = new Tracklistchild(c, null);
        parent.addView(child);
        parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 200, 100);
        child.setShowProgress(30);
        final Rect[] clip = {null};
        parent.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public boolean clipRect(Rect rect) {
                clip[0] = new Rect(rect);
                return super.clipRect(rect);
            }
        });
        assertEquals(new Rect(0, 30, 200, 100), clip[0]);
    }

    /** The volume bar, made in code or from the volume window's layout, measures and draws with its slider art. */
    @Test
    public void volumeBarDrawsWithoutLayoutAttributes() {
        Context c = RuntimeEnvironment.getApplication();
        View window = LayoutInflater.from(c).inflate(R.layout.volume_adjust_item, null);
        for (VolumeSeekBarView bar : new VolumeSeekBarView[] {
                new VolumeSeekBarView(c), (VolumeSeekBarView) window.findViewById(R.id.seekbar)}) {
            bar.setMax(14);
            bar.setLeftProgress(7);
            bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            bar.layout(0, 0, 300, bar.getMeasuredHeight());
            bar.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));
            assertEquals(24, bar.getMeasuredHeight());
        }
    }
}
