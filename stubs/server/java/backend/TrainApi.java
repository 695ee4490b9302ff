// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.JsonObject;

import java.util.List;

/** Training courses: lists, detail, comments, collection, and ordering places (order type 4). */
final class TrainApi {
    private TrainApi() {
    }

    static void routes(Router r) {
        r.on("/train/getList", TrainApi::list)
                .on("/train/getSearchList", q -> Lists.found("train", Lists.search(q.store.table("trains"), q.s("words"), "name"), q))
                .on("/train/getDetail", TrainApi::detail)
                .on("/train/addOrder", TrainApi::order)
                .on("/train/comment", q -> OrderApi.comment(q, "trains", "trainId"))
                .on("/train/getCommentList", q -> OrderApi.commentList(q, "trains"))
                .on("/train/addCollection", q -> OrderApi.collect(q, 39, "id", true))
                .on("/train/removeCollection", q -> OrderApi.collect(q, 39, "id", false));
    }

    private static Object list(Req q) {
        List<JsonObject> rows = q.store.table("trains");
        int sc = Lists.inArea(rows, q);
        rows = sc == 0 ? Lists.area(rows, q) : rows;
        rows = Lists.byParam(rows, q, "type", "type");
        rows = Lists.byParam(rows, q, "region", "region");
        rows = Lists.byParam(rows, q, "stadiumId", "stadium_id");
        rows = Lists.sort(rows, q, "latitude", "longitude", "volume");
        return J.sc(sc, "orderBy", Lists.LABELS, "region", Lists.regions(q.store), "type",
                J.arr(q.store.table("trainTypes")), "train", J.page(rows, q.pn(), q.ps(10)));
    }

    private static Object detail(Req q) {
        JsonObject t = q.store.need("trains", q.i("id", -1));
        JsonObject st = q.store.row("stadiums", J.i(t, "stadium_id"));
        List<JsonObject> comments = OrderApi.comments(q.store, "trains", J.i(t, "id"));
        return J.ok("averageScore", OrderApi.average(comments), "address", J.s(st, "address", ""),
                "phone", J.s(st, "phone", ""), "collection", OrderApi.collected(q, 39, J.i(t, "id")),
                "latitude", J.d(st, "latitude"), "longitude", J.d(st, "longitude"), "train", t,
                "comment", J.page(comments, 1, 10));
    }

    /** Orders places on a course: −13 when not enough places are left, −1 after the deadline. */
    private static Object order(Req q) {
        JsonObject me = q.me();
        JsonObject t = q.store.need("trains", q.i("trainId", -1));
        int num = q.i("num", 1);
        if (num < 1 || (J.s(t, "deadline") != null && J.time(J.s(t, "deadline")) > 0
                && J.time(J.s(t, "deadline")) + 86400000L < System.currentTimeMillis())) {
            return J.sc(-1);
        }
        if (J.i(t, "reserved_number") + num > J.i(t, "total_number")) {
            return J.sc(-13);
        }
        int id = J.i(t, "id");
        t.addProperty("reserved_number", J.i(t, "reserved_number") + num);
        t.addProperty("volume", J.i(t, "volume") + num);
        JsonObject f = q.store.row("fields", J.i(t, "stadium_field_id"));
        JsonObject st = q.store.row("stadiums", J.i(t, "stadium_id"));
        JsonObject extra = J.o("startTime", J.s(t, "start_time"), "endTime", J.s(t, "end_time"),
                "stadiumFieldName", J.s(f, "name", ""), "stadiumName", J.s(st, "name", ""), "trainId", String.valueOf(id));
        return OrderApi.created(OrderApi.create(q.store, me, 4, List.of(OrderApi.item(4, J.s(t, "name"), J.d(t, "price"),
                num, extra, OrderApi.dec("trains", id, "reserved_number", num), OrderApi.dec("trains", id, "volume", num)))));
    }
}
