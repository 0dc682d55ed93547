package com.android.music.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void splitsPaths() {
        assertEquals("song", FileUtil.getFileNameNoPostfix("/sdcard/Music/song.mp3"));
        assertEquals("/sdcard/Music", FileUtil.getDirectory("/sdcard/Music/song.lrc"));
        assertTrue(FileUtil.isFileMp3("/a/B.MP3"));
        assertFalse(FileUtil.isFileMp3("/a/b.flac"));
    }

    /** Sizes and play counts shown to the user. */
    @Test
    public void formatsSizesAndCounts() {
        assertEquals("1.50KB", FileUtil.formetFileSize(1536));
        assertEquals("512B", FileUtil.formetFileSize(512));
        assertEquals("3.50M", FileUtil.byteToDisplaySize(3670016));
        assertEquals("9999", FileUtil.transferUnit(9999));
        assertEquals("1.2万", FileUtil.transferUnit(12345));
    }

    /** A copy keeps an existing target unless asked to overwrite it. */
    @Test
    public void copyOverwritesOnlyWhenAsked() throws Exception {
        File from = write("from", "new");
        File to = write("to", "old");
        assertFalse(FileUtil.copyFile(from.getPath(), to.getPath(), false));
        assertEquals(3, to.length());
        assertTrue(FileUtil.copyFile(from.getPath(), to.getPath(), true));
        assertTrue(FileUtil.writeStringToFile("abcdef", to.getPath()));
        assertEquals(6, to.length());
    }

    /** Clearing the cache empties its folders; the size counts every file below. */
    @Test
    public void sizesAndDeletesFolders() throws Exception {
        File dir = tmp.newFolder("cache");
        new File(dir, "sub").mkdir();
        write("cache/a", "12345");
        write("cache/sub/b", "123");
        assertEquals(8, FileUtil.getFileSizes(dir));
        FileUtil.deleteFolderFile(dir.getPath(), false);
        assertTrue(dir.exists());
        assertEquals(0, dir.list().length);
        FileUtil.delDirectory(dir.getPath());
        assertFalse(dir.exists());
    }

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }
}
