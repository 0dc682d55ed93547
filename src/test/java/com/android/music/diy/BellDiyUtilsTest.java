package com.android.music.diy;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BellDiyUtilsTest {
    @Test
    public void cutSavesTheChosenStretchOnly() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3");
        Files.write(song.toPath(), new byte[100000]);
        String cut = BellDiyUtils.diyMusic(song.getPath(), "cut", 10000, 2000, 5000);
        assertEquals(30000, new File(cut).length());
    }
}
