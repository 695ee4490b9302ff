// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Orders (made by the booking, ticket, course, card and sign-up calls), cancel and refund, stadium cards,
 * collections of all five kinds, the comments that close a used order, and the user's feedback.
 */
final class OrderApi {
    /** Collection type → entity table and the page key of /user/myCollection. */
    static final int[] COLLECTION_TYPES = {37, 38, 39, 40, 41};
    static final String[] COLLECTION_TABLES = {"fields", "tickets", "trains", "news", "matches"};
    static final String[] COLLECTION_KEYS = {"stadiumFieldPage", "ticketPage", "stadiumTrainPage", "stadiumNewsPage",
            "stadiumNewsPage"};

    private OrderApi() {
    }

    static void routes(Router r) {
        r.on("/order/getMyOrder", OrderApi::myOrders)
                .on("/order/removeOrder", q -> change(q, "orderId", 10, 60))
                .on("/pay/tradeRefund", OrderApi::refund)
                .on("/card/getMy", OrderApi::myCards)
                .on("/card/getMyDetail", OrderApi::cardDetail)
                .on("/user/myCollection", OrderApi::myCollections)
                .on("/user/removeMyCollection", q -> {
                    int me = J.i(q.me(), "id"), id = q.i("id", -1);
                    return J.sc(q.store.delete("collections", c -> J.i(c, "id") == id && J.i(c, "user_id") == me) ? 0 : -6);
                })
                .on("/suggestion/add", OrderApi::suggest);
    }

    // ---- orders -------------------------------------------------------------------------------------------

    /** An order item: extra_info is kept as JSON text; undo lists what cancelling or refunding gives back. */
    static JsonObject item(int type, String title, double price, int num, JsonObject extraInfo, JsonObject... undo) {
        JsonArray u = new JsonArray();
        for (JsonObject x : undo) {
            u.add(x);
        }
        return J.o("type", type, "title", title, "price", price, "num", num, "extra_info", extraInfo.toString(), "undo", u);
    }

    /** Undo step: lower a counter field of a row by n. */
    static JsonObject dec(String table, int id, String key, int n) {
        return J.o("op", "dec", "table", table, "id", id, "key", key, "n", n);
    }

    /** Undo step: delete a row. */
    static JsonObject del(String table, int id) {
        return J.o("op", "del", "table", table, "id", id);
    }

    /** Undo step: set a row's status back to 0 (free). */
    static JsonObject free(String table, int id) {
        return J.o("op", "free", "table", table, "id", id);
    }

    /** Creates an order of the user from its items (unpaid; a free one counts as paid at once). */
    static JsonObject create(Store s, JsonObject user, int type, List<JsonObject> items) {
        double money = 0;
        int itemId = 0;
        for (JsonObject o : s.table("orders")) {
            for (JsonElement e : o.getAsJsonArray("item")) {
                itemId = Math.max(itemId, J.i(e.getAsJsonObject(), "orderItemId"));
            }
        }
        JsonArray arr = new JsonArray();
        for (JsonObject it : items) {
            it.addProperty("orderItemId", ++itemId);
            money += J.d(it, "price") * J.i(it, "num");
            arr.add(it);
        }
        JsonObject order = s.insert("orders", J.o("user_id", J.i(user, "id"), "money", Math.round(money * 100) / 100.0,
                "status", money > 0 ? 10 : 20, "create_time", J.now(), "type", type, "item", arr));
        order.addProperty("order_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + J.i(order, "id"));
        return order;
    }

    /** The reply of every order-making call: orderId = order_no, order_id = numeric id (both text). */
    static JsonObject created(JsonObject order) {
        return J.ok("orderId", J.s(order, "order_no"), "order_id", J.s(order, "id"));
    }

    static JsonObject show(JsonObject o) {
        JsonObject v = J.pick(o, "id", "order_no", "money", "status", "create_time", "type");
        JsonArray items = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("item")) {
            items.add(J.pick(e.getAsJsonObject(), "type", "extra_info", "price", "num", "orderItemId", "title"));
        }
        v.add("item", items);
        return v;
    }

    private static Object myOrders(Req q) {
        List<JsonObject> rows = q.store.ordersOf(J.i(q.me(), "id"));
        if (q.s("status") != null) {
            int st = q.i("status", 0);
            rows = J.filter(rows, o -> J.i(o, "status") == st);
        }
        return J.ok("order", J.page(J.map(rows, OrderApi::show), q.pn(), q.ps(10)));
    }

    /** Moves one of the caller's orders from status `from` to `to` (cancel 10→60, refund 20→50), giving back what it held. */
    private static Object change(Req q, String param, int from, int to) {
        int me = J.i(q.me(), "id");
        JsonObject o = q.store.row("orders", q.i(param, -1));
        if (o == null || J.i(o, "user_id") != me) {
            return J.sc(-6);
        }
        if (J.i(o, "status") != from) {
            return J.sc(-1);
        }
        o.addProperty("status", to);
        for (JsonElement e : o.getAsJsonArray("item")) {
            JsonArray undo = e.getAsJsonObject().getAsJsonArray("undo");
            for (JsonElement u : undo == null ? new JsonArray() : undo) {
                JsonObject x = u.getAsJsonObject();
                String table = J.s(x, "table");
                int id = J.i(x, "id");
                JsonObject row = q.store.row(table, id);
                switch (J.s(x, "op")) {
                    case "dec":
                        if (row != null) {
                            row.addProperty(J.s(x, "key"), Math.max(0, J.i(row, J.s(x, "key")) - J.i(x, "n")));
                        }
                        break;
                    case "del":
                        q.store.delete(table, r -> J.i(r, "id") == id);
                        break;
                    default:
                        if (row != null) {
                            row.addProperty("status", 0);
                        }
                }
            }
        }
        return J.ok();
    }

    /**
     * A refund of one of the caller's paid orders: a reason is needed, and the amount asked (refund_money, default
     * the whole order) must be above 0 and at most the order's money; both are kept on the order (20 → 50).
     */
    private static Object refund(Req q) {
        int me = J.i(q.me(), "id");
        String reason = q.need("refund_reason");
        JsonObject o = q.store.row("orders", q.i("order_id", -1));
        if (o == null || J.i(o, "user_id") != me) {
            return J.sc(-6);
        }
        double asked = q.d("refund_money", J.d(o, "money"));
        if (asked <= 0 || asked > J.d(o, "money")) {
            return J.sc(-1);
        }
        JsonObject out = (JsonObject) change(q, "order_id", 20, 50);
        if (J.i(out, "statusCode") == 0) {
            o.addProperty("refund_reason", reason);
            o.addProperty("refund_money", asked);
            o.addProperty("refund_time", J.now());
        }
        return out;
    }

    /** Paid, unrefunded items of type 3 (stadium cards) of the caller. */
    private static List<JsonObject> cards(Req q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : q.store.ordersOf(J.i(q.me(), "id"))) {
            int st = J.i(o, "status");
            if (st < 20 || st > 40) {
                continue;
            }
            for (JsonElement e : o.getAsJsonArray("item")) {
                JsonObject it = e.getAsJsonObject();
                if (J.i(it, "type") == 3) {
                    out.add(J.o("orderItemId", J.i(it, "orderItemId"), "money", J.d(o, "money"), "price", J.d(it, "price"),
                            "extra_info", J.s(it, "extra_info"), "title", J.s(it, "title"),
                            "create_time", J.s(o, "create_time"), "id", J.i(o, "id"), "num", J.i(it, "num")));
                }
            }
        }
        return out;
    }

    private static Object myCards(Req q) {
        return J.ok("stadiumCard", J.arr(cards(q)));
    }

    private static Object cardDetail(Req q) {
        int id = q.i("orderItemId", -1);
        for (JsonObject c : cards(q)) {
            if (J.i(c, "orderItemId") == id) {
                return J.ok("stadiumCardDetail", J.arr(List.of(J.pick(c, "extra_info", "title", "orderItemId"))));
            }
        }
        return J.sc(-6);
    }

    // ---- collections --------------------------------------------------------------------------------------

    static boolean collected(Req q, int type, int entryId) {
        int me = q.myId();
        return q.store.first("collections", c -> J.i(c, "user_id") == me && J.i(c, "type") == type
                && J.i(c, "entry_id") == entryId) != null;
    }

    /** Adds (once) or removes the caller's collection of an entity that must exist. */
    static Object collect(Req q, int type, String param, boolean add) {
        int me = J.i(q.me(), "id");
        int id = q.i(param, -1);
        q.store.need(COLLECTION_TABLES[type - 37], id);
        q.store.delete("collections", c -> J.i(c, "user_id") == me && J.i(c, "type") == type && J.i(c, "entry_id") == id);
        if (add) {
            q.store.insert("collections", J.o("user_id", me, "type", type, "entry_id", id));
        }
        return J.ok();
    }

    private static Object myCollections(Req q) {
        int me = J.i(q.me(), "id");
        int type = q.i("type", 37);
        if (type < 37 || type > 41) {
            return J.sc(-1);
        }
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> mine = q.store.where("collections", c -> J.i(c, "user_id") == me && J.i(c, "type") == type);
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject c = mine.get(i);
            JsonObject e = q.store.row(COLLECTION_TABLES[type - 37], J.i(c, "entry_id"));
            if (e != null) {
                rows.add(J.with(e, "collectionId", J.i(c, "id"), "entry_id", J.i(e, "id"), "user_id", me, "type", type));
            }
        }
        return J.ok(COLLECTION_KEYS[type - 37], J.page(rows, q.pn(), q.ps(10)));
    }

    // ---- feedback -----------------------------------------------------------------------------------------

    /** Keeps the caller's feedback ("意见建议"): content must not be empty. */
    private static Object suggest(Req q) {
        int me = J.i(q.me(), "id");
        q.store.insert("suggestions", J.o("user_id", me, "content", q.need("content"), "create_time", J.now()));
        return J.ok();
    }

    // ---- comments -----------------------------------------------------------------------------------------

    /** Adds the caller's comment on a field / ticket / course; the order it names (order_no), if used (30), → 40. */
    static Object comment(Req q, String target, String idParam) {
        JsonObject me = q.me();
        int id = q.i(idParam, -1);
        q.store.need(target, id);
        int score = q.i("score", 0);
        String content = q.s("content", "").trim();
        if (score < 1 || score > 5 || content.isEmpty()) {
            return J.sc(-1);
        }
        q.store.insert("comments", J.o("target", target, "target_id", id, "user_id", J.i(me, "id"), "score", score,
                "content", content, "date", J.now()));
        String no = q.s("orderId");
        JsonObject o = no == null ? null : q.store.first("orders", x -> no.equals(J.s(x, "order_no")));
        if (o != null && J.i(o, "user_id") == J.i(me, "id") && J.i(o, "status") == 30) {
            o.addProperty("status", 40);
        }
        return J.ok();
    }

    /** Comments on one entity, newest first, as {head_img, nickname, score, content, date}. */
    static List<JsonObject> comments(Store s, String target, int id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : s.where("comments", c -> target.equals(J.s(c, "target")) && J.i(c, "target_id") == id)) {
            JsonObject u = s.row("users", J.i(c, "user_id"));
            out.add(0, J.o("head_img", u == null ? UserApi.DEFAULT_HEAD : UserApi.head(u),
                    "nickname", u == null ? "" : UserApi.shownName(u), "score", J.i(c, "score"),
                    "content", J.s(c, "content"), "date", J.s(c, "date")));
        }
        return out;
    }

    static double average(List<JsonObject> comments) {
        double sum = 0;
        for (JsonObject c : comments) {
            sum += J.i(c, "score");
        }
        return comments.isEmpty() ? 0 : Math.round(sum / comments.size() * 10) / 10.0;
    }

    /** The page reply of /…/getCommentList. */
    static Object commentList(Req q, String target) {
        return J.ok("comment", J.page(comments(q.store, target, q.i("id", -1)), q.pn(), q.ps(10)));
    }
}
