// Stand-in server part: customers (archives, lists by shop/level/owner, batch import, allocate and reclaim, VIP binding).
package com.raltavan.stub;

import static com.raltavan.stub.Accounts.n;
import static com.raltavan.stub.Accounts.str;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class Customers {
    private static final String[] BLOOD_TYPES = {"O型", "A型", "B型", "AB型"};

    static void register(StubServer s) {
        s.on("GET", "/customers.json", r -> list(s, r, c -> Store.same(r.user.get("user_type"), 2) || Accounts.inShop(r, c)));
        s.on("GET", "/customers/of_shop.json", r -> list(s, r, c -> Store.same(c.get("shop_id"), r.param("shop_id"))
                && (n(r.param("level"), -1) == -1 || Store.same(c.get("level"), r.param("level")))));
        s.on("GET", "/customers/of_employee.json", r -> list(s, r, c -> Store.same(c.get("owner_id"), r.user.get("id"))));
        s.on("GET", "/customers/related_of_employee.json", r -> {
            Set<String> served = new HashSet<>();
            for (Map<String, Object> c : s.store.find("commissions", c -> Store.same(c.get("user_id"), r.user.get("id")))) served.add(str(c.get("customer_id")));
            return list(s, r, c -> served.contains(str(c.get("id"))) && !Store.same(c.get("owner_id"), r.user.get("id")));
        });
        s.on("GET", "/customers/:id.json", r -> json(s, Accounts.own(s, r, "customers", r.id())));
        s.on("POST", "/customers.json", r -> json(s, add(s, r, r.fields("customer"))));
        StubServer.Handler update = r -> {
            Map<String, Object> c = Accounts.own(s, r, "customers", r.id());
            c.putAll(r.fields("customer"));
            return json(s, clean(s, r, c));
        };
        s.on("PUT", "/customers/:id.json", update);
        s.on("POST", "/customers/:id.json", update);
        s.on("DELETE", "/customers/:id.json", r -> s.store.remove("customers", Accounts.own(s, r, "customers", r.id()).get("id")));
        s.on("POST", "/customers/batch.json", r -> {
            List<String> existed = new ArrayList<>();
            for (Map<String, Object> f : Accounts.rows(r, "customers")) {
                if (!str(f.get("mobile")).isEmpty() && !Accounts.list(s, r, "customers", c -> Store.same(c.get("mobile"), f.get("mobile"))).isEmpty()) existed.add(str(f.get("mobile")));
                else add(s, r, f);
            }
            return existed;
        });
        s.on("POST", "/customers/allocate.json", r -> owner(s, r, Store.val(r.param("owner_id"))));
        s.on("POST", "/customers/reclaim.json", r -> owner(s, r, null));
        s.on("POST", "/customers/:id/bind_customer_user.json", r -> vip(s, r, Store.val(r.param("customer_user_id"))));
        s.on("POST", "/customers/:id/unbind_customer_user.json", r -> vip(s, r, null));
    }

    private static Object owner(StubServer s, StubServer.Req r, Object owner) {
        for (String id : r.list("customer_ids[]")) Accounts.own(s, r, "customers", id).put("owner_id", owner);
        return null;
    }

    private static Object vip(StubServer s, StubServer.Req r, Object user) {
        Map<String, Object> c = Accounts.own(s, r, "customers", r.id());
        c.put("customer_user_id", user);
        return json(s, c);
    }

    /** A new customer of the caller's company and shop, owned by the caller when an employee, with no money and no discount. */
    private static Map<String, Object> add(StubServer s, StubServer.Req r, Map<String, Object> f) {
        Map<String, Object> c = Store.rec("company_id", r.user.get("company_id"), "shop_id", r.user.get("shop_id"),
                "owner_id", Store.same(r.user.get("user_type"), 1) ? r.user.get("id") : null, "money", Accounts.m(0), "owe_money", Accounts.m(0),
                "service_discount", 100, "item_discount", 100, "card_discount", 100, "small_avatar", "", "middle_avatar", "", "created_at", Shops.now());
        c.putAll(f);
        return s.store.add("customers", clean(s, r, c));
    }

    private static Map<String, Object> clean(StubServer s, StubServer.Req r, Map<String, Object> c) {
        for (String k : new String[]{"name", "mobile", "phone", "remark"}) c.put(k, str(c.get(k)));
        c.put("gender", n(c.get("gender"), 0));
        c.put("birthday_type", n(c.get("birthday_type"), 0));
        for (String k : new String[]{"blood_type", "customer_type", "level"}) c.put(k, n(c.get(k), -1));
        if (str(c.get("birthday")).isEmpty()) c.remove("birthday");
        Shops.upload(s, r, c, "small_avatar", "middle_avatar");
        return c;
    }

    private static List<Map<String, Object>> list(StubServer s, StubServer.Req r, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : StubServer.page(r, Accounts.list(s, r, "customers", p))) l.add(json(s, c));
        return l;
    }

    /** The customer as the app reads it, with owner name, VIP mobile, blood type name and counts of cards (not returned) and coupons (not used). */
    static Map<String, Object> json(StubServer s, Map<String, Object> c) {
        Map<String, Object> m = new LinkedHashMap<>(c);
        int blood = n(c.get("blood_type"), -1);
        Map<String, Object> vip = s.store.get("users", c.get("customer_user_id"));
        m.put("owner_name", Accounts.name(s, c.get("owner_id")));
        m.put("customer_user_mobile", vip == null ? "" : str(vip.get("mobile")));
        m.put("blood_type_name", blood >= 0 && blood < BLOOD_TYPES.length ? BLOOD_TYPES[blood] : "");
        m.put("cards_count", s.store.find("cards", k -> Store.same(k.get("customer_id"), c.get("id")) && !Boolean.TRUE.equals(k.get("returned"))).size());
        m.put("coupons_count", s.store.find("coupons", q -> Store.same(q.get("customer_id"), c.get("id")) && !Boolean.TRUE.equals(q.get("used"))).size());
        return m;
    }
}
