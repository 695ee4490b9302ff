// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Clubs (top-level and son clubs), membership ("clubMembers"), club activities and their sign-ups (order type 7).
 * Topics of clubs are in TopicApi; step ranks in WalkApi.
 */
final class ClubApi {
    private ClubApi() {
    }

    static void routes(Router r) {
        r.on("/club/mainPage", q -> clubPage(q, Lists.nearest(q.store.table("clubs"), q, "latitude", "longitude")))
                .on("/club/getSearchList", q -> clubPage(q, Lists.search(q.store.table("clubs"), q.s("words"), "title")))
                .on("/club/sonClubList", q -> clubPage(q, q.store.where("clubs", c -> J.i(c, "parent_id") == q.i("father_id", -2))))
                .on("/club/myClubList", ClubApi::myClubs)
                .on("/club/details", q -> details(q, q.store.need("clubs", q.i("id", -1))))
                .on("/club/sonClubDetails", q -> details(q, q.store.need("clubs", q.i("son_id", -1))))
                .on("/club/fatherClub", q -> J.ok("fatherClubList", J.arr(J.map(q.store.where("clubs",
                        c -> J.i(c, "parent_id") == 0), c -> J.pick(c, "id", "title")))))
                .on("/club/clubType", q -> J.ok("clubTypes", J.arr(q.store.table("clubTypes"))))
                .on("/club/createClub", ClubApi::createClub)
                .on("/club/joinClub", q -> membership(q, true))
                .on("/club/quitClub", q -> membership(q, false))
                .on("/club/activityList", q -> {
                    int club = J.i(q.store.need("clubs", q.i("club_id", -1)), "id");
                    List<JsonObject> rows = q.store.where("clubActivities", a -> J.i(a, "club_id") == club);
                    return J.ok("clubActivityList", J.page(J.sorted(rows, (a, b) -> J.i(b, "id") - J.i(a, "id")), q.pn(), q.ps(10)));
                })
                .on("/club/activityDetails", ClubApi::activityDetails)
                .on("/club/activitySign", ClubApi::activitySign)
                .on("/club/createClubActivity", ClubApi::createActivity)
                .on("/club/activityLeaderList", q -> J.ok("users", J.arr(members(q.store,
                        J.i(q.store.need("clubs", q.i("club_id", -1)), "id")))));
    }

    static boolean isMember(Store s, int club, int user) {
        return s.first("clubMembers", m -> J.i(m, "club_id") == club && J.i(m, "user_id") == user) != null;
    }

    /** Members of a club as user rows {id, nickname, name, sex, birthday, tel, head_img, points}. */
    static List<JsonObject> members(Store s, int club) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : s.where("clubMembers", m -> J.i(m, "club_id") == club)) {
            JsonObject u = s.row("users", J.i(m, "user_id"));
            if (u != null) {
                out.add(UserApi.person(u));
            }
        }
        return out;
    }

    /** A club row: member count as sign_num, type name, is_son, and is_member for the caller. */
    static JsonObject club(Req q, JsonObject c) {
        int id = J.i(c, "id");
        JsonObject type = q.store.row("clubTypes", J.i(c, "club_type"));
        return J.with(c, "sign_num", members(q.store, id).size(), "typeName", J.s(type, "type_name", ""),
                "is_son", J.i(c, "parent_id") != 0 ? 1 : 0, "is_member", isMember(q.store, id, q.myId()) ? 1 : 0);
    }

    /** List form: province, city and distinct as text. */
    private static JsonObject listRow(Req q, JsonObject c) {
        return J.with(club(q, c), "province", J.s(c, "province", ""), "city", J.s(c, "city", ""),
                "distinct", J.s(c, "distinct", ""));
    }

    private static Object clubPage(Req q, List<JsonObject> rows) {
        return J.ok("clubMainList", J.page(J.map(rows, c -> listRow(q, c)), q.pn(), q.ps(10)));
    }

    private static Object myClubs(Req q) {
        int me = J.i(q.me(), "id");
        List<JsonObject> created = J.map(q.store.where("clubs", c -> J.i(c, "creator_id") == me), c -> club(q, c));
        List<JsonObject> joined = J.map(q.store.where("clubs", c -> J.i(c, "creator_id") != me
                && isMember(q.store, J.i(c, "id"), me)), c -> club(q, c));
        return J.ok("myCreate", J.arr(created), "myJoin", J.arr(joined));
    }

    private static Object details(Req q, JsonObject c) {
        JsonObject d = J.with(club(q, c), "location", J.s(c, "club_adress", ""), "topic_id", J.i(c, "id"));
        return J.ok("clubDetails", d, "users", J.arr(members(q.store, J.i(c, "id"))));
    }

    private static Object createClub(Req q) {
        JsonObject me = q.me();
        String title = q.need("title");
        int parent = q.i("parent_id", 0);
        if (parent != 0 && q.store.row("clubs", parent) == null) {
            return J.sc(-1);
        }
        if (q.store.first("clubs", c -> title.equals(J.s(c, "title"))) != null) {
            return J.sc(-1);
        }
        JsonObject c = q.store.insert("clubs", J.o("title", title, "head_banner", Store.imagePath(q.s("head_banner")),
                "banner_img", Store.imagePath(q.s("banner_img")), "club_synopsis", q.s("club_synopsis", ""),
                "club_adress", q.s("club_adress", ""), "longitude", q.d("longitude", 0), "latitude", q.d("latitude", 0),
                "province", q.i("province", 0), "city", q.i("city", 0), "distinct", q.i("distinct", 0),
                "club_type", q.i("club_type", 0), "parent_id", parent, "creator_id", J.i(me, "id"), "club_state", 1,
                "sign_sum", 200, "sign_start", J.now(), "sign_end", "", "create_time", J.now(), "club_rule", "",
                "share_title", title, "share_des", q.s("club_synopsis", ""), "share_url", ""));
        q.store.insert("clubMembers", J.o("club_id", J.i(c, "id"), "user_id", J.i(me, "id")));
        return J.ok("id", J.i(c, "id"));
    }

    /** Join (−16 when already a member, −13 when full) or quit (−1 when not a member; the creator stays). */
    private static Object membership(Req q, boolean join) {
        int me = J.i(q.me(), "id");
        int son = q.i("son_id", -1);
        JsonObject c = q.store.need("clubs", son != -1 ? son : q.i("club_id", -1));
        int id = J.i(c, "id");
        boolean member = isMember(q.store, id, me);
        if (join) {
            if (member) {
                return J.sc(-16);
            }
            if (J.i(c, "sign_sum") > 0 && members(q.store, id).size() >= J.i(c, "sign_sum")) {
                return J.sc(-13);
            }
            q.store.insert("clubMembers", J.o("club_id", id, "user_id", me));
            return J.ok();
        }
        if (!member || J.i(c, "creator_id") == me) {
            return J.sc(-1);
        }
        q.store.delete("clubMembers", m -> J.i(m, "club_id") == id && J.i(m, "user_id") == me);
        return J.ok();
    }

    // ---- activities ---------------------------------------------------------------------------------------

    private static Object activityDetails(Req q) {
        JsonObject a = q.store.need("clubActivities", q.i("activity_id", -1));
        int id = J.i(a, "id");
        JsonObject e = MatchApi.enrolment(q, "activity", id);
        int status;
        if (e != null) {
            JsonObject o = q.store.row("orders", J.i(e, "order_id"));
            status = o != null && J.i(o, "status") == 10 ? 10 : 1;
        } else {
            status = J.i(a, "sign_sum") > 0 && J.i(a, "sign_num") >= J.i(a, "sign_sum") ? 2 : q.user() == null ? -1 : 0;
        }
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject x : q.store.where("enrolments", x -> "activity".equals(J.s(x, "kind")) && J.i(x, "match_id") == id)) {
            JsonObject u = q.store.row("users", J.i(x, "user_id"));
            if (u != null) {
                users.add(UserApi.person(u));
            }
        }
        return J.ok("clubActivityDetails", a, "status", status, "users", J.arr(users));
    }

    private static Object activitySign(Req q) {
        JsonObject me = q.me();
        JsonObject form = MatchApi.signForm(q);
        JsonObject a = q.store.need("clubActivities", q.i("activity_id", -1));
        int id = J.i(a, "id");
        if (MatchApi.enrolment(q, "activity", id) != null) {
            return J.sc(-12);
        }
        if (J.i(a, "sign_sum") > 0 && J.i(a, "sign_num") >= J.i(a, "sign_sum")) {
            return J.sc(-13);
        }
        a.addProperty("sign_num", J.i(a, "sign_num") + 1);
        JsonObject e = q.store.insert("enrolments", J.with(form, "kind", "activity", "user_id", J.i(me, "id"), "match_id", id));
        JsonObject c = q.store.row("clubs", J.i(a, "club_id"));
        JsonObject extra = J.o("clubActivityId", id, "clubActivitySignId", J.i(e, "id"),
                "clubActivityStartTime", J.time(J.s(a, "start_time")), "clubActivityTitle", J.s(a, "title"),
                "clubId", J.i(a, "club_id"), "clubTitle", J.s(c, "title", ""));
        JsonObject order = OrderApi.create(q.store, me, 7, List.of(OrderApi.item(7, J.s(a, "title"), J.d(a, "activity_price"),
                1, extra, OrderApi.dec("clubActivities", id, "sign_num", 1), OrderApi.del("enrolments", J.i(e, "id")))));
        e.addProperty("order_id", J.i(order, "id"));
        return OrderApi.created(order);
    }

    /** "yyyy-MM-dd" from the create screens → "yyyy-MM-dd HH:mm:ss" as the detail screens parse it. */
    private static String dateTime(String v, String time) {
        return v == null ? "" : v.length() == 10 ? v + " " + time : v;
    }

    /** The photos of a new activity: a JSON array of names from /file/upload/2, kept as /file paths. */
    private static JsonArray photos(String v) {
        JsonArray out = new JsonArray();
        if (v != null) {
            try {
                for (JsonElement e : JsonParser.parseString(v).getAsJsonArray()) {
                    String p = Store.imagePath(e.getAsString());
                    if (p != null) {
                        out.add(p);
                    }
                }
            } catch (RuntimeException e) {
                throw new Fail(-1);
            }
        }
        return out;
    }

    private static Object createActivity(Req q) {
        JsonObject me = q.me();
        JsonObject c = q.store.need("clubs", q.i("club_id", -1));
        if (!isMember(q.store, J.i(c, "id"), J.i(me, "id"))) {
            return J.sc(-1);
        }
        String title = q.need("title");
        String start = dateTime(q.need("start_time"), "00:00:00");
        JsonObject a = q.store.insert("clubActivities", J.o("title", title, "banner_img", Store.imagePath(q.s("banner_img")),
                "start_time", start, "end_time", dateTime(q.s("end_time", q.s("start_time")), "23:59:59"),
                "sign_start", J.now(), "sign_end", dateTime(q.s("sign_end", q.s("start_time")), "23:59:59"),
                "province", q.i("province", 0), "city", q.i("city", 0), "distinct", q.i("distinct", 0),
                "activity_price", q.d("activity_price", 0), "club_id", J.i(c, "id"),
                "activity_leader", q.i("activity_leader", J.i(me, "id")), "phone_id", q.s("phone_id", ""),
                "sign_sum", q.i("sign_sum", 0), "sign_num", 0, "activity_details", q.s("activity_details", ""),
                "activity_synopsis", q.s("activity_details", ""), "club_adress", q.s("activity_adress", ""),
                "longitude", q.d("longitude", 0), "latitude", q.d("latitude", 0), "creator_id", J.i(me, "id"),
                "images", photos(q.s("images")), "create_time", J.now(), "activity_state", 1, "activity_type", 1, "sign_rule", "",
                "share_title", title, "share_des", "", "share_url", ""));
        a.addProperty("topic_id", J.i(a, "id"));
        return J.ok("id", J.i(a, "id"));
    }
}
