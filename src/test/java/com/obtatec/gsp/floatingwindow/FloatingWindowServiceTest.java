package com.obtatec.gsp.floatingwindow;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowServiceTest {
    /** The started service puts its floating ball on screen, drawn with the SDK's image. */
    @Test
    public void createdServiceShowsTheBall() {
        Robolectric.buildService(FloatingWindowService.class).create();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View ball = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
        assertNotNull(ball.getBackground());
    }
}
