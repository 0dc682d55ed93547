// Stand-in for the vendor music server's home endpoints: the operation links (text chain, banners,
// push links) of home.json beside it, their targets named from the catalogue, and the search card's hot words.
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class HomeServer {
    public static void register() {
        // /music/api/textLinksGet.do?t=<position: 0 home text chain, 2 banner>&ispush=<0|1>&mt=&v=&st=
        LocalServer.handleJson("/music/api/textLinksGet.do", HomeServer::links);
        // /music/api/curhotword.do?v=&tc=<count>: the tc most played song titles ("chw")
        LocalServer.handleJson("/music/api/curhotword.do", HomeServer::hotWords);
    }

    private static JSONObject links(Map<String, String> query) throws Exception {
        JSONObject data = new JSONObject(LocalServer.dataText("home.json"));
        Catalogue catalogue = Catalogue.get();
        JSONArray links = data.getJSONArray("links");
        JSONArray datas = new JSONArray();
        for (int i = 0; i < links.length(); i++) {
            JSONObject link = links.getJSONObject(i);
            if (!link.getString("t").equals(query.get("t"))
                    || !link.getString("push").equals(query.getOrDefault("ispush", "0"))) {
                continue;
            }
            String type = link.getString("lt");
            String id = link.getString("ti");
            String name;
            String kind;
            if ("1".equals(type)) {
                name = catalogue.find("songlists", id).getString("name");
                kind = "songlist";
            } else if ("2".equals(type)) {
                name = catalogue.find("toplists", id).getString("name");
                kind = "toplist";
            } else if ("9".equals(type)) {
                name = catalogue.find("songs", id).getString("title");
                kind = "song";
            } else {
                // a search (8): the artist's name is the search word
                name = catalogue.find("artists", id).getString("name");
                kind = "artist";
            }
            JSONObject item = new JSONObject(link.toString());
            item.remove("t");
            item.remove("push");
            item.put("id", String.valueOf(i + 1)).put("tn", name)
                    .put("ius", Catalogue.imageUrl(kind, id, "_s")).put("iub", Catalogue.imageUrl(kind, id, ""));
            datas.put(item);
        }
        return new JSONObject().put("datas", datas);
    }

    private static JSONObject hotWords(Map<String, String> query) throws Exception {
        List<JSONObject> songs = Catalogue.get().list("songs");
        songs.sort((a, b) -> Long.compare(b.optLong("plays"), a.optLong("plays")));
        int count = Integer.parseInt(query.getOrDefault("tc", "10"));
        JSONArray words = new JSONArray();
        for (int i = 0; i < songs.size() && i < count; i++) {
            words.put(songs.get(i).optString("title"));
        }
        return new JSONObject().put("chw", words);
    }
}
