package com.android.music.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.music.utils.FileUtil;
import com.android.music.utils.LrcLine;
import com.android.music.utils.LrcUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LrcLoaderTest {
    private final BlockingQueue<SongLyric> mLoaded = new ArrayBlockingQueue<SongLyric>(1);

    private SongLyric load(String song, String text) throws Exception {
        String path = LrcUtil.getLrcFilePath("Ann", song);
        new File(path).getParentFile().mkdirs();
        FileUtil.writeStringToFile(text, path);
        LrcLoader.getInstance(RuntimeEnvironment.getApplication()).loadLrc(1, false, "Ann", song,
                new LrcLoader.LrcTaskCallback() {
                    public void doWhenLrcLoaded(SongLyric lyric) {
                        mLoaded.add(lyric);
                    }
                });
        return mLoaded.poll(5, TimeUnit.SECONDS);
    }

    /**
     * A song's lrc file becomes its timed lines: tags and fractions dropped, a line under two times
     * twice, sorted by time, the saved offset read; a file without times keeps its lines untimed.
     */
    @Test
    public void lrcFileBecomesTimedLines() throws Exception {
        SongLyric lyric = load("Ant", "[ti:Ant]\r\n[00:12.50][01:30.00]la<120>la\r\n"
                + "[00:05.99]first\r\n\r\ngnmusic_increment=1.5");
        List<LrcLine> lines = lyric.getLrcLines();
        assertTrue(lyric.isHasTime());
        assertFalse(lyric.isLrcLoadedFail());
        assertEquals(1.5f, lyric.getIncrement(), 0f);
        assertEquals(3, lines.size());
        assertEquals("first", lines.get(0).getLrcStr());
        assertEquals(5, lines.get(0).getPos());
        assertEquals("lala", lines.get(1).getLrcStr());
        assertEquals(12, lines.get(1).getPos());
        assertEquals(90, lines.get(2).getPos());
        assertEquals(1, LrcUtil.getCurIndex(20, lines));
        assertEquals(2, LrcUtil.getCurIndex(95, lines));

        SongLyric plain = load("Bee", "one\ntwo");
        assertFalse(plain.isHasTime());
        assertEquals(2, plain.getLrcLines().size());
        assertEquals("two", plain.getLrcLines().get(1).getLrcStr());
        assertEquals(-1, plain.getLrcLines().get(1).getPos());
    }

    /**
     * A song without a lyric file that the music SDK does not find (it matches tags exactly) gets
     * its lyric from the vendor's server, saved under the song's lyric path.
     */
    @Test
    public void lyricComesFromTheVendorServer() throws Exception {
        LrcLoader.getInstance(RuntimeEnvironment.getApplication()).loadLrc(1, false, "aria blue", "paper boats",
                new LrcLoader.LrcTaskCallback() {
                    public void doWhenLrcLoaded(SongLyric lyric) {
                        mLoaded.add(lyric);
                    }
                });
        SongLyric lyric = mLoaded.poll(20, TimeUnit.SECONDS);
        assertFalse(lyric.isLrcLoadedFail());
        assertEquals("Paper Boats, sing it again", lyric.getLrcLines().get(1).getLrcStr());
        assertTrue(LrcUtil.isExistLrcFile("aria blue", "paper boats"));
    }
}
