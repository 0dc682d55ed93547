package com.android.music.musiccover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.music.utils.FilePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

    /** A cover whose title holds a comma is still there when the cover list file is read back. */
    @Test
    public void coverWithACommaInItsTitleIsReadBack() {
        Context app = RuntimeEnvironment.getApplication();
        new File(FilePathUtils.COVER_PATH).getParentFile().mkdirs();
        MusicCoverItem cover = new MusicCoverItem();
        cover.mSongId = 7;
        cover.mTitle = "Hello, World";
        MusicCoverInfoSingleton covers = MusicCoverInfoSingleton.getSingleInstance();
        covers.saveSortedMusicCoverListToFile(FilePathUtils.COVER_PATH, Collections.singletonList(cover));
        List<MusicCoverItem> saved = new ArrayList<MusicCoverItem>(covers.getSortedMusicCoverListFromFile(app));
        covers.saveSortedMusicCoverListToFile(FilePathUtils.COVER_PATH, null);
        covers.getSortedMusicCoverListFromFile(app);
        assertEquals(1, saved.size());
        assertEquals(7, saved.get(0).mSongId);
    }
}
