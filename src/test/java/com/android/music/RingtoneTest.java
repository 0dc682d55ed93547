package com.android.music;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.RingtoneManager;
import android.net.Uri;

import com.android.music.diy.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RingtoneTest {
    /** A song's "set as ringtone", picked as the list screens pick it, becomes the call ringtone. */
    @Test
    public void songBecomesTheCallRingtone() {
        Application app = RuntimeEnvironment.getApplication();
        int type = SettingUtils.getRingType(app, app.getString(R.string.dialog_radiobtn_phone_call));
        MusicUtils.setRingtone(app, "/m/a.mp3", type);
        assertEquals(Uri.fromFile(new File("/m/a.mp3")),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
