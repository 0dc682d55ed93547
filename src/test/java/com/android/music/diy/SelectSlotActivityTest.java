package com.android.music.diy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.android.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectSlotActivityTest {
    @Test
    public void songIsSetAsPhoneRingtone() {
        Uri song = Uri.parse("content://media/external/audio/media/7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSlotActivity.class)
                .putExtra("type", 0).putExtra("uri", song);
        SelectSlotActivity activity = Robolectric.buildActivity(SelectSlotActivity.class, intent).setup().get();
        activity.findViewById(R.id.layout_slot1).performClick();
        assertEquals(song, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }
}
