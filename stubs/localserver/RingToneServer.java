// Replacement for the carriers' ring-back tone servers as the music server relays them
// (/music/cmcc/ for China Mobile in XML, /music/crbt/ for China Unicom and ring lists in JSON).
// It is carrier billing: nothing can be paid here, so opening the service, ordering a tone or the
// membership is refused as unpaid, and the subscriber's state (service closed, no tones) follows.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class RingToneServer {
    private static final String OK = "000000";
    private static final String NOT_OPENED = "301001";
    private static final String UNPAID = "301013";
    private static final String UNPAID_MSG = "No payment can be made: the carrier billing is a stand-in";
    /** The monthly service fee in fen, as the check answer gives it. */
    private static final String MONTHLY_PRICE = "500";

    public static void register() {
        LocalServer.handle("/music/cmcc/", RingToneServer::cmcc);
        LocalServer.handle("/music/crbt/", RingToneServer::crbt);
    }

    private static String operation(HttpExchange exchange, String prefix) {
        return exchange.getRequestURI().getPath().substring(prefix.length());
    }

    private static String tag(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        int end = xml.indexOf("</" + name + ">");
        return start < 0 || end < start ? null : xml.substring(start + name.length() + 2, end);
    }

    private static void cmcc(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        String musicId = tag(request, "musicId");
        String op = operation(exchange, "/music/cmcc/");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        switch (op) {
            case "check":
                xml.append("<resCode>").append(NOT_OPENED).append("</resCode><resMsg>Ring-back tone service not opened</resMsg>")
                        .append("<customprice>").append(MONTHLY_PRICE).append("</customprice>");
                break;
            case "prelisten":
            case "streamQuery":
                if (musicId == null || musicId.isEmpty()) {
                    xml.append("<resCode>300003</resCode><resMsg>No such tone</resMsg>");
                } else {
                    xml.append("<resCode>").append(OK).append("</resCode><resMsg>OK</resMsg><streamUrl>")
                            .append("http://music.vendor.example/music/cmcc/stream/").append(musicId)
                            .append("</streamUrl><price>200</price><invalidDate>20991231</invalidDate><mobile></mobile>");
                }
                break;
            case "orderedList":
                xml.append("<resCode>").append(OK).append("</resCode><resMsg>No tones</resMsg>");
                break;
            default:
                xml.append("<resCode>").append(UNPAID).append("</resCode><resMsg>").append(UNPAID_MSG).append("</resMsg>");
        }
        LocalServer.replyText(exchange, 200, "text/xml", xml.append("</response>").toString());
    }

    private static void crbt(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServer.query(exchange);
        String op = operation(exchange, "/music/crbt/");
        String number = query.get("number");
        String body;
        switch (op) {
            case "vipStatus":
                body = "0";
                break;
            case "check":
            case "queryDefault":
                body = number == null || number.isEmpty() ? error("200001", "No number")
                        : "{\"resCode\":\"" + OK + "\",\"resMsg\":\"Not opened\",\"state\":0}";
                break;
            case "loginPassword":
            case "login":
                body = error("100002", "The carrier's login messages cannot be sent from here");
                break;
            case "orderedList":
                body = "{\"resCode\":\"" + OK + "\",\"totalCount\":\"0\",\"rings\":[]}";
                break;
            case "open":
            case "order":
            case "setDefault":
            case "verifycode":
                body = error(UNPAID, UNPAID_MSG);
                break;
            default:
                // Lists, search, hot words and ring details: no ring catalogue is held here.
                body = "{\"resCode\":\"" + OK + "\",\"totalCount\":\"0\",\"rings\":[],\"lists\":[],\"words\":[]}";
        }
        LocalServer.replyText(exchange, 200, "application/json", body);
    }

    private static String error(String code, String message) {
        return "{\"resCode\":\"" + code + "\",\"resMsg\":\"" + message + "\"}";
    }
}
