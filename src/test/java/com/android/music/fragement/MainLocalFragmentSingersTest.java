package com.android.music.fragement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.music.R;
import com.android.music.activity.MainLocalActivity;
import com.android.music.bean.CollectSinger;
import com.android.music.utils.CollectUtil;
import com.android.music.utils.MusicPreference;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The "Mine" screen's collected singers. */
@RunWith(RobolectricTestRunner.class)
public class MainLocalFragmentSingersTest {

    /** Deleting one collected singer keeps the others as they were collected, online ones still online. */
    @Test
    public void deletingASingerKeepsTheOthersOnline() {
        MusicPreference.setSingersList(RuntimeEnvironment.getApplication(), "11:Alpha#true;12:Beta#true");
        Activity activity = Robolectric.buildActivity(MainLocalActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.local_list);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
            View v = list.getAdapter().getView(i, null, list);
            ArrayList<View> found = new ArrayList<View>();
            v.findViewsWithText(found, "Alpha", View.FIND_VIEWS_WITH_TEXT);
            if (v.findViewById(R.id.ll_delete1) != null && !found.isEmpty()) {
                row = v;
            }
        }
        long t = SystemClock.uptimeMillis();
        row.findViewById(R.id.ll_delete1).dispatchTouchEvent(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<CollectSinger> singers = CollectUtil.getSingersList();
        assertEquals(1, singers.size());
        assertEquals("Beta", singers.get(0).getSingerName());
        assertTrue(singers.get(0).isFromUlti());
    }
}
