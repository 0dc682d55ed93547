// Stand-in for the vendor's music cover and ad endpoints: the covers are the catalogue's newest
// songs (its first top list), each with a picture of the asked size; the ad server has no ad.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class MusicCoverServer {
    public static void register() {
        LocalServer.handle("/music/api/musicCoverGet.do", MusicCoverServer::covers);
        // No ad to show: an empty answer, which the app's AdHelp takes as no ad.
        LocalServer.handle("/music/api/adGet.do", exchange -> LocalServer.reply(exchange, 204,
                "application/json", new byte[0]));
    }

    /** ps=<width>*<height>: the covers in the fields of the app's MusicCoverItem; shown at any time. */
    private static void covers(HttpExchange exchange) throws IOException {
        try {
            LocalServer.replyText(exchange, 200, "application/json", covers(
                    LocalServer.query(exchange).getOrDefault("ps", "96*96")).toString());
        } catch (JSONException e) {
            LocalServer.replyText(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static JSONObject covers(String size) throws JSONException {
        Catalogue catalogue = Catalogue.get();
        JSONObject newest = catalogue.list("toplists").get(0);
        JSONArray items = new JSONArray();
        for (JSONObject song : catalogue.songsOf(newest)) {
            long id = song.getLong("id");
            String artist = catalogue.artistOf(song).optString("name");
            items.put(new JSONObject().put("mSongId", id).put("mMusicCoverTitle", newest.optString("name"))
                    .put("mTitle", song.optString("title")).put("mArtist", artist).put("mRepeatMode", 0)
                    .put("mMusicCoverPicPath", Catalogue.imageUrl("cover", String.valueOf(id), "_" + size.replace('*', 'x')))
                    .put("mMusicCoverContent", catalogue.albumOf(song).optString("title"))
                    .put("mStartDay", "").put("mEndDay", "").put("mUrl", "").put("mLinkType", 9)
                    .put("mReportShowUrl", "").put("mSubTitle", artist).put("mTargetID", id)
                    .put("mTargetName", song.optString("title")).put("mReportClickUrl", ""));
        }
        return new JSONObject().put("version", String.valueOf(items.toString().hashCode())).put("items", items);
    }
}
