// Replacement for the vendor's statistics server: takes the uploaded event data (gzip, then RC4,
// as DataManager packs it), answers with the number of bytes it unpacked, and hands out the
// upload configuration in the form ParseSyncCfgManager reads.
package localserver;

import com.obtatec.statistics.util.GioneeRC4;
import com.obtatec.statistics.util.UnGZIP;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class StatisticsServer {
    /** Configuration version, Wi-Fi min/max and mobile min/max upload KB, local store MB, rows per table. */
    private static final int[] CONFIG = {1, 1, 512, 1, 64, 5, 1000};
    private static final int[] CONFIG_LENGTHS = {1, 2, 2, 2, 2, 1, 2};

    public static void register() {
        LocalServer.handle("/stats/uploadData", StatisticsServer::upload);
        LocalServer.handle("/stats/sysncfg", StatisticsServer::config);
    }

    private static void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            byte[] data = UnGZIP.decompress(GioneeRC4.code(body));
            LocalServer.replyText(exchange, 200, "application/json", "{\"received\":" + data.length + "}");
        } catch (IOException e) {
            LocalServer.replyText(exchange, 400, "text/plain", "unreadable data");
        }
    }

    private static void config(HttpExchange exchange) throws IOException {
        byte[] raw = new byte[12];
        int offset = 0;
        for (int i = 0; i < CONFIG.length; i++) {
            for (int b = CONFIG_LENGTHS[i] - 1; b >= 0; b--) {
                raw[offset++] = (byte) (CONFIG[i] >> (8 * b));
            }
        }
        LocalServer.reply(exchange, 200, "application/octet-stream", GioneeRC4.code(UnGZIP.compressToByte(raw)));
    }
}
