package com.android.music.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BellDiyEditActivityTest {
    /** Opens the editor as a song's "DIY ringtone" opens it, on a 30 s song. */
    private static BellDiyEditActivity openEditor() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/aurora.mp3"), new MediaInfo(30000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BellDiyEditActivity.class)
                .putExtra("id", 7L).putExtra("name", "Aurora").putExtra("path", "/sdcard/Music/aurora.mp3")
                .putExtra("size", 480000L).putExtra("duration", "30000");
        BellDiyEditActivity activity = Robolectric.buildActivity(BellDiyEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The editor opened as a song's "DIY ringtone" opens it: the part from a quarter on to the end is saved. */
    @Test
    public void chosenPartGoesToSave() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        BellDiyEditActivity activity = openEditor();
        ((SeekBar) activity.findViewById(R.id.startpos)).setProgress(250);
        TextView save = (TextView) activity.findViewById(R.id.save);
        assertEquals(activity.getString(R.string.save), save.getText().toString());
        save.performClick();

        Intent saved = shadowOf(activity).getNextStartedActivity();
        assertEquals(BellDiySaveActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals(7500, saved.getIntExtra("start_time", -1));
        assertEquals(30000, saved.getIntExtra("end_time", -1));
    }

    /** After a call briefly takes the audio focus during the preview, pressing play plays it again. */
    @Test
    public void previewPlaysAgainAfterBriefFocusLoss() {
        BellDiyEditActivity activity = openEditor();
        activity.findViewById(R.id.pp_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
        // As on a device, a call in the wrong player state throws.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        activity.findViewById(R.id.pp_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
    }
}
