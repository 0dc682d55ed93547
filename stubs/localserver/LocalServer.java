// Stand-in for the vendors' HTTP(S) servers: one loopback server (ports 80 and 443) that the
// host names listed in stubs/localserver/hosts reach through -Djdk.net.hosts.file.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Parts register their endpoints with {@link #handle}; a class named in stubs/localserver/endpoints
 * (one a line) has its {@code public static void register()} called by {@link #start}. The
 * HTTPS side uses a certificate made at start for the names of the hosts file, and the JVM's
 * default trust is set to it.
 */
public class LocalServer {
    private static final String DIR = "stubs/localserver";
    private static final char[] PASSWORD = "localserver".toCharArray();
    private static HttpServer sHttp;
    private static HttpsServer sHttps;

    public static synchronized void start() throws Exception {
        if (sHttp != null) {
            return;
        }
        // A class loader of its own (a test sandbox) finds the servers this JVM already runs.
        Object running = System.getProperties().get(HttpServer.class.getName());
        if (running != null) {
            sHttp = (HttpServer) running;
            sHttps = (HttpsServer) System.getProperties().get(HttpsServer.class.getName());
            return;
        }
        // The JDK's TLS sets up its EC groups once, with the EC parameters of the first provider;
        // a host's Conscrypt (Robolectric) cannot give them all, so it is set aside for that.
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getClass().getName().startsWith("org.conscrypt")) {
                Security.removeProvider(providers[i].getName());
            }
        }
        SSLContext jdkTls = SSLContext.getInstance("TLS");
        jdkTls.init(null, null, null);
        jdkTls.createSSLEngine();
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getClass().getName().startsWith("org.conscrypt")) {
                Security.insertProviderAt(providers[i], i + 1);
            }
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        sHttp = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        sHttps = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        sHttps.setHttpsConfigurator(new HttpsConfigurator(makeSslContext()));
        sHttp.setExecutor(Executors.newCachedThreadPool());
        sHttps.setExecutor(Executors.newCachedThreadPool());
        sHttp.start();
        sHttps.start();
        System.getProperties().put(HttpServer.class.getName(), sHttp);
        System.getProperties().put(HttpsServer.class.getName(), sHttps);
        for (String line : Files.readAllLines(new File(DIR, "endpoints").toPath())) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                Class.forName(line.trim()).getMethod("register").invoke(null);
            }
        }
    }

    /** Serves every request whose path starts with pathPrefix, on both ports. */
    public static synchronized void handle(String pathPrefix, HttpHandler handler) {
        sHttp.createContext(pathPrefix, handler);
        sHttps.createContext(pathPrefix, handler);
    }

    /** A JSON answer made from the request's query parameters. */
    public interface JsonAnswer {
        JSONObject of(Map<String, String> query) throws Exception;
    }

    /** Serves pathPrefix with the JSON answer to each request's query; a failure answers 500. */
    public static void handleJson(String pathPrefix, JsonAnswer answer) {
        handle(pathPrefix, exchange -> {
            try {
                replyText(exchange, 200, "application/json", answer.of(query(exchange)).toString());
            } catch (Exception e) {
                replyText(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    /** The text of a data file beside the server (stubs/localserver/name). */
    public static String dataText(String name) throws IOException {
        return new String(Files.readAllBytes(new File("stubs/localserver/" + name).toPath()), StandardCharsets.UTF_8);
    }

    /** The request's query parameters, URL-decoded, in order. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public static void reply(HttpExchange exchange, int code, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void replyText(HttpExchange exchange, int code, String contentType, String body)
            throws IOException {
        reply(exchange, code, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** A key pair and self-signed certificate for all names of the hosts file, made by keytool. */
    private static SSLContext makeSslContext() throws Exception {
        List<String> names = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(DIR, "hosts").toPath())) {
            String[] fields = line.trim().split("\\s+");
            for (int i = 1; i < fields.length && !line.startsWith("#"); i++) {
                names.add("dns:" + fields[i]);
            }
        }
        File store = File.createTempFile("localserver", ".p12");
        store.delete();
        store.deleteOnExit();
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize",
                "2048", "-alias", "localserver", "-dname", "CN=localserver", "-validity", "2",
                "-ext", "SAN=" + String.join(",", names), "-storetype", "PKCS12", "-keystore",
                store.getPath(), "-storepass", new String(PASSWORD), "-keypass",
                new String(PASSWORD)).redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Clients of this JVM trust this certificate and no other.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }
}
