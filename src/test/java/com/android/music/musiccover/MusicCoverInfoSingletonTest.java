package com.android.music.musiccover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.music.utils.FilePathUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicCoverInfoSingletonTest {

    /** The server's covers are saved to the cover list file with their pictures; the first fitting one is picked. */
    @Test
    public void coversAreFetchedSavedAndPicked() throws Exception {
        localserver.LocalServer.start();
        Context app = RuntimeEnvironment.getApplication();
        new File(FilePathUtils.COVER_PATH).getParentFile().mkdirs();
        MusicCoverInfoSingleton covers = MusicCoverInfoSingleton.getSingleInstance();
        covers.getCoverInfoListAndProperPic(app);

        MusicCoverItem first = covers.getProperItem(app);
        assertEquals(1020, first.mSongId);
        assertEquals("First Light", first.mTitle);
        assertTrue(first.mMusicCoverPicPath.contains("_64x64"));
        assertTrue(covers.hasProperMusicCoverPic(app));
    }
}
