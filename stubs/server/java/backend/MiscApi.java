// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.JsonObject;

/** App start (update check, sport types, banners), city lookups, the old password-question paths, static pages, images. */
final class MiscApi {
    private MiscApi() {
    }

    static void routes(Router r) {
        r.on("/update/checkUpdate", MiscApi::checkUpdate)
                .prefix("/talent/getList/", q -> NewsApi.paged(q, q.store.table("sportTypes")))
                .on("/appbanner/getList", q -> J.ok("list", J.arr(J.sorted(q.store.table("banners"),
                        (a, b) -> J.i(a, "order_num") - J.i(b, "order_num")))))
                .on("/base/area/getCityByCode", q -> {
                    String code = q.need("code");
                    JsonObject a = q.store.first("areas", x -> code.equals(J.s(x, "code")));
                    return a == null ? J.sc(-6) : J.ok("name", J.s(a, "name"), "id", J.i(a, "id"));
                })
                .on("/mine/find/getQuestionList", q -> J.o("returnCode", q.store.userByPhone(q.s("username")) == null ? -404 : 0))
                .on("/procopol.html", q -> NewsApi.html(200, J.s(J.o("v", q.store.setting("protocol")), "v", "")))
                .prefix("/file/", MiscApi::file);
    }

    /** updateFlag 1 with the APK path when the sent versionCode is below the latest one in settings. */
    private static Object checkUpdate(Req q) {
        JsonObject latest = q.store.setting("update") == null ? new JsonObject() : q.store.setting("update").getAsJsonObject();
        int sent = q.i("versionCode", -1);
        if (sent < 0) {
            return J.sc(-1);
        }
        boolean newer = sent < J.i(latest, "versionCode");
        return newer ? J.ok("updateFlag", 1, "path", J.s(latest, "path"), "versionName", J.s(latest, "versionName"))
                : J.ok("updateFlag", 0);
    }

    private static Object file(Req q) throws Exception {
        byte[] b = q.store.file(q.rest);
        if (b == null) {
            return new Router.Raw(404, "text/plain", new byte[0]);
        }
        String name = q.rest.toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
        return new Router.Raw(200, type, b);
    }
}
