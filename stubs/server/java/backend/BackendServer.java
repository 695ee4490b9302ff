// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A replacement for the app's backend, which cannot be had: a small in-memory server written from the app's own
 * calls (the paths, parameters and reply fields its screens send and read). State is
 * seeded from stubs/server/data.json (or the file named by -Dbackend.data) and lives in memory; images are served
 * from stubs/server/files and from uploads. The app reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=port): requests arrive in absolute form with any host; only the path counts. SMS codes are
 * printed to stdout as "SMS to phone: code". Payment never happens here: orders made through the app stay unpaid
 * (the data file seeds orders in later states). The app's few https:// calls go through {@link #httpsProxyPort()}
 * (see TlsProxy).
 */
public final class BackendServer {
    /** Host put before "/file/…" image paths in replies (any host reaches this server through the proxy). */
    static final String FILE_HOST = "http://files.example";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Router router = new Router();
    private final TlsProxy tls;

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        UserApi.routes(router);
        StadiumApi.routes(router);
        TrainApi.routes(router);
        TicketApi.routes(router);
        OrderApi.routes(router);
        MatchApi.routes(router);
        ClubApi.routes(router);
        WalkApi.routes(router);
        TopicApi.routes(router);
        CircleApi.routes(router);
        NewsApi.routes(router);
        ZhenjiangApi.routes(router);
        MiscApi.routes(router);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        Path keys = Paths.get(System.getProperty("backend.tls",
                store.filesDir.getParent().resolve("tls/backend-tls.p12").toString()));
        try {
            tls = Files.exists(keys) ? new TlsProxy(keys, this::serve, pool) : null;
        } catch (Exception e) {
            throw new IOException("backend tls: " + e, e);
        }
    }

    /** Starts a server on that port (0 = any free port), seeded from the data file. */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port, new Store(Store.defaultDataFile()));
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("backend server: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Port of the https proxy (CONNECT tunnels to the same routes over TLS), or −1 without tls/backend-tls.p12. */
    public int httpsProxyPort() {
        return tls == null ? -1 : tls.port();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        if (tls != null) {
            tls.stop();
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs on the port given as first argument (default 8099) until killed. */
    public static void main(String[] a) {
        BackendServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8099);
        System.out.println("backend server on 127.0.0.1:" + s.port() + " (https proxy port " + s.httpsProxyPort() + ")");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex, store);
            Router.Handler h = router.find(r);
            Object out;
            if (h == null) {
                log(r, "unknown path");
                out = new Router.Raw(404, "application/json", "{\"statusCode\":-1}".getBytes(StandardCharsets.UTF_8));
            } else {
                try {
                    synchronized (store) {
                        out = h.handle(r);
                    }
                } catch (Fail f) {
                    out = J.sc(f.code);
                }
            }
            if (out instanceof JsonObject) {
                JsonObject o = (JsonObject) out;
                log(r, String.valueOf(o.get("statusCode")));
                send(ex, 200, "application/json;charset=utf-8", J.GSON.toJson(absolute(o.deepCopy())).getBytes(StandardCharsets.UTF_8));
            } else {
                Router.Raw raw = (Router.Raw) out;
                send(ex, raw.status, raw.type, raw.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void log(Req r, String result) {
        if (!Boolean.getBoolean("backend.quiet")) {
            System.out.println("backend: " + r.method + " " + r.path + " " + r.params.keySet() + " -> " + result);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Makes every stored "/file/…" image path absolute, also inside HTML and JSON text fields. */
    static JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                f.setValue(absolute(f.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, absolute(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/file/")) {
                return new JsonPrimitive(FILE_HOST + s);
            }
            if (s.contains("\"/file/") || s.contains("'/file/")) {
                return new JsonPrimitive(s.replace("\"/file/", "\"" + FILE_HOST + "/file/")
                        .replace("'/file/", "'" + FILE_HOST + "/file/"));
            }
        }
        return e;
    }
}
