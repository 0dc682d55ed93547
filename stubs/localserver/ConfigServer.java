// Replacement for the vendor's app configuration server (/common/api/config.do): answers each
// configuration type (tp) with its settings from stubs/localserver/config.json.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigServer {
    public static void register() {
        LocalServer.handle("/common/api/config.do", ConfigServer::config);
    }

    private static void config(HttpExchange exchange) throws IOException {
        String json = LocalServer.dataText("config.json");
        JSONObject settings;
        try {
            settings = new JSONObject(json).optJSONObject(LocalServer.query(exchange).getOrDefault("tp", ""));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (settings == null) {
            LocalServer.replyText(exchange, 404, "text/plain", "no such configuration type");
        } else {
            LocalServer.replyText(exchange, 200, "application/json", settings.toString());
        }
    }
}
