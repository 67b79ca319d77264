// Stand-in server part: feeds with their pictures, likes and comments, attendances (a scanned shop QR code) and subjects.
package com.raltavan.stub;

import static com.raltavan.stub.StubServer.fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Feeds {
    private static final Map<String, Object> TYPES = Store.rec("1", "分享", "2", "日志", "3", "店务", "4", "提醒", "5", "护理日志", "6", "回访", "7", "考勤", "11", "签到"),
            SUB_TYPES = Store.rec("11", "签到", "21", "日报告", "22", "周报告", "23", "月报告");
    private static final Pattern SUBJECT = Pattern.compile("#([^#]+)#");

    static void register(StubServer s) {
        Store st = s.store;
        feeds(s, "/feeds.json", (r, f) -> Store.same(f.get("company_id"), Shops.company(r)));
        feeds(s, "/feeds/of_shop.json", (r, f) -> Store.same(f.get("shop_id"), r.param("shop_id")));
        feeds(s, "/feeds/of_user.json", (r, f) -> Store.same(f.get("user_id"), r.param("user_id")));
        feeds(s, "/feeds/of_customer.json", (r, f) -> Store.same(f.get("customer_id"), r.param("customer_id")));
        feeds(s, "/feeds/of_at.json", (r, f) -> names(f.get("content"), "ats", r.param("user_id")));
        feeds(s, "/feeds/of_subject.json", (r, f) -> names(f.get("content"), "subjects", r.param("subject_id")));
        s.on("GET", "/feeds/:id.json", r -> json(s, r, s.must("feeds", r.id())));
        s.on("POST", "/feeds.json", r -> {
            Map<String, Object> f = r.fields("feed");
            f.keySet().removeAll(Arrays.asList("id", "feed_comments_count", "feed_favorites_count"));
            f.put("content", subjects(s, r, String.valueOf(Shops.text(f, "content"))));
            f.put("feed_attachments", images(s, r));
            return json(s, r, add(s, r, Shops.fill(f, "feed_type", 1, "feed_sub_type", 0, "customer_id", 0), r.user.get("shop_id")));
        });
        s.on("DELETE", "/feeds/:id.json", r -> {
            Object id = s.must("feeds", r.id()).get("id");
            for (String col : new String[]{"feed_comments", "feed_favorites"})
                for (Map<String, Object> x : st.find(col, x -> Store.same(x.get("feed_id"), id))) st.remove(col, x.get("id"));
            return st.remove("feeds", id);
        });
        s.on("POST", "/feed_favorites.json", r -> {
            Object feed = s.must("feeds", r.param("feed_favorite[feed_id]")).get("id");
            Map<String, Object> own = mine(st, r, feed);
            return user(s, own != null ? own : st.add("feed_favorites", Store.rec("feed_id", feed, "user_id", r.user.get("id"))));
        });
        s.on("DELETE", "/feed_favorites/:id.json", r -> st.remove("feed_favorites", s.must("feed_favorites", r.id()).get("id")));
        s.on("POST", "/feed_comments.json", r -> user(s, st.add("feed_comments", Shops.fill(Store.rec("feed_id", s.must("feeds", r.param("feed_comment[feed_id]")).get("id"),
                "user_id", r.user.get("id"), "content", r.param("feed_comment[content]"), "created_at", Shops.now()), "content", ""))));
        s.on("POST", "/attendances.json", r -> {
            JsonObject qr = obj(r.param("content")), text = new JsonObject();
            Map<String, Object> shop = st.get("shops", qr.has("shop_id") ? qr.get("shop_id").getAsString() : qr.has("id") ? qr.get("id").getAsString()
                    : String.valueOf(r.param("content")).trim());
            if (shop == null) throw fail("请扫描门店二维码");
            text.addProperty("text", shop.get("name") + " 打卡");
            return json(s, r, add(s, r, Store.rec("feed_type", 7, "feed_sub_type", 0, "customer_id", 0, "content", text.toString(),
                    "feed_attachments", new ArrayList<>()), shop.get("id")));
        });
        s.on("GET", "/subjects.json", r -> newest(r, Shops.ofCompany(s, "subjects", r), x -> Store.rec("id", x.get("id"), "name", x.get("name"),
                "new_create", String.valueOf(x.get("created_at")).startsWith(Shops.now().substring(0, 10)))));
    }

    private static void feeds(StubServer s, String path, BiPredicate<StubServer.Req, Map<String, Object>> p) {
        s.on("GET", path, r -> {
            String type = r.param("feed_type");
            return newest(r, s.store.find("feeds", f -> p.test(r, f) && (type == null || type.isEmpty() || Store.same(f.get("feed_type"), type))),
                    f -> json(s, r, f));
        });
    }

    /** Latest first, the page asked for, each record as f makes it. */
    static List<Object> newest(StubServer.Req r, List<Map<String, Object>> l, Function<Map<String, Object>, Object> f) {
        Collections.reverse(l);
        return StubServer.page(r, l).stream().map(f).collect(Collectors.toList());
    }

    /** Stores the feed as the caller's, in the given shop (and its company). */
    private static Map<String, Object> add(StubServer s, StubServer.Req r, Map<String, Object> f, Object shopId) {
        Map<String, Object> shop = s.store.get("shops", shopId);
        f.put("user_id", r.user.get("id"));
        f.put("shop_id", shopId == null ? 0 : shopId);
        f.put("company_id", shop == null ? Shops.company(r) : shop.get("company_id"));
        f.put("created_at", Shops.now());
        return s.store.add("feeds", f);
    }

    /** The feed with its names, pictures, likes, comments, their counts and the caller's own like id (0 if none). */
    private static Map<String, Object> json(StubServer s, StubServer.Req r, Map<String, Object> f) {
        Store st = s.store;
        Object id = f.get("id");
        Map<String, Object> m = user(s, f), c = st.get("customers", f.get("customer_id")), own = mine(st, r, id);
        List<Object> likes = st.find("feed_favorites", x -> Store.same(x.get("feed_id"), id)).stream().map(x -> user(s, x)).collect(Collectors.toList()),
                comments = st.find("feed_comments", x -> Store.same(x.get("feed_id"), id)).stream().map(x -> user(s, x)).collect(Collectors.toList());
        m.put("feed_type_name", Shops.text(TYPES, String.valueOf(f.get("feed_type"))));
        m.put("feed_sub_type_name", Shops.text(SUB_TYPES, String.valueOf(f.get("feed_sub_type"))));
        m.put("shop_name", Shops.text(st.get("shops", f.get("shop_id")), "name"));
        m.put("customer_name", Shops.text(c, "name"));
        m.put("customer_mobile", Shops.text(c, "mobile"));
        m.put("content", links(f.get("content")));
        m.put("source_id", 0);
        m.put("feed_favorite_id", own == null ? 0 : own.get("id"));
        m.put("feed_favorites", likes);
        m.put("feed_favorites_count", likes.size());
        m.put("feed_comments", comments);
        m.put("feed_comments_count", comments.size());
        return m;
    }

    /** The content with its texts as html, their @names (ats) and #subjects# linked to those feeds as the app's MyURLSpan opens them. */
    private static String links(Object content) {
        JsonObject o = obj(content);
        for (String k : new String[]{"text", "summary", "plan", "thought"}) {
            if (!o.has(k) || !o.get(k).isJsonPrimitive()) continue;
            String t = o.get(k).getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
            o.addProperty(k, link(link(t, o, "ats", "@", "/feeds/of_user.json?user_id="), o, "subjects", "", "/feeds/of_subject.json?subject_id="));
        }
        return o.size() == 0 ? (String) content : o.toString();
    }

    private static String link(String t, JsonObject o, String key, String mark, String path) {
        if (!o.has(key) || !o.get(key).isJsonObject()) return t;
        for (Map.Entry<String, JsonElement> e : o.getAsJsonObject(key).entrySet())
            t = t.replace(mark + e.getKey(), "<a href=\"" + path + e.getValue().getAsString() + "\">" + mark + e.getKey() + "</a>");
        return t;
    }

    private static Map<String, Object> mine(Store st, StubServer.Req r, Object feedId) {
        return st.find("feed_favorites", x -> Store.same(x.get("feed_id"), feedId) && Store.same(x.get("user_id"), r.user.get("id"))).stream().findFirst().orElse(null);
    }

    /** A copy of the record with the name and avatars of its user_id. */
    static Map<String, Object> user(StubServer s, Map<String, Object> rec) {
        Map<String, Object> m = Store.rec(), u = s.store.get("users", rec.get("user_id"));
        m.putAll(rec);
        m.put("user_name", Shops.text(u, "name"));
        m.put("user_small_avatar", Shops.text(u, "small_avatar"));
        m.put("user_middle_avatar", Shops.text(u, "middle_avatar"));
        m.put("user_large_avatar", Shops.text(u, "avatar"));
        return m;
    }

    /** The posted file[] pictures, kept, as {small_url, middle_url}. */
    static List<Map<String, Object>> images(StubServer s, StubServer.Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (StubServer.Upload u : r.files.getOrDefault("file[]", Collections.emptyList())) {
            String url = s.save(u);
            l.add(Store.rec("small_url", url, "middle_url", url));
        }
        return l;
    }

    static JsonObject obj(Object json) {
        try {
            return JsonParser.parseString(String.valueOf(json)).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /** Whether the content JSON's map under key ("ats": name to user id, "subjects": name to subject id) holds the id. */
    static boolean names(Object content, String key, Object id) {
        JsonObject o = obj(content);
        if (!o.has(key) || !o.get(key).isJsonObject()) return false;
        return o.getAsJsonObject(key).entrySet().stream().anyMatch(e -> e.getValue().isJsonPrimitive() && Store.same(e.getValue().getAsString(), id));
    }

    /** The content with every "#name#" of its texts entered in its subjects map (the subject made when new). */
    private static String subjects(StubServer s, StubServer.Req r, String content) {
        JsonObject o = obj(content), subs = o.has("subjects") && o.get("subjects").isJsonObject() ? o.getAsJsonObject("subjects") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getValue().isJsonPrimitive()) continue;
            for (Matcher m = SUBJECT.matcher(e.getValue().getAsString()); m.find(); ) {
                if (subs.has(m.group())) continue;
                Map<String, Object> subject = Shops.ofCompany(s, "subjects", r).stream().filter(x -> m.group(1).equals(x.get("name"))).findFirst()
                        .orElseGet(() -> s.store.add("subjects", Store.rec("name", m.group(1), "company_id", Shops.company(r), "created_at", Shops.now())));
                subs.addProperty(m.group(), (Integer) subject.get("id"));
            }
        }
        if (subs.size() == 0) return content;
        o.add("subjects", subs);
        return o.toString();
    }
}
