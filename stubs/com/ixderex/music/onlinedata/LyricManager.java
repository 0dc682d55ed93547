// Stand-in for the music SDK's lyric service: fetches a song's .lrc from the SDK's server.
package com.ixderex.music.onlinedata;

import localserver.Catalogue;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

public class LyricManager {
    /**
     * Downloads the lyrics of song songId (0: the first song titled songName, of artistName when
     * given) into folder; returns the file's path, or null when there is no such song or the
     * download fails.
     */
    public String getLyricFileSync(int songId, String songName, String artistName, String folder) {
        Catalogue catalogue = Catalogue.get();
        JSONObject song = songId != 0 ? catalogue.song(songId) : null;
        if (songId == 0) {
            List<JSONObject> found = catalogue.where("songs", "title", songName);
            for (JSONObject each : found) {
                if (song == null && (artistName == null || artistName.isEmpty()
                        || artistName.equals(catalogue.artistOf(each).optString("name")))) {
                    song = each;
                }
            }
        }
        if (song == null) {
            return null;
        }
        File file = new File(folder, song.optString("id") + ".lrc");
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(AddressConfig.getInstance().QUERY_LYRICS + song.optString("id")).openStream();
                OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        } catch (Exception e) {
            return null;
        }
        return file.getPath();
    }
}
