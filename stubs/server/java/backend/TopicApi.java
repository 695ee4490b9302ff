// Part of the replacement of the app's backend, which cannot be had (stubs/server; see BackendServer.java).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Topics, replies and praise, one store for all three places that have them: clubs (/club/…, entryType 1),
 * circles (/forum/…, entryType 2) and Tihui matches (/match/…, entryType 3).
 */
final class TopicApi {
    static final String[] PREFIXES = {"/club/", "/forum/", "/match/"};
    static final String[] OWNERS = {"clubs", "circles", "tmatches"};

    private TopicApi() {
    }

    static void routes(Router r) {
        for (int i = 0; i < PREFIXES.length; i++) {
            final int type = i + 1;
            String p = PREFIXES[i];
            r.on(p + "getTopicList", q -> list(q, type))
                    .on(p + "addTopic", q -> add(q, type))
                    .on(p + "addPraise", TopicApi::praise)
                    .on(p + "addReply", TopicApi::reply)
                    .on(p + "getReplyList", TopicApi::replies);
        }
    }

    /** A topic as the lists show it, with the author and the caller's praise flag. */
    static JsonObject row(Req q, JsonObject t) {
        JsonObject u = q.store.row("users", J.i(t, "creator_id"));
        int id = J.i(t, "id"), me = q.myId();
        boolean praised = q.store.first("praises", p -> J.i(p, "topic_id") == id && J.i(p, "user_id") == me) != null;
        return J.with(t, "creator_name", u == null ? "" : UserApi.shownName(u), "creator_head",
                u == null ? UserApi.DEFAULT_HEAD : UserApi.head(u), "is_praised", praised ? 1 : 0);
    }

    private static Object list(Req q, int type) {
        int entry = q.i("entryId", q.i("circleId", -1));
        q.store.need(OWNERS[type - 1], entry);
        List<JsonObject> rows = q.store.where("topics", t -> J.i(t, "entry_type") == type && J.i(t, "entry_id") == entry);
        rows = J.sorted(rows, (a, b) -> J.i(b, "id") - J.i(a, "id"));
        return J.ok("page", J.page(J.map(rows, t -> row(q, t)), q.pn(), q.ps(10)));
    }

    /** images arrive as "[a.jpg, b.jpg]" (a Java list's text) and are kept as a JSON array text of /file paths. */
    static String images(String v) {
        JsonArray a = new JsonArray();
        String inner = v == null ? "" : v.trim().replaceAll("^\\[|\\]$", "");
        for (String s : inner.split(",")) {
            String p = Store.imagePath(s.trim());
            if (p != null) {
                a.add(p);
            }
        }
        return a.toString();
    }

    private static Object add(Req q, int type) {
        JsonObject me = q.me();
        int entry = q.i("entryId", -1);
        q.store.need(OWNERS[type - 1], entry);
        String content = q.need("content");
        String title = content.split("\n")[0];
        q.store.insert("topics", J.o("entry_type", type, "entry_id", entry,
                "title", title.length() > 20 ? title.substring(0, 20) : title, "content", content,
                "images", images(q.s("images")), "creator_id", J.i(me, "id"), "create_time", J.now(), "praise", 0));
        return J.ok();
    }

    /** Praises a topic once per user; a repeat answers −1. */
    private static Object praise(Req q) {
        int me = J.i(q.me(), "id");
        JsonObject t = q.store.need("topics", q.i("topicId", -1));
        int id = J.i(t, "id");
        if (q.store.first("praises", p -> J.i(p, "topic_id") == id && J.i(p, "user_id") == me) != null) {
            return J.sc(-1);
        }
        q.store.insert("praises", J.o("topic_id", id, "user_id", me));
        t.addProperty("praise", J.i(t, "praise") + 1);
        return J.ok("praise", J.i(t, "praise"));
    }

    private static Object reply(Req q) {
        JsonObject me = q.me();
        JsonObject t = q.store.need("topics", q.i("topicId", -1));
        String content = q.need("content");
        int to = q.i("replyTo", 0);
        JsonObject parent = to == 0 ? null : q.store.row("replies", to);
        if (to != 0 && (parent == null || J.i(parent, "topic_id") != J.i(t, "id"))) {
            return J.sc(-1);
        }
        int root = parent == null ? 0 : J.i(parent, "root_reply") == 0 ? to : J.i(parent, "root_reply");
        q.store.insert("replies", J.o("topic_id", J.i(t, "id"), "content", content, "creator_id", J.i(me, "id"),
                "create_time", J.now(), "reply_to_id", to, "root_reply", root));
        return J.ok();
    }

    /** All replies of a topic, oldest first, every key present (the screens read them with get). */
    private static Object replies(Req q) {
        int id = J.i(q.store.need("topics", q.i("topicId", -1)), "id");
        List<JsonObject> rows = J.map(q.store.where("replies", x -> J.i(x, "topic_id") == id), x -> {
            JsonObject u = q.store.row("users", J.i(x, "creator_id"));
            JsonObject parent = q.store.row("replies", J.i(x, "reply_to_id"));
            JsonObject pu = parent == null ? null : q.store.row("users", J.i(parent, "creator_id"));
            return J.o("id", J.s(x, "id"), "creator_head", u == null ? UserApi.DEFAULT_HEAD : UserApi.head(u),
                    "creator_name", u == null ? "" : UserApi.shownName(u), "create_time", J.s(x, "create_time"),
                    "content", J.s(x, "content"), "creator_id", J.s(x, "creator_id"), "root_reply", J.s(x, "root_reply"),
                    "topic_id", J.s(x, "topic_id"), "reply_to_id", J.s(x, "reply_to_id"),
                    "reply_to_name", pu == null ? "" : UserApi.shownName(pu), "reply_to", pu == null ? "0" : J.s(pu, "id"));
        });
        return J.ok("page", J.page(rows, 1, Math.max(1, rows.size())));
    }
}
