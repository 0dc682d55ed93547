// Replacement for the vendor's app upgrade server: offers the release of stubs/localserver/upgrade.json
// to a client whose version code is lower, and serves that release's apk bytes.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpgradeServer {
    private static final String HOST = "http://music-service.example";

    public static void register() {
        LocalServer.handle("/appupgrade/check", AppUpgradeServer::check);
        LocalServer.handle("/appupgrade/apk/", AppUpgradeServer::apk);
        LocalServer.handle("/appupgrade/log", exchange -> LocalServer.replyText(exchange, 200, "text/plain", ""));
        LocalServer.handleJson("/music/api/upgrade.do", AppUpgradeServer::musicUpgrade);
    }

    /**
     * The music server's own check (About screen): to a client whose version name (v) is older, the
     * music app's release (f: apk, v: version name, d: note, min/max: the SDK levels it runs on);
     * to the others an empty answer, whose SDK range holds no device.
     */
    private static JSONObject musicUpgrade(Map<String, String> query) throws Exception {
        JSONObject release = release("com.android.music");
        if (release == null || !olderThan(query.getOrDefault("v", "0"), release.getString("displayVersion"))) {
            return new JSONObject();
        }
        return new JSONObject().put("v", release.getString("displayVersion")).put("d", release.optString("releaseNote"))
                .put("min", release.getInt("minSdk")).put("max", release.getInt("maxSdk"))
                .put("f", HOST + "/appupgrade/apk/com.android.music/" + release.getInt("version"));
    }

    /** Dotted version names compared part by part as numbers: "1.9" is older than "1.10". */
    private static boolean olderThan(String installed, String newest) {
        String[] a = installed.split("\\.");
        String[] b = newest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static JSONObject release(String product) throws IOException {
        String json = LocalServer.dataText("upgrade.json");
        try {
            return new JSONObject(json).optJSONObject(product);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The apk of a release: its bytes follow from the product and version, so its MD5 is known. */
    private static byte[] apkBytes(String product, int version, int size) {
        byte[] bytes = new byte[size];
        int seed = (product + version).hashCode();
        for (int i = 0; i < size; i++) {
            seed = seed * 1103515245 + 12345;
            bytes[i] = (byte) (seed >>> 16);
        }
        return bytes;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** An empty answer means the client already has the newest version. */
    private static void check(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServer.query(exchange);
        String product = query.get("product");
        JSONObject release = product == null ? null : release(product);
        int clientVersion = Integer.parseInt(query.getOrDefault("version", "0"));
        if (release == null || release.optInt("version") <= clientVersion) {
            LocalServer.replyText(exchange, 200, "application/json", "");
            return;
        }
        try {
            int version = release.getInt("version");
            int size = release.getInt("fileSize");
            JSONObject answer = new JSONObject(release.toString());
            answer.put("downloadUrl", HOST + "/appupgrade/apk/" + product + "/" + version);
            answer.put("md5", md5(apkBytes(product, version, size)));
            LocalServer.replyText(exchange, 200, "application/json", answer.toString());
        } catch (Exception e) {
            LocalServer.replyText(exchange, 500, "text/plain", e.toString());
        }
    }

    /** Serves /appupgrade/apk/<product>/<version>, from the offset a "Range: bytes=N-" header asks. */
    private static void apk(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        JSONObject release = release(parts[3]);
        if (release == null) {
            LocalServer.replyText(exchange, 404, "text/plain", "");
            return;
        }
        byte[] bytes = apkBytes(parts[3], Integer.parseInt(parts[4]), release.optInt("fileSize"));
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        LocalServer.reply(exchange, from == 0 ? 200 : 206, "application/vnd.android.package-archive",
                Arrays.copyOfRange(bytes, Math.min(from, bytes.length), bytes.length));
    }
}
