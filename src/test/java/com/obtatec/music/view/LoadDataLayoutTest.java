package com.obtatec.music.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadDataLayoutTest {

    /** Loaded data hides the layout; an empty result shows its text and a tap asks for a reload. */
    @Test
    public void showsTheStatusAndReloadsOnlyAfterAFailure() {
        LoadDataLayout layout = new LoadDataLayout(RuntimeEnvironment.getApplication(), null);
        final int[] reloads = {0};
        layout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                reloads[0] = status;
            }
        });
        layout.setEmptyText("nothing");

        layout.performClick();
        assertEquals(0, reloads[0]);

        layout.setStatus(LoadDataLayout.STATUS_EMPTY);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals("nothing", ((TextView) layout.getChildAt(1)).getText().toString());
        layout.performClick();
        assertEquals(LoadDataLayout.STATUS_EMPTY, reloads[0]);

        layout.setStatus(LoadDataLayout.STATUS_SUCCESS);
        assertEquals(View.GONE, layout.getVisibility());
    }
}
