// Stand-in for the music server's recommendation endpoints (/music/acc/): users' recommendations of
// catalogue songs and song lists, kept in memory from recommend.json beside it; posting, praising,
// listening and deleting change them. The user is the id of the request's MAC Authorization.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecommendServer {
    private static final Pattern MAC_ID = Pattern.compile("id=\"([^\"]*)\"");
    private static final long HOUR = 3600000L;
    private static final List<Rec> sRecs = new ArrayList<Rec>();
    private static final Map<String, JSONObject> sUsers = new LinkedHashMap<String, JSONObject>();

    /** A recommendation: type 1 a song, 2 a song list. */
    private static class Rec {
        int id;
        String user;
        int type;
        long target;
        String text;
        long created;
        long listens;
        String source;
        Set<String> praised = new LinkedHashSet<String>();
    }

    public static void register() throws Exception {
        JSONObject data = new JSONObject(LocalServer.dataText("recommend.json"));
        for (JSONObject user : list(data.getJSONArray("users"))) {
            sUsers.put(user.getString("id"), user);
        }
        long now = System.currentTimeMillis();
        for (JSONObject each : list(data.getJSONArray("recommends"))) {
            Rec rec = add(each.getString("user"), each.getInt("type"), each.getLong("target"), each.getString("text"),
                    now - each.getLong("hours") * HOUR, null);
            rec.listens = each.getLong("listens");
            JSONArray praised = each.getJSONArray("praised");
            for (int i = 0; i < praised.length(); i++) {
                rec.praised.add(praised.getString(i));
            }
        }
        // ?si=<last id>&r=<count>&i=<user>&t=<0 newest, 1 praised most, 2 listened most>&ix=<last rank>&p=<period>
        LocalServer.handle("/music/acc/getRecomment", handler((q, user) -> page(q, user, rec -> true)));
        LocalServer.handle("/music/acc/getUserRecomment", handler((q, user) -> page(q, user,
                rec -> rec.user.equals(q.get("i")))));
        LocalServer.handle("/music/acc/praisedRecGet.do", handler((q, user) -> page(q, user,
                rec -> rec.praised.contains(q.get("i")))));
        // ?r=<id>&o=<1 praise, -1 take it back>
        LocalServer.handle("/music/acc/praiseRecomment", handler((q, user) -> {
            Rec rec = find(q.get("r"));
            if (user == null || rec == null) {
                return code(user == null ? 401 : 404);
            }
            if ("1".equals(q.get("o"))) {
                rec.praised.add(user);
            } else {
                rec.praised.remove(user);
            }
            return code(200);
        }));
        LocalServer.handle("/music/acc/listenRecomment", handler((q, user) -> {
            Rec rec = find(q.get("r"));
            if (rec != null) {
                rec.listens++;
            }
            return code(rec == null ? 404 : 200);
        }));
        // Only the writer may delete a recommendation.
        LocalServer.handle("/music/acc/delRecomment.do", handler((q, user) -> {
            Rec rec = find(q.get("r"));
            if (rec == null || !rec.user.equals(user)) {
                return code(rec == null ? 404 : 403);
            }
            sRecs.remove(rec);
            return code(200);
        }));
        // ?r=<id>&pn=<page from 1>&ps=<size>: the users who praised it
        LocalServer.handle("/music/acc/getUsersByRecomment", handler((q, user) -> {
            Rec rec = find(q.get("r"));
            List<String> all = rec == null ? new ArrayList<String>() : new ArrayList<String>(rec.praised);
            JSONArray users = new JSONArray();
            for (String id : Catalogue.page(all, number(q, "pn", 1), number(q, "ps", 20))) {
                JSONObject each = user(id);
                users.put(new JSONObject().put("i", id).put("n", each.optString("name", id)).put("p", picture(id))
                        .put("b", each.optString("birthday")).put("u", each.optString("area"))
                        .put("x", each.optInt("sex")).put("s", 1).put("iv", each.optString("iv", "0")));
            }
            return new JSONObject().put("total", all.size()).put("data", users);
        }));
        // ?t=<1 praises, 2 listens>&p=<period>&r=<count>&ix=<last rank>: the recommenders' ranking
        LocalServer.handle("/music/acc/talentGet.do", handler((q, user) -> {
            Map<String, long[]> counts = new LinkedHashMap<String, long[]>();
            for (Rec rec : inPeriod(q)) {
                long[] count = counts.computeIfAbsent(rec.user, k -> new long[2]);
                count[0] += rec.praised.size();
                count[1] += rec.listens;
            }
            int by = number(q, "t", 1) == 2 ? 1 : 0;
            List<String> ranked = new ArrayList<String>(counts.keySet());
            ranked.sort(Comparator.comparingLong((String id) -> -counts.get(id)[by]));
            JSONArray users = new JSONArray();
            int from = Math.max(0, number(q, "ix", 0));
            for (int i = from; i < ranked.size() && i < from + number(q, "r", 20); i++) {
                String id = ranked.get(i);
                users.put(new JSONObject().put("ui", id).put("n", user(id).optString("name", id)).put("up", picture(id))
                        .put("p", counts.get(id)[0]).put("l", counts.get(id)[1]).put("ix", i + 1)
                        .put("iv", user(id).optString("iv", "0")));
            }
            return new JSONObject().put("t", time(System.currentTimeMillis())).put("l", users);
        }));
    }

    private static Rec add(String user, int type, long target, String text, long created, String source) {
        Rec rec = new Rec();
        rec.id = sRecs.isEmpty() ? 1 : sRecs.get(sRecs.size() - 1).id + 1;
        rec.user = user;
        rec.type = type;
        rec.target = target;
        rec.text = text;
        rec.created = created;
        rec.source = source;
        sRecs.add(rec);
        return rec;
    }

    private static Rec find(String id) {
        for (Rec rec : sRecs) {
            if (String.valueOf(rec.id).equals(id)) {
                return rec;
            }
        }
        return null;
    }

    /** Recommendations made in the asked period: p 1 the last day, 2 week, 3 month, any other all. */
    private static List<Rec> inPeriod(Map<String, String> q) {
        int period = number(q, "p", 4);
        long days = period == 1 ? 1 : period == 2 ? 7 : period == 3 ? 30 : -1;
        List<Rec> result = new ArrayList<Rec>();
        for (Rec rec : sRecs) {
            if (days < 0 || rec.created >= System.currentTimeMillis() - days * 24 * HOUR) {
                result.add(rec);
            }
        }
        return result;
    }

    /**
     * The matching recommendations in the asked order, after the cursor (the last id for the newest
     * first, else the last rank), r of them; "total" counts those from the cursor on (0: no more).
     */
    private static JSONObject page(Map<String, String> q, String user, Predicate<Rec> filter) throws Exception {
        List<Rec> matching = new ArrayList<Rec>();
        for (Rec rec : inPeriod(q)) {
            if (filter.test(rec)) {
                matching.add(rec);
            }
        }
        int sort = number(q, "t", 0);
        Comparator<Rec> newest = Comparator.comparingInt((Rec rec) -> -rec.id);
        matching.sort(sort == 1 ? Comparator.comparingInt((Rec rec) -> -rec.praised.size()).thenComparing(newest)
                : sort == 2 ? Comparator.comparingLong((Rec rec) -> -rec.listens).thenComparing(newest) : newest);
        int lastId = number(q, "si", -1);
        int from = sort == 0 ? 0 : Math.max(0, number(q, "ix", 0));
        while (sort == 0 && lastId > 0 && from < matching.size() && matching.get(from).id >= lastId) {
            from++;
        }
        String viewer = user != null ? user : q.get("i");
        Catalogue catalogue = Catalogue.get();
        JSONArray items = new JSONArray();
        for (int i = from; i < matching.size() && i < from + number(q, "r", 20); i++) {
            Rec rec = matching.get(i);
            JSONObject item = new JSONObject().put("i", rec.id).put("ti", rec.target).put("t", String.valueOf(rec.type))
                    .put("ui", rec.user).put("un", user(rec.user).optString("name", rec.user)).put("up", picture(rec.user))
                    .put("iv", user(rec.user).optString("iv", "0")).put("r", rec.text).put("l", rec.listens)
                    .put("p", String.valueOf(rec.praised.size())).put("ip", rec.praised.contains(viewer) ? "1" : "0")
                    .put("ct", time(rec.created)).put("ix", i + 1);
            if (rec.source != null) {
                item.put("st", Integer.parseInt(rec.source));
            }
            if (rec.type == 1) {
                JSONObject song = catalogue.song(rec.target);
                item.put("tn", song == null ? "" : song.optString("title"))
                        .put("a", song == null ? "" : catalogue.artistOf(song).optString("name"));
            } else {
                JSONObject list = catalogue.find("songlists", String.valueOf(rec.target));
                item.put("tn", list == null ? "" : list.optString("name"))
                        .put("sp", Catalogue.imageUrl("songlist", String.valueOf(rec.target), ""));
            }
            items.put(item);
        }
        return new JSONObject().put("t", time(System.currentTimeMillis())).put("rt", 20)
                .put("total", Math.max(0, matching.size() - from)).put("data", items);
    }

    private static JSONObject user(String id) {
        JSONObject user = sUsers.get(id);
        return user == null ? new JSONObject() : user;
    }

    private static String picture(String user) {
        return Catalogue.imageUrl("user", user, "");
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    private static JSONObject code(int rc) throws Exception {
        return new JSONObject().put("rc", rc);
    }

    private static int number(Map<String, String> q, String key, int fallback) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getJSONObject(i));
        }
        return result;
    }

    private interface Answer {
        JSONObject answer(Map<String, String> query, String user) throws Exception;
    }

    /** Answers the query and the MAC id's user (null when unsigned) in JSON; a failure answers 500. */
    private static HttpHandler handler(final Answer answer) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                Matcher m = MAC_ID.matcher(auth == null ? "" : auth);
                String user = m.find() && !m.group(1).isEmpty() ? m.group(1) : null;
                try {
                    JSONObject reply;
                    synchronized (sRecs) {
                        reply = answer.answer(LocalServer.query(exchange), user);
                    }
                    LocalServer.replyText(exchange, 200, "application/json", reply.toString());
                } catch (Exception e) {
                    LocalServer.replyText(exchange, 500, "text/plain", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        };
    }
}
