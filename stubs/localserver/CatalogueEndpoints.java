// Stand-in for the endpoints of the music SDK's server (song files, lyrics, pictures, share pages)
// and of the vendor's music server (top lists, song lists, search link), answered from the catalogue.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class CatalogueEndpoints {
    public static void register() {
        final Catalogue catalogue = Catalogue.get();
        // http://music-sdk.example/file/<song id>.mp3: the song's audio
        LocalServer.handle("/file/", new Handler() {
            @Override
            void answer(HttpExchange exchange, String id, Map<String, String> query) throws IOException {
                JSONObject song = catalogue.song(Long.parseLong(id));
                if (song == null) {
                    LocalServer.reply(exchange, 404, "text/plain", new byte[0]);
                } else {
                    LocalServer.reply(exchange, 200, "audio/wav", catalogue.audio(song));
                }
            }
        });
        // /lyric/<song id>: the song's lyrics
        LocalServer.handle("/lyric/", new Handler() {
            @Override
            void answer(HttpExchange exchange, String id, Map<String, String> query) throws IOException {
                JSONObject song = catalogue.song(Long.parseLong(id));
                if (song == null) {
                    LocalServer.reply(exchange, 404, "text/plain", new byte[0]);
                } else {
                    LocalServer.replyText(exchange, 200, "text/plain", catalogue.lyrics(song));
                }
            }
        });
        // /image/<kind>/<id>...: a picture in a colour of its own
        LocalServer.handle("/image/", new Handler() {
            @Override
            void answer(HttpExchange exchange, String id, Map<String, String> query) throws IOException {
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = image.createGraphics();
                g.setColor(new Color(exchange.getRequestURI().getPath().hashCode() | 0x404040));
                g.fillRect(0, 0, 64, 64);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                LocalServer.reply(exchange, 200, "image/png", out.toByteArray());
            }
        });
        // /share/<song id>: the song's share page
        LocalServer.handle("/share/", new Handler() {
            @Override
            void answer(HttpExchange exchange, String id, Map<String, String> query) throws IOException {
                JSONObject song = catalogue.song(Long.parseLong(id));
                if (song == null) {
                    LocalServer.reply(exchange, 404, "text/plain", new byte[0]);
                } else {
                    LocalServer.replyText(exchange, 200, "text/html", "<html><body><h1>" + song.optString("title")
                            + "</h1><audio src=\"" + Catalogue.fileUrl(song.optLong("id")) + "\"></audio></body></html>");
                }
            }
        });
        // /music/api/atmdlist.do?pn=&ps=: the top lists, their songs on this server (gcf 2)
        LocalServer.handle("/music/api/atmdlist.do", new Handler() {
            @Override
            void answer(HttpExchange exchange, String id, Map<String, String> query) throws Exception {
                JSONArray lists = new JSONArray();
                for (JSONObject list : Catalogue.page(catalogue.list("toplists"), number(query, "pn", 1),
                        number(query, "ps", 20))) {
                    lists.put(new JSONObject().put("i", list.optString("id")).put("n", list.optString("name"))
                            .put("dc", list.optString("name")).put("gcf", 2)
                            .put("purl", Catalogue.imageUrl("toplist", list.optString("id"), "")));
                }
                json(exchange, new JSONObject().put("s", lists));
            }
        });
        // /music/api/atmdlistmusic.do?list=&begin=&count=: page begin (from 1, as the callers pass the
        // page number) of a top list's songs
        LocalServer.handle("/music/api/atmdlistmusic.do", new Handler() {
            @Override
            void answer(HttpExchange exchange, String id, Map<String, String> query) throws Exception {
                JSONObject list = catalogue.find("toplists", query.get("list"));
                JSONArray songs = new JSONArray();
                if (list != null) {
                    for (JSONObject song : Catalogue.page(catalogue.songsOf(list), number(query, "begin", 1),
                            number(query, "count", 30))) {
                        songs.put(new JSONObject().put("i", song.getLong("id")).put("n", song.optString("title"))
                                .put("a", catalogue.artistOf(song).optString("name")));
                    }
                }
                json(exchange, new JSONObject().put("s", songs));
            }
        });
        // /music/api/atmdSongListGet.do?pn=&ps=: the song lists (their picture and large picture), their
        // songs from the music SDK (gcf 1)
        LocalServer.handle("/music/api/atmdSongListGet.do", new Handler() {
            @Override
            void answer(HttpExchange exchange, String id, Map<String, String> query) throws Exception {
                JSONArray lists = new JSONArray();
                for (JSONObject list : Catalogue.page(catalogue.list("songlists"), number(query, "pn", 1),
                        number(query, "ps", 10))) {
                    lists.put(new JSONObject().put("si", list.optString("id")).put("sn", list.optString("name"))
                            .put("it", list.optString("desc")).put("dc", list.optString("desc"))
                            .put("hot", list.optString("listens")).put("gcf", 1)
                            .put("purl", Catalogue.imageUrl("songlist", list.optString("id"), ""))
                            .put("plurl", Catalogue.imageUrl("songlist", list.optString("id"), "-large")));
                }
                json(exchange, new JSONObject().put("songlists", lists));
            }
        });
        // /music/api/songlistTagsGet?st=: the song list categories (the music SDK's, by code) and the
        // server's own "hot" category: the sub-categories whose song lists are listened to most; each
        // with its picture
        LocalServer.handle("/music/api/songlistTagsGet", new Handler() {
            @Override
            void answer(HttpExchange exchange, String id, Map<String, String> query) throws Exception {
                JSONArray categories = new JSONArray();
                final Map<String, Long> listens = new java.util.HashMap<String, Long>();
                List<JSONObject> subs = new java.util.ArrayList<JSONObject>();
                for (JSONObject category : catalogue.list("categories")) {
                    JSONArray children = new JSONArray();
                    JSONArray each = category.optJSONArray("subs");
                    for (int i = 0; each != null && i < each.length(); i++) {
                        JSONObject sub = each.getJSONObject(i);
                        subs.add(sub);
                        children.put(new JSONObject().put("ti", sub.optString("id")).put("tn", sub.optString("name")));
                    }
                    String code = category.optString("code");
                    categories.put(new JSONObject().put("ti", code).put("tn", code.substring(code.lastIndexOf('_') + 1))
                            .put("tp", Catalogue.imageUrl("category", code, "")).put("c", children));
                }
                for (JSONObject list : catalogue.list("songlists")) {
                    JSONArray ids = list.optJSONArray("subs");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        listens.merge(ids.optString(i), list.optLong("listens"), Long::sum);
                    }
                }
                subs.sort((a, b) -> Long.compare(listens.getOrDefault(b.optString("id"), 0L),
                        listens.getOrDefault(a.optString("id"), 0L)));
                JSONArray hot = new JSONArray();
                for (JSONObject sub : subs.subList(0, Math.min(10, subs.size()))) {
                    hot.put(new JSONObject().put("ti", sub.optString("id")).put("tn", sub.optString("name")));
                }
                JSONArray all = new JSONArray().put(new JSONObject().put("ti", "hot").put("tn", "Hot")
                        .put("tp", Catalogue.imageUrl("category", "hot", "")).put("c", hot));
                for (int i = 0; i < categories.length(); i++) {
                    all.put(categories.get(i));
                }
                json(exchange, new JSONObject().put("c", all));
            }
        });
        // /music/api/atmdSongListSongsGet.do?si=: a song list's songs
        LocalServer.handle("/music/api/atmdSongListSongsGet.do", new Handler() {
            @Override
            void answer(HttpExchange exchange, String id, Map<String, String> query) throws Exception {
                JSONObject list = catalogue.find("songlists", query.get("si"));
                JSONArray songs = new JSONArray();
                for (JSONObject song : list == null ? List.<JSONObject>of() : catalogue.songsOf(list)) {
                    songs.put(new JSONObject().put("si", song.optString("id")).put("sn", song.optString("title"))
                            .put("sgn", catalogue.artistOf(song).optString("name"))
                            .put("sp", Catalogue.imageUrl("album", catalogue.albumOf(song).optString("id"), "")));
                }
                json(exchange, new JSONObject().put("songs", songs));
            }
        });
        // /music/api/hotword.do?stc=&atc=: the stc most played song titles ("shw") and the atc
        // artists with the most plays ("ahw": name "an", picture "ap")
        LocalServer.handle("/music/api/hotword.do", new Handler() {
            @Override
            void answer(HttpExchange exchange, String id, Map<String, String> query) throws Exception {
                List<JSONObject> songs = catalogue.list("songs");
                songs.sort((a, b) -> Long.compare(b.optLong("plays"), a.optLong("plays")));
                final Map<String, Long> plays = new java.util.HashMap<String, Long>();
                JSONArray words = new JSONArray();
                for (JSONObject song : songs) {
                    if (words.length() < number(query, "stc", 10)) {
                        words.put(song.optString("title"));
                    }
                    plays.merge(catalogue.artistOf(song).optString("id"), song.optLong("plays"), Long::sum);
                }
                List<JSONObject> artists = catalogue.list("artists");
                artists.sort((a, b) -> Long.compare(plays.getOrDefault(b.optString("id"), 0L),
                        plays.getOrDefault(a.optString("id"), 0L)));
                JSONArray singers = new JSONArray();
                for (JSONObject artist : Catalogue.page(artists, 1, number(query, "atc", 10))) {
                    singers.put(new JSONObject().put("an", artist.optString("name"))
                            .put("ap", Catalogue.imageUrl("artist", artist.optString("id"), "")));
                }
                json(exchange, new JSONObject().put("shw", words).put("ahw", singers));
            }
        });
        // /music/api/artistAlbumDetailGet.do?xai=: an album's language, company, type, style, release
        // date and, as its introduction, its songs; an unknown album answers 404
        LocalServer.handle("/music/api/artistAlbumDetailGet.do", new Handler() {
            @Override
            void answer(HttpExchange exchange, String id, Map<String, String> query) throws Exception {
                JSONObject album = catalogue.find("albums", query.get("xai"));
                if (album == null) {
                    LocalServer.reply(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                StringBuilder songs = new StringBuilder();
                for (JSONObject song : catalogue.where("songs", "album", album.optString("id"))) {
                    songs.append(song.optString("title")).append('\n');
                }
                json(exchange, new JSONObject().put("l", album.optString("language")).put("rc", album.optString("company"))
                        .put("at", album.optString("type")).put("as", album.optString("style"))
                        .put("pt", album.optString("released")).put("ai", songs.toString()));
            }
        });
        // /music/api/artistPicListGet.do?xai=&pn=&ps=: page pn (from 1) of the singer's pictures ("photos" of
        // them), "pul" their URLs; an unknown singer has none
        LocalServer.handle("/music/api/artistPicListGet.do", new Handler() {
            @Override
            void answer(HttpExchange exchange, String id, Map<String, String> query) throws Exception {
                JSONObject artist = catalogue.find("artists", query.get("xai"));
                List<String> all = new java.util.ArrayList<String>();
                for (int i = 1; artist != null && i <= artist.optInt("photos"); i++) {
                    all.add(Catalogue.imageUrl("artist", artist.optString("id") + "_" + i, ""));
                }
                json(exchange, new JSONObject().put("pul", new JSONArray(Catalogue.page(all, number(query, "pn", 1),
                        number(query, "ps", 12)))));
            }
        });
        // /music/api/searchGet.do?t=: the web search link for a keyword
        LocalServer.handle("/music/api/searchGet.do", new Handler() {
            @Override
            void answer(HttpExchange exchange, String id, Map<String, String> query) throws Exception {
                String link = Catalogue.SDK_HOST + "/search?t=" + java.net.URLEncoder.encode(query.get("t"), "UTF-8");
                json(exchange, new JSONObject().put("l", new JSONArray().put(new JSONObject().put("su", link))));
            }
        });
    }

    private static int number(Map<String, String> query, String key, int fallback) {
        try {
            return Integer.parseInt(query.get(key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static void json(HttpExchange exchange, JSONObject json) throws IOException {
        LocalServer.replyText(exchange, 200, "application/json", json.toString());
    }

    /** Answers with the last path segment (without extension) as id; a failure answers 500. */
    private abstract static class Handler implements HttpHandler {
        abstract void answer(HttpExchange exchange, String id, Map<String, String> query) throws Exception;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            String id = path.substring(path.lastIndexOf('/') + 1).replaceAll("[.-].*", "");
            try {
                answer(exchange, id, LocalServer.query(exchange));
            } catch (Exception e) {
                LocalServer.replyText(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        }
    }
}
