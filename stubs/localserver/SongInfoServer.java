// Stand-in for the vendor music server's song information endpoints: a singer's picture and a
// song's lyrics, looked up in the catalogue by singer name and song title.
package localserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class SongInfoServer {
    public static void register() {
        LocalServer.handleJson("/music/api/songAritistPicGet.do", SongInfoServer::singerPicture);
        LocalServer.handleJson("/music/api/songLiricGet.do", SongInfoServer::lyric);
    }

    /** res=<width>*<height>&an=<singer>: "rc" 200 and "apu" the picture's URL; an unknown singer gives rc 404. */
    private static JSONObject singerPicture(Map<String, String> query) throws JSONException {
        JSONObject artist = artist(query.get("an"));
        if (artist == null) {
            return new JSONObject().put("rc", 404).put("apu", "");
        }
        return new JSONObject().put("rc", 200).put("apu", Catalogue.imageUrl("artist", artist.optString("id"),
                "_" + query.getOrDefault("res", "").replace('*', 'x')));
    }

    /** sn=<song>&an=<singer>: "liric" the song's lrc text; empty when no song of that singer has the title. */
    private static JSONObject lyric(Map<String, String> query) throws JSONException {
        Catalogue catalogue = Catalogue.get();
        JSONObject artist = artist(query.get("an"));
        String text = "";
        for (JSONObject song : catalogue.list("songs")) {
            if (artist != null && song.optString("title").equalsIgnoreCase(query.getOrDefault("sn", "").trim())
                    && catalogue.artistOf(song).optString("id").equals(artist.optString("id"))) {
                text = catalogue.lyrics(song);
                break;
            }
        }
        return new JSONObject().put("liric", text);
    }

    private static JSONObject artist(String name) {
        for (JSONObject artist : Catalogue.get().list("artists")) {
            if (name != null && artist.optString("name").equalsIgnoreCase(name.trim())) {
                return artist;
            }
        }
        return null;
    }
}
