// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/** Filters and sort orders shared by the venue, course, ticket and match lists. */
final class Lists {
    /** Sort labels sent as "orderBy" in list replies; "距离" sorts by distance from the sent position. */
    static final String LABELS = "[距离,人气,价格,最新]";

    private Lists() {
    }

    /** Rows in the area named by area_id (99, the default, is the home city, and −1 is no area chosen: all rows). */
    static List<JsonObject> area(List<JsonObject> rows, Req q) {
        int area = q.i("area_id", 99);
        return area == 99 || area == -1 ? rows : J.filter(rows, x -> J.i(x, "region") == area || J.i(x, "city") == area
                || J.i(x, "province") == area);
    }

    /** 0 when the area has rows, else −19 ("nothing here": the caller then shows all rows as a suggestion). */
    static int inArea(List<JsonObject> rows, Req q) {
        return area(rows, q).isEmpty() && !rows.isEmpty() ? -19 : 0;
    }

    /** Keeps rows whose key equals the request parameter, when that parameter is a number other than −1. */
    static List<JsonObject> byParam(List<JsonObject> rows, Req q, String param, String key) {
        String v = q.s(param);
        if (v == null || v.trim().isEmpty() || "-1".equals(v.trim())) {
            return rows;
        }
        try {
            int want = (int) Double.parseDouble(v.trim());
            return J.filter(rows, r -> J.i(r, key) == want);
        } catch (NumberFormatException e) {
            return J.filter(rows, r -> v.trim().equals(J.s(r, key)));
        }
    }

    /**
     * Sorts by the orderBy label: 距离 by distance from longitude/latitude (rows' latKey/lngKey), 人气 by
     * popularity (hotKey, descending), 价格 by price, 最新 newest first; anything else keeps id order.
     */
    static List<JsonObject> sort(List<JsonObject> rows, Req q, String latKey, String lngKey, String hotKey) {
        String label = q.s("orderBy", "");
        Comparator<JsonObject> c = Comparator.comparingInt(r -> J.i(r, "id"));
        if (label.contains("距离")) {
            return nearest(rows, q, latKey, lngKey);
        } else if (label.contains("人气")) {
            c = Comparator.comparingDouble(r -> -J.d(r, hotKey));
        } else if (label.contains("价格")) {
            c = Comparator.comparingDouble(r -> J.d(r, "price"));
        } else if (label.contains("最新")) {
            c = Comparator.comparingInt(r -> -J.i(r, "id"));
        }
        return J.sorted(rows, c);
    }

    /** Nearest first from the request's longitude/latitude; unchanged when they are not sent. */
    static List<JsonObject> nearest(List<JsonObject> rows, Req q, String latKey, String lngKey) {
        if (q.s("latitude") == null || q.s("longitude") == null) {
            return rows;
        }
        double lat = q.d("latitude", 0), lng = q.d("longitude", 0);
        return J.sorted(rows, Comparator.comparingDouble(r -> J.km(lat, lng, J.d(r, latKey), J.d(r, lngKey))));
    }

    /** The districts of the home city, as the region filter menu {id, name}. */
    static JsonArray regions(Store s) {
        JsonArray a = new JsonArray();
        for (JsonObject r : s.where("areas", x -> J.i(x, "lv") == 3)) {
            a.add(J.pick(r, "id", "name"));
        }
        return a;
    }

    /** Rows whose field contains the word (case-insensitive); a missing word keeps all. */
    static List<JsonObject> search(List<JsonObject> rows, String word, String... keys) {
        return J.filter(rows, r -> {
            for (String k : keys) {
                if (J.has(J.s(r, k), word)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A search reply: the page under key, or −6 when nothing matched. */
    static JsonObject found(String key, List<JsonObject> rows, Req q) {
        if (rows.isEmpty()) {
            return J.sc(-6, key, J.page(rows, 1, q.ps(10)));
        }
        return J.ok(key, J.page(rows, q.pn(), q.ps(10)));
    }
}
