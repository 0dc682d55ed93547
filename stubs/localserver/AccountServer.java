// Replacement for the music server's account and VIP endpoints (/music/acc/): trades an account
// token for a signing secret, lists the VIP packages of stubs/localserver/vip-packages.json,
// numbers orders, reports every order unpaid (no payment can be made here), and gives a user's
// level from the days on which the user asked for it (10 credits a day).
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {
    private static final Map<String, Set<LocalDate>> sLoginDays = new ConcurrentHashMap<String, Set<LocalDate>>();
    private static final Pattern MAC_ID = Pattern.compile("id=\"([^\"]*)\"");
    private static final int CREDIT_PER_DAY = 10;
    private static final int CREDIT_PER_LEVEL = 100;
    private static final AtomicLong sOrderNo = new AtomicLong(System.currentTimeMillis() / 1000);
    /** The auth request writes its token and device id without quotes: {"at":TOKEN,i:IMEI}. */
    private static final Pattern AUTH = Pattern.compile("\"?at\"?\\s*:\\s*\"?([^,\"}]*)\"?\\s*,\\s*\"?i\"?\\s*:\\s*\"?([^,\"}]*)");

    public static void register() {
        LocalServer.handle("/music/acc/auth.do", AccountServer::auth);
        LocalServer.handle("/music/acc/comboGet.do", AccountServer::packages);
        LocalServer.handle("/music/acc/order.do", AccountServer::order);
        LocalServer.handle("/music/acc/vipStatus.do", AccountServer::orderState);
        LocalServer.handle("/music/acc/UserLevelGet.do", AccountServer::level);
    }

    /** The secret is derived from the token and device, so one token always gets the same secret. */
    private static void auth(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = AUTH.matcher(body);
        if (!m.find() || m.group(1).trim().isEmpty() || "null".equals(m.group(1).trim())) {
            LocalServer.replyText(exchange, 200, "application/json", "{}");
            return;
        }
        try {
            StringBuilder secret = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest((m.group(1) + ":" + m.group(2)).getBytes(StandardCharsets.UTF_8))) {
                secret.append(String.format("%02x", b & 0xff));
            }
            LocalServer.replyText(exchange, 200, "application/json",
                    "{\"k\":\"" + secret + "\",\"x\":" + System.currentTimeMillis() / 1000 + "}");
        } catch (Exception e) {
            LocalServer.replyText(exchange, 500, "text/plain", e.toString());
        }
    }

    private static void packages(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServer.query(exchange);
        try {
            JSONObject info = new JSONObject(LocalServer.dataText("vip-packages.json"));
            info.put("_nid", query.get("_nid"));
            LocalServer.replyText(exchange, 200, "application/json", info.toString());
        } catch (JSONException e) {
            LocalServer.replyText(exchange, 500, "text/plain", e.toString());
        }
    }

    private static void order(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServer.query(exchange);
        exchange.getRequestBody().readAllBytes();
        String orderNo = "VIP" + sOrderNo.incrementAndGet();
        LocalServer.replyText(exchange, 200, "application/json", "{\"_nid\":\"" + query.get("_nid")
                + "\",\"wid\":\"amigo\",\"out_order_no\":\"" + orderNo + "\",\"submit_time\":\"" + System.currentTimeMillis() + "\"}");
    }

    /** Order status 0: not paid. */
    private static void orderState(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServer.query(exchange);
        LocalServer.replyText(exchange, 200, "application/json",
                "{\"_nid\":\"" + query.get("_nid") + "\",\"wid\":\"amigo\",\"os\":0,\"s\":0}");
    }

    private static void level(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = MAC_ID.matcher(auth == null ? "" : auth);
        if (!m.find() || m.group(1).isEmpty()) {
            LocalServer.replyText(exchange, 401, "text/plain", "");
            return;
        }
        String user = m.group(1);
        Set<LocalDate> days = sLoginDays.computeIfAbsent(user, k -> new HashSet<LocalDate>());
        days.add(LocalDate.now());
        long credit = (long) days.size() * CREDIT_PER_DAY;
        long level = credit / CREDIT_PER_LEVEL + 1;
        String rule = "\"Each day you sign in: +" + CREDIT_PER_DAY + "\"";
        LocalServer.replyText(exchange, 200, "application/json", "{\"uli\":{\"c\":" + credit + ",\"lv\":\"LV." + level
                + "\",\"nlc\":" + level * CREDIT_PER_LEVEL + ",\"up\":\"\",\"un\":\"" + user + "\"},"
                + "\"ri\":{\"trmc\":\"0\",\"rd\":[]},\"lii\":{\"ld\":" + days.size() + ",\"tlc\":" + CREDIT_PER_DAY
                + ",\"lr\":[" + rule + "]},\"pdi\":{\"tpdc\":\"0\",\"pdd\":[]},\"pi\":{\"tpc\":\"0\",\"pd\":[]},"
                + "\"pmi\":{\"tpmc\":\"0\",\"pmd\":[]}}");
    }
}
