// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Steps: uploads add to the user's day total ("steps" rows {user_id, day, step}); club ranks sum them. */
final class WalkApi {
    private WalkApi() {
    }

    static void routes(Router r) {
        r.on("/walk/uploadStep", WalkApi::upload)
                .on("/walk/getClubDayRank", WalkApi::rank)
                .on("/walk/dailyDevice/getRecentHistory", q -> {
                    int step = steps(q.store, J.i(q.me(), "id"), 0);
                    return J.ok("stepcount", step, "calorie", Math.round(step * 0.04), "fat", Math.round(step * 0.004));
                });
    }

    /** First day (yyyy-MM-dd) of the period: 0 today, 1 this week (Monday), 2 this month, 3 this year, 4 ever. */
    static String since(int period) {
        Calendar c = Calendar.getInstance();
        switch (period) {
            case 0:
                return J.today();
            case 1:
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                if (c.getTimeInMillis() > System.currentTimeMillis()) {
                    c.add(Calendar.DAY_OF_MONTH, -7);
                }
                break;
            case 2:
                c.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case 3:
                c.set(Calendar.DAY_OF_YEAR, 1);
                break;
            default:
                return "0000-00-00";
        }
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** A user's steps over the period (see {@link #since}). */
    static int steps(Store s, int user, int period) {
        String from = since(period);
        int sum = 0;
        for (JsonObject x : s.where("steps", x -> J.i(x, "user_id") == user && J.s(x, "day", "").compareTo(from) >= 0)) {
            sum += J.i(x, "step");
        }
        return sum;
    }

    private static Object upload(Req q) {
        JsonObject me = q.me();
        int step = q.i("step", -1);
        if (step < 0) {
            return J.sc(-1);
        }
        int id = J.i(me, "id");
        String today = J.today();
        JsonObject row = q.store.first("steps", x -> J.i(x, "user_id") == id && today.equals(J.s(x, "day")));
        if (row == null) {
            row = q.store.insert("steps", J.o("user_id", id, "day", today, "step", 0));
        }
        row.addProperty("step", J.i(row, "step") + step);
        String now = J.now();
        me.addProperty("last_upload_time", now);
        return J.ok("total", J.i(row, "step"), "time", now);
    }

    private static Object rank(Req q) {
        int son = q.i("son_id", -1);
        JsonObject c = q.store.need("clubs", son != -1 ? son : q.i("clubId", -1));
        int period = Math.max(0, Math.min(2, q.i("rankType", 0)));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : ClubApi.members(q.store, J.i(c, "id"))) {
            rows.add(J.o("user_id", J.i(u, "id"), "nickname", UserApi.shownName(u), "head_img", J.s(u, "head_img"),
                    "step", steps(q.store, J.i(u, "id"), period)));
        }
        rows.sort((a, b) -> J.i(b, "step") - J.i(a, "step"));
        JsonObject mine = null;
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("rank", i + 1);
            if (J.i(rows.get(i), "user_id") == q.myId()) {
                mine = rows.get(i);
            }
        }
        JsonObject u = q.user();
        if (mine == null) {
            mine = u == null ? J.o("rank", 0, "nickname", "", "head_img", UserApi.DEFAULT_HEAD, "step", 0, "user_id", -1)
                    : J.o("rank", 0, "nickname", UserApi.shownName(u), "head_img", UserApi.head(u),
                    "step", steps(q.store, J.i(u, "id"), period), "user_id", J.i(u, "id"));
        }
        return J.ok("list", J.page(rows, q.pn(), q.ps(Math.max(1, rows.size()))), "mystep", mine);
    }
}
