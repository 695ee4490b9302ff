// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Circles and their members ("circleMembers"); the creator is a member and the admin. Topics are in TopicApi. */
final class CircleApi {
    private CircleApi() {
    }

    static void routes(Router r) {
        r.on("/circle/getList", CircleApi::list)
                .on("/circle/allMyJoinCircle", q -> {
                    int me = J.i(q.me(), "id");
                    return J.ok("list", J.arr(J.map(q.store.where("circles", c -> joined(q.store, J.i(c, "id"), me)),
                            c -> row(q, c))));
                })
                .on("/circle/getUserList", CircleApi::users)
                .on("/circle/add", CircleApi::add)
                .prefix("/circle/join/", CircleApi::join)
                .prefix("/circle/quit/", CircleApi::quit)
                .prefix("/circle/remove/", CircleApi::remove);
    }

    static boolean joined(Store s, int circle, int user) {
        return s.first("circleMembers", m -> J.i(m, "circle_id") == circle && J.i(m, "user_id") == user) != null;
    }

    /** A circle row with creator name, type name, member count and the caller's is_join / is_admin. */
    static JsonObject row(Req q, JsonObject c) {
        int id = J.i(c, "id"), me = q.myId();
        JsonObject u = q.store.row("users", J.i(c, "creator_id"));
        JsonObject type = q.store.row("circleTypes", J.i(c, "type"));
        return J.with(c, "creator_name", u == null ? "" : UserApi.shownName(u), "type_name", J.s(type, "name", ""),
                "user_count", q.store.where("circleMembers", m -> J.i(m, "circle_id") == id).size(),
                "is_join", joined(q.store, id, me) ? 1 : 0, "is_admin", J.i(c, "creator_id") == me ? 1 : 0);
    }

    private static Object list(Req q) {
        List<JsonObject> rows = Lists.search(q.store.table("circles"), q.s("filter"), "name");
        rows = Lists.byParam(rows, q, "type", "type");
        return J.ok("page", J.page(J.map(rows, c -> row(q, c)), q.pn(), q.ps(10)));
    }

    /** A new circle of the caller, who becomes its first member and its admin; a name already taken answers −1. */
    private static Object add(Req q) {
        int me = J.i(q.me(), "id");
        String name = q.need("name");
        String introduce = q.need("introduce");
        if (q.store.first("circles", c -> name.equals(J.s(c, "name"))) != null) {
            return J.sc(-1);
        }
        JsonObject c = q.store.insert("circles", J.o("name", name, "introduce", introduce, "type", 0,
                "create_time", J.now(), "creator_id", me, "head_img", "/file/img/circle.png"));
        q.store.insert("circleMembers", J.o("circle_id", J.i(c, "id"), "user_id", me));
        return J.ok("id", J.i(c, "id"));
    }

    private static Object users(Req q) {
        int id = J.i(q.store.need("circles", q.i("circleId", -1)), "id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : q.store.where("circleMembers", m -> J.i(m, "circle_id") == id)) {
            JsonObject u = q.store.row("users", J.i(m, "user_id"));
            if (u != null) {
                rows.add(J.pick(UserApi.profile(u), "id", "tel", "login_id", "name", "nickname", "sex", "birthday", "head_img"));
            }
        }
        return J.ok("page", J.page(rows, q.pn(), q.ps(10)));
    }

    private static JsonObject circle(Req q) {
        try {
            return q.store.need("circles", Integer.parseInt(q.rest.trim()));
        } catch (NumberFormatException e) {
            throw new Fail(-1);
        }
    }

    private static Object join(Req q) {
        int me = J.i(q.me(), "id");
        int id = J.i(circle(q), "id");
        if (joined(q.store, id, me)) {
            return J.sc(-31);
        }
        q.store.insert("circleMembers", J.o("circle_id", id, "user_id", me));
        return J.ok();
    }

    private static Object quit(Req q) {
        int me = J.i(q.me(), "id");
        JsonObject c = circle(q);
        int id = J.i(c, "id");
        if (!joined(q.store, id, me) || J.i(c, "creator_id") == me) {
            return J.sc(-1);
        }
        q.store.delete("circleMembers", m -> J.i(m, "circle_id") == id && J.i(m, "user_id") == me);
        return J.ok();
    }

    private static Object remove(Req q) {
        int me = J.i(q.me(), "id");
        JsonObject c = circle(q);
        int id = J.i(c, "id");
        if (J.i(c, "creator_id") != me) {
            return J.sc(-1);
        }
        q.store.delete("circles", x -> J.i(x, "id") == id);
        q.store.delete("circleMembers", m -> J.i(m, "circle_id") == id);
        q.store.delete("topics", t -> J.i(t, "entry_type") == 2 && J.i(t, "entry_id") == id);
        return J.ok();
    }
}
