// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** Event tickets: lists, detail, areas and seat maps, orders with or without seats (order type 2), comments. */
final class TicketApi {
    private TicketApi() {
    }

    static void routes(Router r) {
        r.on("/ticket/list", TicketApi::list)
                .on("/ticket/getSearchList", q -> Lists.found("ticket",
                        J.map(Lists.search(q.store.table("tickets"), q.s("words"), "title"), t -> row(q.store, t)), q))
                .on("/ticket/getDetail", TicketApi::detail)
                .on("/ticket/selectArea", q -> J.ok("ticketArea", J.arr(areas(q.store, J.i(q.store.need("tickets",
                        q.i("id", -1)), "id")))))
                .on("/ticket/selectSeat", TicketApi::seats)
                .on("/ticket/addNotSelectOrder", TicketApi::orderWithoutSeats)
                .on("/ticket/addSelectOrder", TicketApi::orderSeats)
                .on("/ticket/comment", q -> OrderApi.comment(q, "tickets", "ticketId"))
                .on("/ticket/getCommentList", q -> OrderApi.commentList(q, "tickets"))
                .on("/ticket/addCollection", q -> OrderApi.collect(q, 38, "id", true))
                .on("/ticket/removeCollection", q -> OrderApi.collect(q, 38, "id", false));
    }

    /** A ticket row with its venue's name (as stadium) and position. */
    static JsonObject row(Store s, JsonObject t) {
        JsonObject st = s.row("stadiums", J.i(t, "stadium_id"));
        return J.with(t, "stadium", J.s(st, "name", ""), "latitude", J.d(st, "latitude"), "longitude", J.d(st, "longitude"));
    }

    static List<JsonObject> areas(Store s, int ticket) {
        return J.map(s.where("ticketAreas", a -> J.i(a, "ticket_id") == ticket),
                a -> J.o("area", J.s(a, "area"), "areaId", J.i(a, "id"), "ticket_id", ticket, "price", J.d(a, "price"),
                        "img", J.s(a, "img"), "time", J.s(a, "time")));
    }

    private static Object list(Req q) {
        List<JsonObject> rows = J.map(q.store.table("tickets"), t -> row(q.store, t));
        rows = Lists.byParam(rows, q, "type", "type");
        rows = Lists.byParam(rows, q, "region", "region");
        rows = Lists.sort(rows, q, "latitude", "longitude", "reserved_num");
        return J.ok("orderBy", Lists.LABELS, "region", Lists.regions(q.store), "type", J.arr(q.store.table("ticketTypes")),
                "ticketPage", J.page(rows, q.pn(), q.ps(10)));
    }

    private static Object detail(Req q) {
        JsonObject t = q.store.need("tickets", q.i("id", -1));
        int id = J.i(t, "id");
        JsonObject st = q.store.row("stadiums", J.i(t, "stadium_id"));
        List<JsonObject> areas = areas(q.store, id);
        List<JsonObject> prices = new ArrayList<>();
        for (JsonObject a : areas.isEmpty() ? List.of(t) : areas) {
            prices.add(J.o("price", J.d(a, "price")));
        }
        List<JsonObject> comments = OrderApi.comments(q.store, "tickets", id);
        return J.ok("ticket", row(q.store, t), "price", J.arr(prices), "averageScore", OrderApi.average(comments),
                "collection", OrderApi.collected(q, 38, id), "phone", J.s(st, "phone", ""), "address", J.s(st, "address", ""),
                "latitude", J.d(st, "latitude"), "longitude", J.d(st, "longitude"), "comment", J.page(comments, 1, 10),
                "area", J.arr(areas));
    }

    private static Object seats(Req q) {
        JsonObject t = q.store.need("tickets", q.i("id", -1));
        JsonObject a = q.store.need("ticketAreas", q.i("areaId", -1));
        int rows = 0, cols = 0;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : q.store.where("ticketSeats", s -> J.i(s, "area_id") == J.i(a, "id"))) {
            rows = Math.max(rows, J.i(s, "index_row"));
            cols = Math.max(cols, J.i(s, "index_column"));
            out.add(J.o("area", J.s(a, "area"), "price", J.s(a, "price"), "status", String.valueOf(J.i(s, "status")),
                    "index_column", String.valueOf(J.i(s, "index_column")), "index_row", String.valueOf(J.i(s, "index_row")),
                    "seatId", String.valueOf(J.i(s, "id")),
                    "seats", J.i(s, "index_row") + "排" + J.i(s, "index_column") + "座"));
        }
        return J.ok("title", J.s(t, "title"), "time", J.s(a, "time", J.s(t, "time")), "ticket_id", J.s(t, "id"),
                "totalRow", rows, "totalColumn", cols, "ticketSeat", J.arr(out));
    }

    private static Object orderWithoutSeats(Req q) {
        JsonObject me = q.me();
        JsonObject t = q.store.need("tickets", q.i("id", -1));
        int num = q.i("num", 1);
        if (num < 1) {
            return J.sc(-1);
        }
        if (J.i(t, "reserved_num") + num > J.i(t, "total_num")) {
            return J.sc(-13);
        }
        int id = J.i(t, "id");
        t.addProperty("reserved_num", J.i(t, "reserved_num") + num);
        JsonObject extra = J.o("ticketId", id, "stadiumName", J.s(row(q.store, t), "stadium"), "time", J.s(t, "time"));
        return OrderApi.created(OrderApi.create(q.store, me, 2, List.of(OrderApi.item(2, J.s(t, "title"), J.d(t, "price"),
                num, extra, OrderApi.dec("tickets", id, "reserved_num", num)))));
    }

    /** seatId: JSON array text of seat ids (or {seatId} objects); −13 when a seat is sold, −1 when none is named. */
    private static Object orderSeats(Req q) {
        JsonObject me = q.me();
        JsonArray ids;
        try {
            ids = JsonParser.parseString(q.need("seatId")).getAsJsonArray();
        } catch (RuntimeException e) {
            return J.sc(-1);
        }
        List<JsonObject> seats = new ArrayList<>();
        for (JsonElement e : ids) {
            String v = e.isJsonObject() ? J.s(e.getAsJsonObject(), "seatId") : e.getAsString();
            JsonObject s = q.store.row("ticketSeats", v == null ? -1 : (int) J.d(J.o("v", v), "v"));
            if (s == null) {
                return J.sc(-1);
            }
            if (J.i(s, "status") != 0) {
                return J.sc(-13);
            }
            seats.add(s);
        }
        if (seats.isEmpty()) {
            return J.sc(-1);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject s : seats) {
            JsonObject t = q.store.row("tickets", J.i(s, "ticket_id"));
            JsonObject a = q.store.row("ticketAreas", J.i(s, "area_id"));
            s.addProperty("status", 1);
            t.addProperty("reserved_num", J.i(t, "reserved_num") + 1);
            JsonObject extra = J.o("area", J.s(a, "area"), "row", J.i(s, "index_row"), "column", J.i(s, "index_column"),
                    "ticketId", J.i(t, "id"), "stadiumName", J.s(row(q.store, t), "stadium"), "time", J.s(a, "time"));
            items.add(OrderApi.item(2, J.s(t, "title"), J.d(a, "price"), 1, extra, OrderApi.free("ticketSeats", J.i(s, "id")),
                    OrderApi.dec("tickets", J.i(t, "id"), "reserved_num", 1)));
        }
        return OrderApi.created(OrderApi.create(q.store, me, 2, items));
    }
}
