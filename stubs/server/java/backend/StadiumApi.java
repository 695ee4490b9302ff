// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** Venues and their fields, time blocks and bookings, stadium cards on sale, coupons, areas, global search. */
final class StadiumApi {
    private StadiumApi() {
    }

    static void routes(Router r) {
        r.on("/stadium/getList", StadiumApi::list)
                .on("/stadium/getDetail", q -> {
                    JsonObject st = q.store.need("stadiums", q.i("stadium_id", -1));
                    return J.ok("stadium", stadium(q.store, st), "stadiumField",
                            J.arr(q.store.where("fields", f -> J.i(f, "stadium_id") == J.i(st, "id"))));
                })
                .on("/stadium/getFieldDetail", StadiumApi::fieldDetail)
                .on("/stadium/getFieldList", StadiumApi::fieldList)
                .on("/stadium/getSearchList", q -> Lists.found("stadium",
                        J.map(Lists.search(q.store.table("stadiums"), q.s("words"), "name"), x -> stadium(q.store, x)), q))
                .on("/stadium/getBlocksDate", q -> {
                    q.store.need("fields", q.i("stadiumFieldId", -1));
                    List<JsonObject> days = new ArrayList<>();
                    for (int i = 0; i < 7; i++) {
                        days.add(J.o("date", J.day(i)));
                    }
                    return J.ok("date", J.arr(days));
                })
                .on("/stadium/getBlocks", StadiumApi::blocks)
                .on("/stadium/addSingleOrder", StadiumApi::book)
                .on("/stadium/addOrder", StadiumApi::buyCard)
                .on("/stadium/comment", q -> OrderApi.comment(q, "fields", "stadiumFieldId"))
                .on("/stadium/getCommentList", q -> OrderApi.commentList(q, "fields"))
                .on("/stadium/addCollection", q -> OrderApi.collect(q, 37, "stadium_field_id", true))
                .on("/stadium/removeCollection", q -> OrderApi.collect(q, 37, "stadium_field_id", false))
                .on("/stadium/getSchedule", q -> {
                    int id = q.i("id", -1);
                    q.store.need("stadiums", id);
                    return J.ok("stadiumNewsList", J.arr(J.map(q.store.where("news", n -> J.i(n, "stadium_id") == id
                            && J.i(n, "scheduled") == 1), n -> J.pick(n, "id", "title", "scheduled_date"))));
                })
                .on("/suzhou/getStadiumById", StadiumApi::legacyDetail)
                .on("/coupon/getList", StadiumApi::coupons)
                .on("/coupon/get", StadiumApi::claimCoupon)
                .on("/coupon/my", StadiumApi::myCoupons)
                .on("/area/getAreaList", q -> J.ok("areaList", J.arr(q.store.table("areas"))))
                .on("/search/search", StadiumApi::search);
    }

    /** A venue row with couponStatus (1 when it has a coupon still valid). */
    static JsonObject stadium(Store s, JsonObject st) {
        String today = J.today();
        boolean coupon = s.first("coupons", c -> J.i(c, "stadium_id") == J.i(st, "id")
                && J.s(c, "end_date", "").compareTo(today) >= 0) != null;
        return J.with(st, "couponStatus", coupon ? 1 : 0);
    }

    private static Object list(Req q) {
        Store s = q.store;
        List<JsonObject> rows = s.table("stadiums");
        int sc = Lists.inArea(rows, q);
        rows = sc == 0 ? Lists.area(rows, q) : rows;
        rows = Lists.byParam(rows, q, "type", "type");
        rows = Lists.byParam(rows, q, "region", "region");
        rows = Lists.sort(rows, q, "latitude", "longitude", "access_amount");
        return J.sc(sc, "orderBy", Lists.LABELS, "type", J.arr(s.table("stadiumTypes")),
                "region", Lists.regions(s), "stadium", J.page(J.map(rows, x -> stadium(s, x)), q.pn(), q.ps(10)));
    }

    private static Object fieldDetail(Req q) {
        JsonObject f = q.store.need("fields", q.i("stadium_field_id", -1));
        int id = J.i(f, "id");
        JsonObject st = q.store.row("stadiums", J.i(f, "stadium_id"));
        List<JsonObject> comments = OrderApi.comments(q.store, "fields", id);
        double min = J.d(f, "price");
        for (JsonObject b : q.store.where("blocks", b -> J.i(b, "stadium_field_id") == id)) {
            min = Math.min(min, J.d(b, "price"));
        }
        return J.ok("stadiumName", J.s(st, "name", ""), "stadiumField", f, "averageScore", OrderApi.average(comments),
                "comment", J.page(comments, 1, 10), "collection", OrderApi.collected(q, 37, id),
                "subCard", J.arr(q.store.where("subCards", c -> J.i(c, "stadium_field_id") == id)),
                "minPrice", J.arr(List.of(J.o("minPrice", min))));
    }

    /** Field row of the booking lists: price as text, venue name as stadium_name. */
    static JsonObject fieldRow(Store s, JsonObject f) {
        JsonObject st = s.row("stadiums", J.i(f, "stadium_id"));
        return J.with(f, "price", J.s(f, "price", "0"), "stadium_name", J.s(st, "name", ""));
    }

    private static Object fieldList(Req q) {
        List<JsonObject> rows = Lists.byParam(q.store.table("fields"), q, "type", "type");
        rows = Lists.search(rows, q.s("words"), "name");
        return J.sc(rows.isEmpty() && q.s("words") != null ? -6 : 0, "icon", J.arr(q.store.table("fieldTypes")),
                "stadiumField", J.page(J.map(rows, f -> fieldRow(q.store, f)), q.pn(), q.ps(q.s("pn") == null ? 100 : 10)));
    }

    /** The blocks of a field on a date; each carries the id of its booking state for that date. */
    private static Object blocks(Req q) {
        int field = q.i("stadium_field_id", -1);
        String date = q.s("date", J.today());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : q.store.where("blocks", b -> J.i(b, "stadium_field_id") == field)) {
            int bid = J.i(b, "id");
            JsonObject st = q.store.first("blockStatus", x -> J.i(x, "block_id") == bid && date.equals(J.s(x, "date")));
            if (st == null) {
                st = q.store.insert("blockStatus", J.o("block_id", bid, "date", date, "status", 0));
            }
            out.add(J.with(J.pick(b, "name", "price", "time", "end_time", "min_hour", "field_ways"),
                    "id", J.i(st, "id"), "status", J.i(st, "status")));
        }
        return J.ok("blocks", J.arr(out));
    }

    /** Books blocks: −13 when a timed block is already taken; one order of type 1 with an item per block. */
    private static Object book(Req q) {
        JsonObject me = q.me();
        JsonArray wanted;
        try {
            wanted = JsonParser.parseString(q.need("stadiumBlocksStatusId")).getAsJsonArray();
        } catch (RuntimeException e) {
            return J.sc(-1);
        }
        if (wanted.size() == 0) {
            return J.sc(-1);
        }
        List<JsonObject[]> picks = new ArrayList<>();
        for (JsonElement e : wanted) {
            JsonObject w = e.getAsJsonObject();
            JsonObject st = q.store.row("blockStatus", J.i(w, "stadiumBlocksStatusId"));
            JsonObject b = st == null ? null : q.store.row("blocks", J.i(st, "block_id"));
            int num = Math.max(1, J.i(w, "num"));
            if (b == null) {
                return J.sc(-1);
            }
            if (J.i(b, "field_ways") == 1 && J.i(st, "status") != 0) {
                return J.sc(-13);
            }
            picks.add(new JsonObject[]{st, b, J.o("num", num)});
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject[] p : picks) {
            JsonObject st = p[0], b = p[1];
            JsonObject f = q.store.row("fields", J.i(b, "stadium_field_id"));
            JsonObject stadium = q.store.row("stadiums", J.i(f, "stadium_id"));
            boolean timed = J.i(b, "field_ways") == 1;
            if (timed) {
                st.addProperty("status", 1);
            }
            String time = J.s(b, "time", "") + (J.s(b, "end_time") == null ? "" : "-" + J.s(b, "end_time"));
            JsonObject extra = J.o("time", time, "stadiumBlockName", J.s(b, "name"), "date", J.s(st, "date"),
                    "stadiumFieldId", J.i(f, "id"), "stadiumName", J.s(stadium, "name", ""),
                    "stadiumFieldName", J.s(f, "name"));
            items.add(timed ? OrderApi.item(1, J.s(f, "name"), J.d(b, "price"), J.i(p[2], "num"), extra,
                    OrderApi.free("blockStatus", J.i(st, "id")))
                    : OrderApi.item(1, J.s(f, "name"), J.d(b, "price"), J.i(p[2], "num"), extra));
        }
        return OrderApi.created(OrderApi.create(q.store, me, 1, items));
    }

    /** Buys a stadium card (sub card): order type 3; the card fields are copied into extra_info. */
    private static Object buyCard(Req q) {
        JsonObject me = q.me();
        JsonObject c = q.store.need("subCards", q.i("cardId", -1));
        int num = q.i("num", 1);
        if (num < 1) {
            return J.sc(-1);
        }
        JsonObject f = q.store.row("fields", J.i(c, "stadium_field_id"));
        JsonObject st = q.store.row("stadiums", J.i(c, "stadium_id"));
        JsonObject extra = J.o("stadiumFieldId", J.i(c, "stadium_field_id"), "cardId", J.i(c, "id"),
                "details", J.s(c, "details", ""), "times", J.i(c, "times"), "time_limit", J.i(c, "time_limit"),
                "active_date", J.today(), "expiry_date", J.i(c, "expiry_date"), "stadiumName", J.s(st, "name", ""),
                "stadiumFieldName", J.s(f, "name", ""));
        return OrderApi.created(OrderApi.create(q.store, me, 3,
                List.of(OrderApi.item(3, J.s(c, "name"), J.d(c, "price"), num, extra))));
    }

    private static Object legacyDetail(Req q) {
        JsonObject st = q.store.row("stadiums", q.i("stadiumid", -1));
        if (st == null) {
            return J.o("statusCode", "-1");
        }
        JsonArray subs = new JsonArray();
        for (JsonObject f : q.store.where("fields", f -> J.i(f, "stadium_id") == J.i(st, "id"))) {
            subs.add(J.o("url", J.s(f, "imgs"), "title", J.s(f, "name"), "pricemodel", J.s(f, "price"),
                    "visitor", J.s(f, "access_amount"), "substadiumid", J.s(f, "id"), "single", J.i(f, "single") == 1));
        }
        return J.o("statusCode", "0", "position", J.s(st, "address"), "phone", J.s(st, "phone"),
                "introduce", J.s(st, "introduce"), "type", J.s(st, "type"), "lat", J.s(st, "latitude"),
                "lng", J.s(st, "longitude"), "coupons", J.i(stadium(q.store, st), "couponStatus") == 1,
                "itinerary", false, "stadiumid", J.s(st, "id"), "details", J.s(st, "introduce"),
                "imalist", J.arr(List.of(J.el(J.s(st, "img")))), "itsstadium", subs);
    }

    // ---- coupons ------------------------------------------------------------------------------------------

    private static boolean claimed(Store s, int user, int coupon) {
        return s.first("userCoupons", x -> J.i(x, "user_id") == user && J.i(x, "coupon_id") == coupon) != null;
    }

    private static Object coupons(Req q) {
        int stadium = q.i("stadiumId", -1);
        int me = q.myId();
        List<JsonObject> rows = J.map(q.store.where("coupons", c -> J.i(c, "stadium_id") == stadium),
                c -> J.with(c, "getStatus", claimed(q.store, me, J.i(c, "id")) ? 1 : 0));
        return J.ok("coupon", J.page(rows, q.pn(), q.ps(15)));
    }

    private static Object claimCoupon(Req q) {
        int me = J.i(q.me(), "id");
        JsonObject c = q.store.need("coupons", q.i("id", -1));
        if (claimed(q.store, me, J.i(c, "id"))) {
            return J.sc(-12);
        }
        if (J.s(c, "end_date", "").compareTo(J.today()) < 0) {
            return J.sc(-1);
        }
        q.store.insert("userCoupons", J.o("user_id", me, "coupon_id", J.i(c, "id"), "create_time", J.now()));
        return J.ok();
    }

    private static Object myCoupons(Req q) {
        int me = J.i(q.me(), "id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject uc : q.store.where("userCoupons", x -> J.i(x, "user_id") == me)) {
            JsonObject c = q.store.row("coupons", J.i(uc, "coupon_id"));
            if (c != null) {
                rows.add(0, J.with(c, "price", J.d(c, "price")));
            }
        }
        return rows.isEmpty() ? J.sc(-6, "myCoupon", J.page(rows, 1, 10)) : J.ok("myCoupon", J.page(rows, q.pn(), q.ps(10)));
    }

    // ---- global search ------------------------------------------------------------------------------------

    private static Object search(Req q) {
        String w = q.s("words");
        Store s = q.store;
        JsonObject out = J.ok(
                "news", J.o("list", J.arr(Lists.search(s.table("news"), w, "title"))),
                "stadium", J.o("list", J.arr(J.map(Lists.search(s.table("stadiums"), w, "name"), x -> stadium(s, x)))),
                "stadiumField", J.o("list", J.arr(J.map(Lists.search(s.table("fields"), w, "name"), f -> fieldRow(s, f)))),
                "stadiumTrain", J.o("list", J.arr(Lists.search(s.table("trains"), w, "name"))),
                "ticket", J.o("list", J.arr(J.map(Lists.search(s.table("tickets"), w, "title"), t -> TicketApi.row(s, t)))),
                "match", J.o("list", J.arr(Lists.search(s.table("matches"), w, "title"))));
        for (String k : new String[]{"news", "stadium", "stadiumField", "stadiumTrain", "ticket", "match"}) {
            if (out.getAsJsonObject(k).getAsJsonArray("list").size() > 0) {
                return out;
            }
        }
        out.addProperty("statusCode", -6);
        return out;
    }
}
