package com.android.music.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopupBgTest {

    /** Back on the silent-mode dialog lowers the flag and closes the empty screen behind it. */
    @Test
    public void backOnTheDialogClosesTheScreen() {
        MusicPlayerUtil.setSilentPopupShow(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupBg.class)
                .putExtra("ringermode", "silent");
        PopupBg activity = Robolectric.buildActivity(PopupBg.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(MusicPlayerUtil.mSilentPopupShow);
        assertTrue(activity.isFinishing());
    }
}
