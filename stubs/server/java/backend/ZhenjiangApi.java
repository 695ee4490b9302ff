// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The city's sport directory: coaches, social-sport instructors, referees (paths "/{pn}-{ps}[-{word}]"),
 * fitness-equipment sites and their devices, fitness trails, exercise points, lottery outlets (query lists).
 */
final class ZhenjiangApi {
    private ZhenjiangApi() {
    }

    static void routes(Router r) {
        r.prefix("/coach/getList/", q -> people(q, "coaches", false, "name", "coaching_project"))
                .prefix("/coach/getCoachInfo/", q -> one(q, "coaches"))
                .prefix("/instructor/getList/", q -> people(q, "instructors", false, "name", "guidance_project"))
                .prefix("/instructor/typeInstructor/", q -> people(q, "instructors", true, "guidance_project"))
                .prefix("/instructor/getInstructorInfo/", q -> one(q, "instructors"))
                .prefix("/referee/getList/", q -> people(q, "referees", false, "name", "referee_project"))
                .prefix("/referee/typeReferee/", q -> people(q, "referees", true, "referee_project"))
                .prefix("/referee/getRefreeInfo/", q -> one(q, "referees"))
                .on("/equipment/getList", q -> places(q, "equipment", "equipment_title", "location"))
                .on("/repair/newRepair", ZhenjiangApi::repair)
                .prefix("/equipment/getListByPath/", q -> {
                    String[] p = q.restParts(3);
                    int site = p.length > 2 ? (int) J.d(J.o("v", p[2]), "v") : -1;
                    q.store.need("equipment", site);
                    return NewsApi.paged(q, q.store.where("equipmentDevices", d -> J.i(d, "site_id") == site));
                })
                .on("/trail/getList", q -> places(q, "trails", "title", "location"))
                .on("/practicePoint/getList", q -> places(q, "practicePoints", "title", "location"))
                .on("/lottery/getList", q -> places(q, "lotteries", "title", "location"));
    }

    /** An online repair report, kept with the token's user (−1 without one). */
    private static Object repair(Req q) {
        q.store.insert("repairs", J.o("user_id", q.myId(), "name", q.need("name"), "location", q.need("location"),
                "description", q.need("description"), "create_time", J.now()));
        return J.ok();
    }

    /**
     * "{pn}-{ps}[-{word}]": a page of people whose fields contain the word; −6 when a search word finds nobody
     * (a type filter that finds nobody is an empty page).
     */
    private static Object people(Req q, String table, boolean wordRequired, String... keys) {
        String[] p = q.restParts(3);
        String word = p.length > 2 ? p[2].trim() : null;
        if (wordRequired && (word == null || word.isEmpty())) {
            return J.sc(-1);
        }
        List<JsonObject> rows = Lists.search(q.store.table(table), word, keys);
        JsonObject out = NewsApi.paged(q, rows);
        if (rows.isEmpty() && !wordRequired && word != null && !word.isEmpty()) {
            out.addProperty("statusCode", -6);
        }
        return out;
    }

    /** "/{id}": one record, flat, with statusCode; an unknown id has no "id" (the screens then show nothing). */
    private static Object one(Req q, String table) {
        JsonObject row = q.store.row(table, (int) J.d(J.o("v", q.rest.replace("/", "")), "v"));
        return row == null ? J.sc(-6) : J.with(row, "statusCode", 0);
    }

    /** Query lists: searchKey filters, nearest first when longitude/latitude are sent; −6 when a search finds nothing. */
    private static Object places(Req q, String table, String... keys) {
        String key = q.s("searchKey");
        List<JsonObject> rows = Lists.search(q.store.table(table), key, keys);
        rows = Lists.nearest(rows, q, "latitude", "longitude");
        JsonObject out = J.flatPage(rows, q.pn(), q.ps(10));
        if (rows.isEmpty() && key != null) {
            out.addProperty("statusCode", -6);
        }
        return out;
    }
}
