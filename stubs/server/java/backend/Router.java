// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Maps request paths to handlers: exact paths, and prefixes whose remainder carries parameters. */
final class Router {
    /** Answers one request: a JsonObject (sent as JSON) or a {@link Raw} body. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A non-JSON answer (images, HTML pages). */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Map<String, Handler> exact = new HashMap<>();
    private final List<String> prefixes = new ArrayList<>();
    private final Map<String, Handler> byPrefix = new HashMap<>();

    Router on(String path, Handler h) {
        exact.put(path, h);
        return this;
    }

    /** Routes every path starting with prefix (which ends with '/'); Req.rest gets the remainder. */
    Router prefix(String prefix, Handler h) {
        prefixes.add(prefix);
        prefixes.sort((a, b) -> b.length() - a.length());
        byPrefix.put(prefix, h);
        return this;
    }

    Handler find(Req r) {
        String path = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        Handler h = exact.get(path);
        if (h != null) {
            return h;
        }
        for (String p : prefixes) {
            if (r.path.startsWith(p)) {
                r.rest = r.path.substring(p.length());
                return byPrefix.get(p);
            }
        }
        return null;
    }
}
