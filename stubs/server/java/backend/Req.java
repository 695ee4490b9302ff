// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One request: path, query and form parameters merged, multipart files, and the caller's token. */
final class Req {
    /** A file part of a multipart body. */
    static final class Upload {
        final String name;
        final String fileName;
        final byte[] data;

        Upload(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    private static final Pattern TOKEN = Pattern.compile("Token/(\\S+)");

    final String method;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final List<Upload> files = new ArrayList<>();
    final String token;
    final Store store;
    /** What follows the prefix of a prefix route (e.g. "1-10" of /hospital/getList/1-10). */
    String rest = "";

    Req(HttpExchange ex, Store store) throws IOException {
        this.store = store;
        method = ex.getRequestMethod();
        String p = ex.getRequestURI().getPath();
        path = p == null || p.isEmpty() ? "/" : p.replaceAll("/{2,}", "/");
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (type != null && type.toLowerCase().contains("multipart")) {
                parseMultipart(body, type);
            } else if (type == null || type.toLowerCase().contains("urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else {
                files.add(new Upload("file", "upload.png", body));
            }
        }
        token = findToken(ex.getRequestHeaders().getFirst("BdAgent"), ex.getRequestHeaders().getFirst("User-Agent"));
    }

    private static String findToken(String... headers) {
        for (String h : headers) {
            if (h != null) {
                Matcher m = TOKEN.matcher(h);
                if (m.find() && !"null".equals(m.group(1))) {
                    return m.group(1);
                }
            }
        }
        return null;
    }

    /** The parameter, or null when absent or empty (the app drops empty values anyway). */
    String s(String k) {
        String v = params.get(k);
        return v == null || v.isEmpty() ? null : v;
    }

    String s(String k, String def) {
        String v = s(k);
        return v == null ? def : v;
    }

    /** A parameter that must be present and non-blank: else the call fails with −1. */
    String need(String k) {
        String v = s(k);
        if (v == null || v.trim().isEmpty() || "null".equals(v)) {
            throw new Fail(-1);
        }
        return v.trim();
    }

    int i(String k, int def) {
        String v = s(k);
        if (v == null) {
            return def;
        }
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double d(String k, double def) {
        String v = s(k);
        if (v == null) {
            return def;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    int pn() {
        return Math.max(1, i("pn", 1));
    }

    int ps(int def) {
        return Math.max(1, i("ps", def));
    }

    /** The user of the token, or null (public calls). */
    JsonObject user() {
        return store.userByToken(token);
    }

    /** The user of the token; a call that needs one answers −7 without. */
    JsonObject me() {
        JsonObject u = user();
        if (u == null) {
            throw new Fail(-7);
        }
        return u;
    }

    int myId() {
        JsonObject u = user();
        return u == null ? -1 : J.i(u, "id");
    }

    /** Path segments after the prefix, split on '-' at most n parts ("1-10-a-b" with n 3 → 1, 10, a-b). */
    String[] restParts(int n) {
        return rest.split("-", n);
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Lenient multipart: boundary from the header (quotes and dashes tolerated), parts split on it. */
    private void parseMultipart(byte[] body, String type) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        String boundary = m.find() ? m.group(1).trim() : "";
        String delim = "--" + boundary;
        if (boundary.isEmpty() || !text.contains(delim)) {
            delim = boundary.isEmpty() || !text.contains(boundary) ? null : boundary;
        }
        if (delim == null) {
            files.add(new Upload("file", "upload.png", body));
            return;
        }
        for (String part : text.split(Pattern.quote(delim))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null || "image".equals(name) || "file".equals(name)) {
                files.add(new Upload(name, fileName == null ? "upload.png" : fileName, data));
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
