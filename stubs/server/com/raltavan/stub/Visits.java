// Stand-in server part: return visits of customers, and visit templates in their categories (1 the caller's own, 2 the shop's, seeded).
package com.raltavan.stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class Visits {
    static void register(StubServer s) {
        Store st = s.store;
        st.add("visit_template_categories", Store.rec("name", "我的模板", "priority", 1));
        Object shop = st.add("visit_template_categories", Store.rec("name", "门店模板", "priority", 2)).get("id");
        st.add("visit_templates", Store.rec("visit_template_category_id", shop, "content", "亲爱的顾客，您上次护理后感觉如何？如有不适请随时联系我们。"));
        st.add("visit_templates", Store.rec("visit_template_category_id", shop, "content", "亲爱的顾客，好久不见，店里为您留好了位置，欢迎预约到店。"));

        s.on("GET", "/visits.json", r -> Feeds.newest(r, st.find("visits", v -> Store.same(v.get("user_id"), r.user.get("id"))), v -> v));
        s.on("GET", "/visits/of_customer.json", r -> Feeds.newest(r, st.find("visits", v -> Store.same(v.get("customer_id"), r.param("customer_id"))), v -> v));
        StubServer.Handler save = r -> {
            Map<String, Object> v = r.ids.isEmpty() ? st.add("visits", Store.rec("user_id", r.user.get("id"))) : s.must("visits", r.id()), f = r.fields("visit");
            f.remove("id");
            v.putAll(f);
            v.put("time", time(v.get("time")));
            return Shops.fill(v, "customer_id", 0, "visit_type", 0, "content", "");
        };
        s.on("POST", "/visits.json", save);
        s.on("PUT", "/visits/:id.json", save);
        s.on("POST", "/visits/:id.json", save);
        s.crud("visits", "visit");

        s.on("GET", "/visit_template_categories.json", r -> st.all("visit_template_categories").stream().map(c -> category(s, r, c)).collect(Collectors.toList()));
        s.on("GET", "/visit_template_categories/:id.json", r -> category(s, r, s.must("visit_template_categories", r.id())));
        s.crud("visit_template_categories", "visit_template_category");
        s.on("GET", "/visit_templates.json", r -> StubServer.page(r, templates(s, r, r.param("category_id"))));
        s.on("POST", "/visit_templates.json", r -> {
            Map<String, Object> t = Shops.fill(r.fields("visit_template"), "content", "", "visit_template_category_id", 1);
            t.remove("id");
            t.put("user_id", r.user.get("id"));
            t.put("company_id", Shops.company(r));
            return st.add("visit_templates", t);
        });
        s.crud("visit_templates", "visit_template");
    }

    /** The templates the caller sees (of one category when given): own ones in category 1, the company's and the seeded ones in the others. */
    private static List<Map<String, Object>> templates(StubServer s, StubServer.Req r, Object category) {
        return s.store.find("visit_templates", t -> (category == null || Store.same(t.get("visit_template_category_id"), category))
                && (Store.same(t.get("visit_template_category_id"), 1) ? Store.same(t.get("user_id"), r.user.get("id"))
                : t.get("company_id") == null || Store.same(t.get("company_id"), Shops.company(r))));
    }

    private static Map<String, Object> category(StubServer s, StubServer.Req r, Map<String, Object> c) {
        Map<String, Object> m = Store.rec();
        m.putAll(c);
        m.put("visit_templates_count", templates(s, r, c.get("id")).size());
        return Shops.fill(m, "name", "", "priority", 0);
    }

    /** The visit time as yyyy-MM-dd HH:mm:ss: the app may post a Date as its toString() text, or a bare day. */
    private static String time(Object t) {
        String x = t == null ? "" : String.valueOf(t);
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(x));
        } catch (ParseException e) {
            return x.isEmpty() ? Shops.now() : x.matches("\\d{4}-\\d{2}-\\d{2}") ? x + " 00:00:00" : x;
        }
    }
}
