package com.android.music.diy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BellDiyEditActivityTest {
    /** The editor opened as a song's "DIY ringtone" opens it: the part from a quarter on to the end is saved. */
    @Test
    public void chosenPartGoesToSave() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/aurora.mp3"), new MediaInfo(30000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BellDiyEditActivity.class)
                .putExtra("id", 7L).putExtra("name", "Aurora").putExtra("path", "/sdcard/Music/aurora.mp3")
                .putExtra("size", 480000L).putExtra("duration", "30000");
        BellDiyEditActivity activity = Robolectric.buildActivity(BellDiyEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) activity.findViewById(R.id.startpos)).setProgress(250);
        TextView save = (TextView) activity.findViewById(R.id.save);
        assertEquals(activity.getString(R.string.save), save.getText().toString());
        save.performClick();

        Intent saved = shadowOf(activity).getNextStartedActivity();
        assertEquals(BellDiySaveActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals(7500, saved.getIntExtra("start_time", -1));
        assertEquals(30000, saved.getIntExtra("end_time", -1));
    }
}
