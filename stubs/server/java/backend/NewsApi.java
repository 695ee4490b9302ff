// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** News (with collection), the three headline feeds, fitness-check hospitals, bookings and reports, advice pages. */
final class NewsApi {
    private NewsApi() {
    }

    static void routes(Router r) {
        r.on("/news/getList", q -> J.ok("news", J.page(newest(q.store.table("news")), q.pn(), q.ps(20))))
                .on("/news/getDetail", q -> {
                    JsonObject n = q.store.need("news", q.i("id", -1));
                    return J.ok("collection", OrderApi.collected(q, 40, J.i(n, "id")), "newsDetail", n);
                })
                .on("/news/addCollection", q -> OrderApi.collect(q, 40, "id", true))
                .on("/news/removeCollection", q -> OrderApi.collect(q, 40, "id", false));
        for (String feed : new String[]{"appCityNews", "appMatchNews", "appZhenjiangNews"}) {
            r.prefix("/" + feed + "/getList/", q -> paged(q, newest(q.store.where("headlines", h -> feed.equals(J.s(h, "feed"))))));
        }
        r.prefix("/hospital/getList/", q -> paged(q, q.store.table("hospitals")))
                .on("/hospital/getAnnc", q -> J.ok("content", J.s(J.o("v", q.store.setting("hospitalNotice")), "v", "")))
                .on("/hospitalBook/newBook", NewsApi::book)
                .prefix("/appComprehensiveScore/getList/", q -> {
                    int me = J.i(q.me(), "id");
                    return paged(q, newest(q.store.where("reports", x -> J.i(x, "user_id") == me)));
                })
                .on("/client/advice/getLaughList", q -> advice(q, "laugh"))
                .on("/client/advice/getSubHealthList", q -> advice(q, "subHealth"))
                .prefix("/adviceDetailPage/", q -> {
                    JsonObject a = q.store.row("advice", (int) J.d(J.o("v", q.rest), "v"));
                    return a == null ? html(404, "<p>没有这篇文章</p>")
                            : html(200, "<h3>" + J.s(a, "title") + "</h3>" + J.s(a, "content", ""));
                });
    }

    static List<JsonObject> newest(List<JsonObject> rows) {
        return J.sorted(rows, (a, b) -> {
            int c = J.s(b, "post_date", "").compareTo(J.s(a, "post_date", ""));
            return c != 0 ? c : J.i(b, "id") - J.i(a, "id");
        });
    }

    /** A GsonUtil-wrapped page for paths "/…/{pn}-{ps}". */
    static JsonObject paged(Req q, List<JsonObject> rows) {
        String[] p = q.restParts(3);
        int pn = 1, ps = 10;
        try {
            pn = Integer.parseInt(p[0].trim());
            ps = p.length > 1 ? Integer.parseInt(p[1].trim()) : 10;
        } catch (NumberFormatException e) {
            throw new Fail(-1);
        }
        return J.flatPage(rows, pn, ps);
    }

    static Router.Raw html(int status, String body) {
        String page = "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
        return new Router.Raw(status, "text/html;charset=utf-8",
                BackendServer.absolute(J.el(page)).getAsString().getBytes(StandardCharsets.UTF_8));
    }

    private static Object book(Req q) {
        JsonObject me = q.me();
        JsonObject h = q.store.need("hospitals", q.i("hospital_id", -1));
        String date = q.need("date");
        if (J.time(date) == 0 || date.compareTo(J.today()) < 0) {
            return J.sc(-1);
        }
        q.store.insert("hospitalBooks", J.o("user_id", J.i(me, "id"), "hospital_id", J.i(h, "id"), "date", date,
                "create_time", J.now()));
        return J.ok();
    }

    private static Object advice(Req q, String kind) {
        List<JsonObject> rows = q.store.where("advice", a -> kind.equals(J.s(a, "type")));
        return J.ok("list", J.arr(rows), "pageSize", rows.size(), "totalRow", rows.size());
    }
}
