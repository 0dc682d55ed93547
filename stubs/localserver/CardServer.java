// Stand-in for the vendor music server's home page operation cards (/music/api/allCardsGet.do): the
// cards of stubs/localserver/cards.json (type, order, label) filled from the catalogue's song lists and
// top lists, so that the song list (gcf 1) and top list (gcf 2) requests of the card answer for its id.
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class CardServer {
    private static final int TYPE_SONG_LIST = 1;

    public static void register() {
        LocalServer.handleJson("/music/api/allCardsGet.do", CardServer::cards);
    }

    /** The cards whose type is at most st (the highest card type the client shows), in file order. */
    private static JSONObject cards(Map<String, String> query) throws Exception {
        JSONObject file = new JSONObject(LocalServer.dataText("cards.json"));
        int highest = Integer.parseInt(query.getOrDefault("st", "0"));
        Catalogue catalogue = Catalogue.get();
        JSONArray cards = new JSONArray();
        JSONArray all = file.getJSONArray("cards");
        for (int i = 0; i < all.length(); i++) {
            JSONObject card = all.getJSONObject(i);
            int type = card.getInt("type");
            boolean songList = type == TYPE_SONG_LIST;
            JSONObject list = catalogue.find(songList ? "songlists" : "toplists", card.getString("list"));
            if (type > highest || list == null) {
                continue;
            }
            cards.put(new JSONObject().put("dataBaseId", card.getLong("id")).put("cardType", type)
                    .put("cardId", list.optString("id")).put("title", list.optString("name"))
                    .put("label", card.optString("label")).put("briefDesc", list.optString("desc"))
                    .put("picUrl", Catalogue.imageUrl(songList ? "songlist" : "toplist", list.optString("id"), ""))
                    .put("isCouldPlayed", "1").put("position", card.getString("position"))
                    .put("songListDataFrom", songList ? 1 : 2));
        }
        return new JSONObject().put("timeStamp", file.getLong("timeStamp")).put("operationCardList", cards);
    }
}
