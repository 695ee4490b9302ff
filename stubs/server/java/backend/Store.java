// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The server's whole state, in memory: tables of JSON rows (seeded from data.json), login tokens, SMS codes and
 * uploaded files. Every request runs while holding this object's lock. Tests read it through the public methods.
 */
public final class Store {
    static final int CAPTCHA_COOLDOWN_MS = 60_000;
    static final int CAPTCHA_LIFE_MS = 10 * 60_000;

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, long[]> captchaTimes = new HashMap<>();
    private final Map<String, String> captchaCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private JsonObject settings = new JsonObject();
    final Path filesDir;

    Store(Path dataFile) throws IOException {
        filesDir = dataFile.toAbsolutePath().getParent().resolve("files");
        if (Files.exists(dataFile)) {
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (String name : data.keySet()) {
                JsonElement e = data.get(name);
                if ("settings".equals(name)) {
                    settings = e.getAsJsonObject();
                } else if (e.isJsonArray()) {
                    List<JsonObject> rows = table(name);
                    for (JsonElement r : e.getAsJsonArray()) {
                        rows.add(r.getAsJsonObject());
                    }
                }
            }
        }
    }

    static Path defaultDataFile() {
        return Paths.get(System.getProperty("backend.data", "stubs/server/data.json"));
    }

    // ---- tables -------------------------------------------------------------------------------------------

    /** The rows of a table (created empty when unknown); live list. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The row with that id, or null. */
    public synchronized JsonObject row(String table, int id) {
        for (JsonObject r : table(table)) {
            if (J.i(r, "id") == id && r.has("id")) {
                return r;
            }
        }
        return null;
    }

    /** The row with that id; a missing one answers −6 (not found). */
    JsonObject need(String table, int id) {
        JsonObject r = row(table, id);
        if (r == null) {
            throw new Fail(-6);
        }
        return r;
    }

    List<JsonObject> where(String table, Predicate<JsonObject> p) {
        return J.filter(table(table), p);
    }

    JsonObject first(String table, Predicate<JsonObject> p) {
        for (JsonObject r : table(table)) {
            if (p.test(r)) {
                return r;
            }
        }
        return null;
    }

    /** Adds a row, giving it the next free id when it has none; returns it. */
    JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            int max = 0;
            for (JsonObject r : table(table)) {
                max = Math.max(max, J.i(r, "id"));
            }
            row.addProperty("id", max + 1);
        }
        table(table).add(row);
        return row;
    }

    boolean delete(String table, Predicate<JsonObject> p) {
        return table(table).removeIf(p);
    }

    /** A value of the "settings" object of data.json. */
    JsonElement setting(String key) {
        return settings.get(key);
    }

    /** Replaces a value of the "settings" object (for tests, e.g. a newer app version); returns the old one. */
    public synchronized JsonElement putSetting(String key, JsonElement value) {
        JsonElement old = settings.get(key);
        settings.add(key, value);
        return old;
    }

    JsonArray settingArray(String key) {
        JsonElement e = settings.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    // ---- users and tokens ---------------------------------------------------------------------------------

    /** The user whose tel or login_id is that phone, or null. */
    public synchronized JsonObject userByPhone(String phone) {
        return phone == null ? null : first("users", u -> phone.equals(J.s(u, "tel")) || phone.equals(J.s(u, "login_id")));
    }

    public synchronized JsonObject userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : row("users", id);
    }

    /** Issues a new token for the user; older tokens of that user stop working (−7 "logged in elsewhere"). */
    synchronized String login(JsonObject user) {
        int id = J.i(user, "id");
        tokens.values().removeIf(v -> v == id);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        user.addProperty("token", token);
        return token;
    }

    synchronized void logout(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }

    /** The current token of a user, or null when logged out (for tests that act as that user). */
    public synchronized String tokenOf(int userId) {
        for (Map.Entry<String, Integer> e : tokens.entrySet()) {
            if (e.getValue() == userId) {
                return e.getKey();
            }
        }
        return null;
    }

    /** Logs a user in without the app (for tests); returns the token. */
    public synchronized String loginAs(int userId) {
        return login(need("users", userId));
    }

    static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, h));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- SMS codes ----------------------------------------------------------------------------------------

    /** Issues a random 6-digit code for phone+type, printed to stdout; −21 while the 60 s cooldown runs, else 0. */
    synchronized int sendCaptcha(String phone, int type) {
        String key = phone + "#" + type;
        long now = System.currentTimeMillis();
        long[] t = captchaTimes.get(key);
        if (t != null && now - t[0] < CAPTCHA_COOLDOWN_MS) {
            return -21;
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        captchaTimes.put(key, new long[]{now, now + CAPTCHA_LIFE_MS});
        captchaCodes.put(key, code);
        lastSms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        System.out.flush();
        return 0;
    }

    /** Checks (and on success uses up) a code: 0 ok, −22 wrong or none issued, −23 expired. */
    synchronized int checkCaptcha(String phone, int type, String code) {
        String key = phone + "#" + type;
        String want = captchaCodes.get(key);
        if (want == null || code == null || !want.equals(code.trim())) {
            return -22;
        }
        if (System.currentTimeMillis() > captchaTimes.get(key)[1]) {
            return -23;
        }
        captchaCodes.remove(key);
        return 0;
    }

    /** The last SMS code sent to that phone (any type), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** Makes the pending code of phone+type expire now (for tests of −23). */
    public synchronized void expireCaptcha(String phone, int type) {
        long[] t = captchaTimes.get(phone + "#" + type);
        if (t != null) {
            t[1] = 0;
        }
    }

    // ---- orders -------------------------------------------------------------------------------------------

    /** Orders of a user, newest first. */
    public synchronized List<JsonObject> ordersOf(int userId) {
        List<JsonObject> out = where("orders", o -> J.i(o, "user_id") == userId);
        out.sort((a, b) -> J.i(b, "id") - J.i(a, "id"));
        return out;
    }

    // ---- files --------------------------------------------------------------------------------------------

    /** Keeps an uploaded file in memory; returns its path under /file (e.g. "/upload/ab12.png"). */
    synchronized String saveUpload(String fileName, byte[] data) {
        String ext = fileName != null && fileName.lastIndexOf('.') > 0
                ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase().replaceAll("[^.a-z0-9]", "") : ".png";
        String name = "upload/" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + ext;
        uploads.put(name, data);
        return "/" + name;
    }

    /** Bytes of /file/<rel>: an upload, else a file under files/; null when neither. */
    synchronized byte[] file(String rel) throws IOException {
        rel = rel.replaceAll("^/+", "");
        byte[] b = uploads.get(rel);
        if (b != null) {
            return b;
        }
        Path p = filesDir.resolve(rel).normalize();
        return p.startsWith(filesDir) && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
    }

    /**
     * Normalises an image value sent by the app to a stored "/file/…" path: cuts any host up to "/file",
     * and treats bare names as uploads. Empty → null.
     */
    static String imagePath(String v) {
        if (v == null || v.trim().isEmpty()) {
            return null;
        }
        v = v.trim();
        int f = v.indexOf("/file/");
        if (f >= 0) {
            return v.substring(f);
        }
        if (v.startsWith("http")) {
            return v;
        }
        return v.startsWith("/") ? "/file" + v : "/file/upload/" + v;
    }
}
