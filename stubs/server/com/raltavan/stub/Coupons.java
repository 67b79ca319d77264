// Stand-in server part: coupons, red-packet coupon types and the public red-packet share page.
package com.raltavan.stub;

import static com.raltavan.stub.Accounts.m;
import static com.raltavan.stub.Accounts.n;
import static com.raltavan.stub.Accounts.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Coupons {
    static final String[] KIND_NAMES = {"红包", "代金券", "项目劵"};

    static void register(StubServer s) {
        s.on("GET", "/coupons/of_customer.json", r -> StubServer.page(r, Accounts.list(s, r, "coupons", q -> Store.same(q.get("customer_id"), r.param("customer_id")))));
        s.on("GET", "/coupons/usable_of_customer.json", r -> Accounts.list(s, r, "coupons", q -> Store.same(q.get("customer_id"), r.param("customer_id"))
                && !Boolean.TRUE.equals(q.get("used")) && (str(q.get("expired_date")).isEmpty() || str(q.get("expired_date")).compareTo(Accounts.today()) >= 0)));
        // every coupon given at the counter that day, 代金券 and 项目劵 alike (the app's only call sends kind=1); no red packets
        s.on("GET", "/coupons/of_shop.json", r -> Accounts.list(s, r, "coupons", q -> Accounts.inShop(r, q) && Accounts.onDay(r, q, "created_at")
                && q.get("coupon_type_id") == null));
        s.on("GET", "/coupons/of_company.json", r -> StubServer.page(r, Accounts.list(s, r, "coupons", q -> q.get("coupon_type_id") != null)));
        s.on("GET", "/coupons/of_type.json", r -> StubServer.page(r, Accounts.list(s, r, "coupons", q -> Store.same(q.get("coupon_type_id"), r.param("coupon_type_id")))));
        s.on("GET", "/coupons/:id.json", r -> {
            Map<String, Object> q = new LinkedHashMap<>(Accounts.own(s, r, "coupons", r.id()));
            List<Map<String, Object>> trades = new ArrayList<>();
            for (Map<String, Object> t : s.store.find("trades", t -> Store.same(t.get("coupon_id"), q.get("id")))) {
                trades.add(Store.rec("id", t.get("id"), "coupon_money", t.get("coupon_money"), "product_names", t.get("product_names"), "time", t.get("time")));
            }
            q.put("trades", trades);
            return q;
        });
        s.on("POST", "/coupons.json", r -> {
            Map<String, Object> f = r.fields("coupon"), c = Accounts.own(s, r, "customers", f.get("customer_id")), q = Accounts.base(r, c);
            int kind = n(f.get("kind"), 1);
            q.putAll(Store.rec("created_at", q.get("time"), "customer_mobile", str(c.get("mobile")), "customer_small_avatar", str(c.get("small_avatar")),
                    "kind", kind, "coupon_type_name", KIND_NAMES[kind], "money", m(f.get("money")), "total_money", m(f.get("money")), "used", false,
                    "expired_date", str(f.get("expired_date")), "note", str(f.get("note"))));
            return s.store.add("coupons", q);
        });
        s.on("DELETE", "/coupons/:id.json", r -> s.store.remove("coupons", Accounts.own(s, r, "coupons", r.id()).get("id")));

        s.on("GET", "/coupon_types/of_company.json", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> t : StubServer.page(r, Accounts.list(s, r, "coupon_types", t -> true))) l.add(type(s, t));
            return l;
        });
        s.on("POST", "/coupon_types.json", r -> {
            Map<String, Object> t = Store.rec("company_id", r.user.get("company_id"), "shop_id", r.user.get("shop_id"), "user_id", r.user.get("id"), "created_at", Shops.now());
            return type(s, s.store.add("coupon_types", fill(t, r.fields("coupon_type"))));
        });
        s.on("PUT", "/coupon_types/:id.json", r -> type(s, fill(Accounts.own(s, r, "coupon_types", r.id()), r.fields("coupon_type"))));
        s.open("GET", "/marketing/red_packet", r -> {
            Map<String, Object> t = s.must("coupon_types", r.param("id"));
            return Shops.html(t.get("title"), "<p>红包金额：" + t.get("money") + " 元，共 " + t.get("count") + " 个，已领 " + type(s, t).get("coupons_count")
                    + " 个</p><p>" + Shops.esc(t.get("description")) + "</p>");
        });
    }

    private static Map<String, Object> fill(Map<String, Object> t, Map<String, Object> f) {
        t.putAll(Store.rec("title", str(f.get("title")), "count", n(f.get("count"), 0), "money", m(f.get("money")), "description", str(f.get("description"))));
        return t;
    }

    private static Map<String, Object> type(StubServer s, Map<String, Object> t) {
        Map<String, Object> m = new LinkedHashMap<>(t);
        m.put("coupons_count", s.store.find("coupons", q -> Store.same(q.get("coupon_type_id"), t.get("id"))).size());
        return m;
    }
}
