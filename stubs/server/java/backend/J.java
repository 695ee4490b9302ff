// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/** Small JSON helpers shared by every area: building objects, reading fields, pages, replies. */
final class J {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private J() {
    }

    /** Builds an object from key/value pairs; values: String, Number, Boolean, JsonElement, Collection of elements. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof String) {
            return new JsonPrimitive((String) v);
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                a.add(el(x));
            }
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** {statusCode: code} plus pairs. */
    static JsonObject sc(int code, Object... kv) {
        JsonObject o = o(kv);
        o.addProperty("statusCode", code);
        return o;
    }

    static JsonObject ok(Object... kv) {
        return sc(0, kv);
    }

    static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    /** Page object P{pageNumber, pageSize, totalRow, totalPage, firstPage, lastPage, list}; pn is 1-based. */
    static JsonObject page(List<JsonObject> rows, int pn, int ps) {
        if (pn < 1) {
            pn = 1;
        }
        if (ps < 1) {
            ps = 10;
        }
        int total = rows.size();
        int pages = (total + ps - 1) / ps;
        int from = Math.min((pn - 1) * ps, total);
        int to = Math.min(from + ps, total);
        return o("pageNumber", pn, "pageSize", ps, "totalRow", total, "totalPage", pages,
                "firstPage", pn == 1, "lastPage", pn >= pages, "list", arr(rows.subList(from, to)));
    }

    /** The page object spread at top level (for the GsonUtil wrapper: {statusCode, list, pageNumber…}). */
    static JsonObject flatPage(List<JsonObject> rows, int pn, int ps) {
        JsonObject p = page(rows, pn, ps);
        p.addProperty("statusCode", 0);
        return p;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(JsonObject o, String k, String def) {
        String v = s(o, k);
        return v == null ? def : v;
    }

    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    static long l(JsonObject o, String k) {
        return (long) d(o, k);
    }

    static double d(JsonObject o, String k) {
        String v = s(o, k);
        if (v == null) {
            return 0;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean b(JsonObject o, String k) {
        String v = s(o, k);
        return "true".equals(v) || "1".equals(v);
    }

    static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    /** Copy of the listed keys of src (absent keys are left out). */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (src.has(k)) {
                o.add(k, src.get(k).deepCopy());
            }
        }
        return o;
    }

    /** Copy of src with the pairs added or replaced. */
    static JsonObject with(JsonObject src, Object... kv) {
        JsonObject o = src.deepCopy();
        JsonObject add = o(kv);
        for (String k : add.keySet()) {
            o.add(k, add.get(k));
        }
        return o;
    }

    static List<JsonObject> map(List<JsonObject> rows, java.util.function.Function<JsonObject, JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            out.add(f.apply(r));
        }
        return out;
    }

    static List<JsonObject> filter(List<JsonObject> rows, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            if (p.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    static List<JsonObject> sorted(List<JsonObject> rows, Comparator<JsonObject> c) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort(c);
        return out;
    }

    /** Case-insensitive "text contains word"; an empty word matches everything. */
    static boolean has(String text, String word) {
        if (word == null || word.trim().isEmpty()) {
            return true;
        }
        return text != null && text.toLowerCase().contains(word.trim().toLowerCase());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /** Parses "yyyy-MM-dd[ HH:mm:ss]" to epoch ms; 0 when unparsable. */
    static long time(String v) {
        if (v == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(v.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(v).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Great-circle distance in km (for "距离" sorting). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180;
        double a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        return 12742 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }
}
