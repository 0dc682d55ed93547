package com.android.music.lrc.qq;

import android.content.Context;

import com.android.music.lrc.LrcUtil;
import com.android.music.lrc.Lyric;
import com.android.music.lrc.LyricItem;
import com.android.music.lrc.LyricLoader;
import com.android.music.lrc.Music;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads ".lrc" lyrics: a file beside the song, or for a song the lyric the app keeps in its lyric
 * folder (where downloaded lyrics are saved under "artist_title.lrc").
 */
public class QQLyricHelper implements LyricLoader {
    private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    public QQLyricHelper(Context context) {
    }

    public Lyric loadLocalLyric(String path) throws IOException {
        List<LyricItem> items = new ArrayList<LyricItem>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path),
                "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = TAG.matcher(line);
                int end = 0;
                List<Integer> times = new ArrayList<Integer>();
                while (m.find() && m.start() == end) {
                    String frac = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
                    times.add((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2)))
                            * 1000 + Integer.parseInt(frac));
                    end = m.end();
                }
                String text = line.substring(end).trim();
                for (int t : times) {
                    items.add(new LyricItem(t, text));
                }
            }
        } finally {
            reader.close();
        }
        if (items.isEmpty()) {
            return null;
        }
        Collections.sort(items, new Comparator<LyricItem>() {
            public int compare(LyricItem a, LyricItem b) {
                return a.getTimestamp() - b.getTimestamp();
            }
        });
        return new Lyric(items);
    }

    public Lyric loadLyric(Music music) {
        String path = LrcUtil.getLrcFilePath(music.artist, music.track);
        if (!new File(path).isFile()) {
            return null;
        }
        try {
            return loadLocalLyric(path);
        } catch (IOException e) {
            return null;
        }
    }
}
