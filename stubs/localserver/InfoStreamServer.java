// Stand-in for the news stream's feed server: answers channel lists and pages of news from the
// small infostream.json beside it, plus the token and click report of the home page's news.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class InfoStreamServer implements HttpHandler {
    /** News items in one page. */
    static final int PAGE_SIZE = 10;
    private static final long TOKEN_LIFETIME_SECONDS = 24 * 60 * 60;
    private final JSONObject mData;
    private final long mStartTime = System.currentTimeMillis();

    InfoStreamServer(JSONObject data) {
        mData = data;
    }

    public static void register() throws Exception {
        String text = LocalServer.dataText("infostream.json");
        LocalServer.handle("/infostream/", new InfoStreamServer(new JSONObject(text)));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject reply;
            if (path.equals("/infostream/channels")) {
                reply = success(new JSONObject().put("list", mData.getJSONArray("channels")));
            } else if (path.equals("/infostream/news")) {
                reply = news(form(exchange));
            } else if (path.equals("/infostream/token")) {
                reply = success(new JSONObject().put("token", UUID.randomUUID().toString())
                        .put("expires_in", TOKEN_LIFETIME_SECONDS));
            } else if (path.equals("/infostream/click")) {
                Map<String, String> query = LocalServer.query(exchange);
                reply = new JSONObject().put("success", query.containsKey("group_id") || query.containsKey("ad_id"));
            } else {
                LocalServer.replyText(exchange, 404, "text/plain", "no such path");
                return;
            }
            LocalServer.replyText(exchange, 200, "application/json", reply.toString());
        } catch (Exception e) {
            LocalServer.replyText(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The form fields of a POST body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static JSONObject success(JSONObject data) throws Exception {
        return new JSONObject().put("success", true).put("data", data);
    }

    /**
     * A page of the channel's news, newest first: page n holds items (n-1)*PAGE_SIZE on. Each item
     * is stamped some minutes before the server started, by its place in the list. The reply
     * echoes the channel and refresh type.
     */
    private JSONObject news(Map<String, String> params) throws Exception {
        String tabId = params.getOrDefault("tabid", "");
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        JSONArray all = mData.getJSONObject("news").optJSONArray(tabId);
        JSONArray list = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
        for (int i = (page - 1) * PAGE_SIZE; all != null && i < Math.min(all.length(), page * PAGE_SIZE); i++) {
            JSONObject source = all.getJSONObject(i);
            long stamp = mStartTime - (i + 1) * 10 * 60 * 1000L;
            JSONObject item = new JSONObject()
                    .put("title", source.getString("title"))
                    .put("url", "http://infostream.vendor.example/news/" + tabId + "/" + (i + 1))
                    .put("item_form", source.getString("source"))
                    .put("style_type", source.optInt("style_type", 1))
                    .put("ad_type", 2)
                    .put("position", i)
                    .put("stamp_time", stamp)
                    .put("format_time", format.format(new Date(stamp)));
            if (source.has("images")) {
                item.put("images", source.getJSONArray("images"));
            }
            list.put(item);
        }
        return success(new JSONObject().put("selfpin", tabId).put("partner", 0).put("otherpin", "")
                .put("refreshtype", params.getOrDefault("refreshtype", "")).put("list", list));
    }
}
