// Stand-in data of the online music servers: reads the small catalogue.json beside it and answers
// lookups, keyword searches and pages from it; makes each song's audio (a tone of its own pitch).
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Catalogue {
    /** Host of the music SDK's own server; its URLs are answered by CatalogueEndpoints. */
    public static final String SDK_HOST = "http://music-sdk.example";
    public static final int SAMPLE_RATE = 8000;
    private static Catalogue sInstance;
    private final JSONObject mData;

    private Catalogue(JSONObject data) {
        mData = data;
    }

    public static synchronized Catalogue get() {
        if (sInstance == null) {
            try {
                String text = LocalServer.dataText("catalogue.json");
                sInstance = new Catalogue(new JSONObject(text));
            } catch (Exception e) {
                throw new IllegalStateException("catalogue.json unreadable", e);
            }
        }
        return sInstance;
    }

    public List<JSONObject> list(String name) {
        JSONArray array = mData.optJSONArray(name);
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.optJSONObject(i));
        }
        return result;
    }

    /** The entry of the named list whose "id" has the given text, or null. */
    public JSONObject find(String name, String id) {
        for (JSONObject each : list(name)) {
            if (each.optString("id").equals(id)) {
                return each;
            }
        }
        return null;
    }

    public JSONObject song(long id) {
        return find("songs", String.valueOf(id));
    }

    public JSONObject albumOf(JSONObject song) {
        return find("albums", song.optString("album"));
    }

    public JSONObject artistOf(JSONObject songOrAlbum) {
        JSONObject album = songOrAlbum.has("artist") ? songOrAlbum : albumOf(songOrAlbum);
        return find("artists", album.optString("artist"));
    }

    /** The songs of a list's "songs" ids, in that order. */
    public List<JSONObject> songsOf(JSONObject owner) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        JSONArray ids = owner.optJSONArray("songs");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject song = song(ids.optLong(i));
            if (song != null) {
                result.add(song);
            }
        }
        return result;
    }

    /** Entries of the named list whose "key" field equals value. */
    public List<JSONObject> where(String name, String key, String value) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject each : list(name)) {
            if (each.optString(key).equals(value)) {
                result.add(each);
            }
        }
        return result;
    }

    /** Songs whose title, artist or album holds the keyword, ignoring case. */
    public List<JSONObject> searchSongs(String keyword) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject song : list("songs")) {
            if (holds(keyword, song.optString("title"), artistOf(song).optString("name"),
                    albumOf(song).optString("title"))) {
                result.add(song);
            }
        }
        return result;
    }

    public List<JSONObject> searchAlbums(String keyword) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject album : list("albums")) {
            if (holds(keyword, album.optString("title"), artistOf(album).optString("name"))) {
                result.add(album);
            }
        }
        return result;
    }

    public List<JSONObject> search(String name, String keyword, String... keys) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject each : list(name)) {
            for (String key : keys) {
                if (holds(keyword, each.optString(key))) {
                    result.add(each);
                    break;
                }
            }
        }
        return result;
    }

    private static boolean holds(String keyword, String... texts) {
        String lower = keyword.toLowerCase(Locale.ROOT).trim();
        for (String text : texts) {
            if (text != null && text.toLowerCase(Locale.ROOT).contains(lower)) {
                return true;
            }
        }
        return false;
    }

    /** Page pageNo (from 1) of pageSize entries; empty past the end. */
    public static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        return from >= to ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, to));
    }

    public static String fileUrl(long songId) {
        return SDK_HOST + "/file/" + songId + ".mp3";
    }

    public static String imageUrl(String kind, String id, String size) {
        return SDK_HOST + "/image/" + kind + "/" + id + size + ".jpg";
    }

    public String lyrics(JSONObject song) {
        StringBuilder text = new StringBuilder();
        text.append("[ti:").append(song.optString("title")).append("]\n");
        text.append("[ar:").append(artistOf(song).optString("name")).append("]\n");
        JSONArray lines = song.optJSONArray("lyrics");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            text.append(lines.optString(i)).append('\n');
        }
        return text.toString();
    }

    /** Two seconds of the song's tone: a 16-bit mono PCM WAVE file. */
    public byte[] audio(JSONObject song) {
        int samples = SAMPLE_RATE * 2;
        double tone = song.optDouble("tone");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 36 + samples * 2, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, SAMPLE_RATE, 4);
        writeInt(out, SAMPLE_RATE * 2, 4);
        writeInt(out, 2, 2);
        writeInt(out, 16, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) {
            writeInt(out, (int) (12000 * Math.sin(2 * Math.PI * tone * i / SAMPLE_RATE)), 2);
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    /** The song whose tone is nearest the main frequency of 16-bit little-endian mono PCM, or null. */
    public JSONObject matchPcm(byte[] pcm, int length, int sampleRate) {
        int crossings = 0;
        int count = length / 2;
        short last = 0;
        for (int i = 0; i < count; i++) {
            short sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            if (i > 0 && (last < 0) != (sample < 0)) {
                crossings++;
            }
            last = sample;
        }
        if (count == 0 || crossings == 0) {
            return null;
        }
        double frequency = crossings / 2.0 * sampleRate / count;
        JSONObject best = null;
        for (JSONObject song : list("songs")) {
            double distance = Math.abs(song.optDouble("tone") - frequency);
            if (distance < 6 && (best == null || distance < Math.abs(best.optDouble("tone") - frequency))) {
                best = song;
            }
        }
        return best;
    }
}
