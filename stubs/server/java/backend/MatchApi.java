// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Two kinds of match, kept apart because they use start_time differently: Suzhou activities ("matches",
 * items "matchItems": start_time/end_time = sign-up window, date/end_date = event days) and Tihui matches
 * ("tmatches", items "tmatchItems": sign_start/sign_end = sign-up window). Sign-ups ("enrolments") make orders.
 */
final class MatchApi {
    private MatchApi() {
    }

    static void routes(Router r) {
        r.on("/match/list", MatchApi::list)
                .on("/match/getDetail", MatchApi::detail)
                .on("/match/getSearchList", q -> Lists.found("stadiumMatch",
                        J.map(Lists.search(q.store.table("matches"), q.s("words"), "title"), m -> row(q.store, m)), q))
                .on("/match/entry", MatchApi::entry)
                .on("/match/entryUser", MatchApi::entryUsers)
                .on("/user/getMyMatch", MatchApi::myMatches)
                .on("/match/addCollection", q -> OrderApi.collect(q, 41, "id", true))
                .on("/match/removeCollection", q -> OrderApi.collect(q, 41, "id", false))
                .on("/match/mainPage", q -> J.ok("matche_banners", J.arr(q.store.table("tmatchBanners")),
                        "matchList", J.arr(J.filter(q.store.table("tmatches"), m -> J.i(m, "offline") == 0))))
                .on("/match/offlineMatch", q -> J.ok("offlineMatch", J.page(J.filter(q.store.table("tmatches"),
                        m -> J.i(m, "offline") == 1), q.pn(), q.ps(10))))
                .on("/match/matchDetails", MatchApi::tihuiDetail)
                .on("/match/matchSign", MatchApi::tihuiSign)
                .on("/match/addMatchAttention", q -> attention(q, true))
                .on("/match/removeMatchAttention", q -> attention(q, false))
                .on("/match/attentionMatch", q -> {
                    int me = J.i(q.me(), "id");
                    List<JsonObject> rows = new ArrayList<>();
                    for (JsonObject a : q.store.where("attentions", a -> J.i(a, "user_id") == me)) {
                        JsonObject m = q.store.row("tmatches", J.i(a, "match_id"));
                        if (m != null) {
                            rows.add(m);
                        }
                    }
                    return J.ok("myAttentionMatch", J.arr(rows));
                })
                .on("/match/joinMatch", q -> {
                    int me = J.i(q.me(), "id");
                    List<JsonObject> rows = new ArrayList<>();
                    for (JsonObject e : q.store.where("enrolments", e -> "tmatch".equals(J.s(e, "kind")) && J.i(e, "user_id") == me)) {
                        JsonObject m = q.store.row("tmatches", J.i(e, "match_id"));
                        if (m != null && !rows.contains(m)) {
                            rows.add(m);
                        }
                    }
                    return J.ok("myJoinMatch", J.arr(rows));
                })
                .on("/match/trailerList", MatchApi::trailers);
    }

    /** A Suzhou match row with its venue's position. */
    static JsonObject row(Store s, JsonObject m) {
        JsonObject st = s.row("stadiums", J.i(m, "stadium_id"));
        return J.with(m, "latitude", J.d(st, "latitude"), "longitude", J.d(st, "longitude"));
    }

    private static Object list(Req q) {
        List<JsonObject> rows = J.map(q.store.table("matches"), m -> row(q.store, m));
        int sc = Lists.inArea(rows, q);
        rows = sc == 0 ? Lists.area(rows, q) : rows;
        rows = Lists.byParam(rows, q, "region", "region");
        rows = Lists.search(rows, q.s("words"), "title");
        rows = Lists.sort(rows, q, "latitude", "longitude", "id");
        return J.sc(sc, "orderBy", Lists.LABELS, "region", Lists.regions(q.store), "matchPage", J.page(rows, q.pn(), q.ps(10)));
    }

    /** The caller's live sign-up for a match of that kind, or null. */
    static JsonObject enrolment(Req q, String kind, int matchId) {
        int me = q.myId();
        return q.store.first("enrolments", e -> kind.equals(J.s(e, "kind")) && J.i(e, "user_id") == me
                && J.i(e, "match_id") == matchId);
    }

    private static Object detail(Req q) {
        JsonObject m = q.store.need("matches", q.i("id", -1));
        int id = J.i(m, "id");
        List<JsonObject> items = q.store.where("matchItems", i -> J.i(i, "match_id") == id);
        boolean full = !items.isEmpty();
        for (JsonObject i : items) {
            full &= J.i(i, "enroll_num") >= J.i(i, "total_num");
        }
        int status = enrolment(q, "match", id) != null ? 1 : full ? 2 : 0;
        return J.ok("match", m, "matchItem", J.arr(items), "collection", OrderApi.collected(q, 41, id), "status", status);
    }

    /** Checks the sign-up form (name, tel, idNum, idType 1/2); −1 when a field is missing or bad. */
    static JsonObject signForm(Req q) {
        String tel = q.need("tel");
        int idType = q.i("idType", 1);
        if (!UserApi.isPhone(tel) || (idType != 1 && idType != 2)) {
            throw new Fail(-1);
        }
        return J.o("name", q.need("name"), "tel", tel, "id_type", idType, "id_num", q.need("idNum"), "date", J.now());
    }

    private static Object entry(Req q) {
        JsonObject me = q.me();
        JsonObject form = signForm(q);
        JsonObject item = q.store.need("matchItems", q.i("id", -1));
        JsonObject m = q.store.need("matches", J.i(item, "match_id"));
        int mid = J.i(m, "id"), iid = J.i(item, "id");
        if (enrolment(q, "match", mid) != null) {
            return J.sc(-12);
        }
        if (J.i(item, "enroll_num") >= J.i(item, "total_num")) {
            return J.sc(-13);
        }
        item.addProperty("enroll_num", J.i(item, "enroll_num") + 1);
        JsonObject e = q.store.insert("enrolments", J.with(form, "kind", "match", "user_id", J.i(me, "id"),
                "match_id", mid, "item_id", iid));
        JsonObject st = q.store.row("stadiums", J.i(m, "stadium_id"));
        JsonObject extra = J.o("itemTitle", J.s(item, "title"), "date", J.s(m, "date"), "title", J.s(m, "title"),
                "stadiumName", J.s(st, "name", J.s(m, "location", "")));
        JsonObject order = OrderApi.create(q.store, me, 5, List.of(OrderApi.item(5, J.s(m, "title"), J.d(m, "price"), 1,
                extra, OrderApi.dec("matchItems", iid, "enroll_num", 1), OrderApi.del("enrolments", J.i(e, "id")))));
        e.addProperty("order_id", J.i(order, "id"));
        return OrderApi.created(order);
    }

    /** Sign-up state as the lists show it: "10" unpaid, "20" paid, "30" used (from its order). */
    private static String enrolStatus(Store s, JsonObject e) {
        JsonObject o = s.row("orders", J.i(e, "order_id"));
        int st = o == null ? 20 : Math.min(J.i(o, "status"), 30);
        return String.valueOf(st);
    }

    private static Object entryUsers(Req q) {
        int mid = J.i(q.store.need("matches", q.i("id", -1)), "id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject item : q.store.where("matchItems", i -> J.i(i, "match_id") == mid)) {
            JsonArray users = new JsonArray();
            for (JsonObject e : q.store.where("enrolments", e -> "match".equals(J.s(e, "kind"))
                    && J.i(e, "item_id") == J.i(item, "id"))) {
                users.add(J.o("id", J.i(e, "id"), "name", J.s(e, "name"), "date", J.s(e, "date"),
                        "status", enrolStatus(q.store, e), "tel", J.s(e, "tel"), "id_type", J.i(e, "id_type"),
                        "id_num", J.s(e, "id_num"), "match_id", mid, "match_item_id", J.i(item, "id"),
                        "user_id", J.i(e, "user_id")));
            }
            JsonObject m = q.store.row("matches", mid);
            rows.add(J.with(item, "price", J.d(m, "price"), "user", users));
        }
        return J.ok("order", J.page(rows, q.pn(), q.ps(10)));
    }

    private static Object myMatches(Req q) {
        int me = J.i(q.me(), "id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : q.store.where("enrolments", e -> "match".equals(J.s(e, "kind")) && J.i(e, "user_id") == me)) {
            JsonObject m = q.store.row("matches", J.i(e, "match_id"));
            JsonObject item = q.store.row("matchItems", J.i(e, "item_id"));
            if (m != null) {
                rows.add(0, J.o("id", J.i(m, "id"), "title", J.s(m, "title"), "itemTitle", J.s(item, "title", ""),
                        "date", J.s(m, "date"), "img", J.s(m, "img")));
            }
        }
        return J.ok("myMatch", J.page(rows, q.pn(), q.ps(15)));
    }

    // ---- Tihui matches ------------------------------------------------------------------------------------

    private static Object tihuiDetail(Req q) {
        JsonObject m = q.store.need("tmatches", q.i("id", -1));
        int id = J.i(m, "id"), me = q.myId();
        JsonObject e = enrolment(q, "tmatch", id);
        int status;
        if (e != null) {
            JsonObject o = q.store.row("orders", J.i(e, "order_id"));
            status = o != null && J.i(o, "status") == 10 ? 10 : 1;
        } else {
            status = J.i(m, "sign_num") >= J.i(m, "sign_sum") ? 2 : 0;
        }
        boolean att = q.store.first("attentions", a -> J.i(a, "user_id") == me && J.i(a, "match_id") == id) != null;
        return J.ok("matchMain", m, "matchItems", J.arr(q.store.where("tmatchItems", i -> J.i(i, "match_id") == id)),
                "attention", att, "status", status);
    }

    private static Object tihuiSign(Req q) {
        JsonObject me = q.me();
        JsonObject form = signForm(q);
        JsonObject m = q.store.need("tmatches", q.i("match_id", -1));
        int mid = J.i(m, "id");
        int iid = q.i("id", -1);
        JsonObject item = iid == -1 ? null : q.store.row("tmatchItems", iid);
        if (iid != -1 && (item == null || J.i(item, "match_id") != mid)) {
            return J.sc(-1);
        }
        if (enrolment(q, "tmatch", mid) != null) {
            return J.sc(-12);
        }
        if (J.i(m, "sign_num") >= J.i(m, "sign_sum") || (item != null && J.i(item, "enroll_num") >= J.i(item, "total_num"))) {
            return J.sc(-13);
        }
        m.addProperty("sign_num", J.i(m, "sign_num") + 1);
        List<JsonObject> undo = new ArrayList<>(List.of(OrderApi.dec("tmatches", mid, "sign_num", 1)));
        if (item != null) {
            item.addProperty("enroll_num", J.i(item, "enroll_num") + 1);
            undo.add(OrderApi.dec("tmatchItems", iid, "enroll_num", 1));
        }
        JsonObject e = q.store.insert("enrolments", J.with(form, "kind", "tmatch", "user_id", J.i(me, "id"),
                "match_id", mid, "item_id", iid));
        undo.add(OrderApi.del("enrolments", J.i(e, "id")));
        JsonObject extra = J.o("MatchUserSign_Id", J.i(e, "id"), "match_title", J.s(m, "title"),
                "match_startDate", J.time(J.s(m, "start_time")), "match_Id", mid);
        double price = item != null ? J.d(item, "match_item_money") : J.d(m, "price");
        JsonObject order = OrderApi.create(q.store, me, 6, List.of(OrderApi.item(6, J.s(m, "title")
                + (item == null ? "" : " " + J.s(item, "title")), price, 1, extra, undo.toArray(new JsonObject[0]))));
        e.addProperty("order_id", J.i(order, "id"));
        return OrderApi.created(order);
    }

    private static Object attention(Req q, boolean add) {
        int me = J.i(q.me(), "id");
        int id = J.i(q.store.need("tmatches", q.i("id", -1)), "id");
        q.store.delete("attentions", a -> J.i(a, "user_id") == me && J.i(a, "match_id") == id);
        if (add) {
            q.store.insert("attentions", J.o("user_id", me, "match_id", id));
        }
        return J.ok();
    }

    private static Object trailers(Req q) {
        Map<String, JsonArray> byMonth = new LinkedHashMap<>();
        for (JsonObject t : J.sorted(q.store.table("trailers"), (a, b) -> J.s(a, "trailer_time", "").compareTo(J.s(b, "trailer_time", "")))) {
            byMonth.computeIfAbsent(J.s(t, "match_yearMonth", ""), k -> new JsonArray()).add(t);
        }
        List<JsonObject> out = new ArrayList<>();
        byMonth.forEach((k, v) -> out.add(J.o("yearMonth", k, "matchTrailers", v)));
        return J.ok("trailerList", J.arr(out));
    }
}
