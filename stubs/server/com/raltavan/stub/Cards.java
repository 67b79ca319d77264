// Stand-in server part: treatment cards (sell, enter, use history, return and cancel return, void).
package com.raltavan.stub;

import static com.raltavan.stub.Accounts.m;
import static com.raltavan.stub.Accounts.n;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Cards {
    static void register(StubServer s) {
        s.on("GET", "/cards/of_customer.json", r -> StubServer.page(r, Accounts.list(s, r, "cards", k -> Store.same(k.get("customer_id"), r.param("customer_id")))));
        s.on("GET", "/cards/usable_of_customer.json", r -> Accounts.list(s, r, "cards", k -> Store.same(k.get("customer_id"), r.param("customer_id"))
                && !Boolean.TRUE.equals(k.get("returned")) && n(k.get("remain_count"), 0) > 0));
        s.on("GET", "/cards/of_shop.json", r -> Accounts.list(s, r, "cards", k -> Accounts.inShop(r, k) && Accounts.onDay(r, k, "time")));
        s.on("GET", "/cards/returned_of_shop.json", r -> Accounts.list(s, r, "cards", k -> Accounts.inShop(r, k) && Boolean.TRUE.equals(k.get("returned"))
                && Accounts.onDay(r, k, "return_time")));
        s.on("GET", "/cards/:id.json", r -> {
            Map<String, Object> k = new LinkedHashMap<>(Accounts.own(s, r, "cards", r.id()));
            k.put("trade_items", s.store.find("trade_items", i -> Store.same(i.get("card_id"), k.get("id"))));
            return k;
        });
        s.on("POST", "/cards.json", r -> create(s, r, true));
        s.on("POST", "/cards/init.json", r -> create(s, r, false));
        s.on("POST", "/cards/:id/return.json", r -> {
            Map<String, Object> k = Accounts.own(s, r, "cards", r.id()), c = s.must("customers", k.get("customer_id"));
            if (Boolean.TRUE.equals(k.get("returned"))) return k;
            BigDecimal refund = m(m(k.get("unit_money")).multiply(BigDecimal.valueOf(n(k.get("remain_count"), 0))));
            Accounts.add(c, "money", refund);
            k.putAll(Store.rec("returned", true, "return_time", Shops.now(), "return_money", refund, "large_return_signature", Accounts.signature(s, r)));
            Accounts.ledger(s, k, 4, "退疗程卡", refund, refund, "card_id");
            return k;
        });
        s.on("POST", "/cards/:id/cancel_return.json", r -> {
            Map<String, Object> k = Accounts.own(s, r, "cards", r.id());
            if (Boolean.TRUE.equals(k.get("returned"))) unreturn(s, k);
            return k;
        });
        s.on("DELETE", "/cards/:id.json", r -> {
            cancel(s, Accounts.own(s, r, "cards", r.id()));
            return null;
        });
    }

    /** A sold card (paid as the form says: balance, owed part, coupon; ledger row; commissions) or an entered one (no money). */
    private static Map<String, Object> create(StubServer s, StubServer.Req r, boolean sold) {
        Map<String, Object> f = r.fields("card"), c = Accounts.own(s, r, "customers", f.get("customer_id"));
        Map<String, Object> product = s.store.get("products", f.get("product_id"));
        int count = n(f.get("count"), 0);
        BigDecimal money = m(f.get("money"));
        Map<String, Object> k = Accounts.base(r, c);
        k.putAll(Store.rec("paid", sold, "coupon_id", f.get("coupon_id"), "product_id", n(f.get("product_id"), 0), "product_name", Accounts.str(f.get("product_name")),
                "category_id", n(f.get("category_id"), 0), "product_duration", product == null ? 0 : n(product.get("duration"), 0), "price", m(f.get("price")),
                "count", count, "remain_count", count, "discount", n(f.get("discount"), 100), "money", money,
                "unit_money", count > 0 ? money.divide(BigDecimal.valueOf(count), 2, RoundingMode.HALF_UP) : money,
                "commission_rate", m(f.get("commission_rate")), "handwork_money", m(f.get("handwork_money")), "trade_type", 1, "returned", false));
        for (String key : new String[]{"deposit_money", "coupon_money", "free_money", "owe_money"}) k.put(key, sold ? m(f.get(key)) : m(0));
        Accounts.employees(s, f, k);
        if (sold) Accounts.charge(s, c, k, 1);
        s.store.add("cards", k);
        if (!sold) return k;
        Map<String, Object> a = Accounts.ledger(s, k, 0, "办疗程卡", m(k.get("deposit_money")), money, "card_id");
        Accounts.pay(s, k, k, 0, "办疗程卡", (String) k.get("product_name"), money, m(k.get("commission_rate")), "account_id", a.get("id"), "card_id", k.get("id"));
        return k;
    }

    private static void unreturn(StubServer s, Map<String, Object> k) {
        Map<String, Object> c = s.store.get("customers", k.get("customer_id"));
        if (c != null) Accounts.add(c, "money", m(k.get("return_money")).negate());
        for (Map<String, Object> a : s.store.find("accounts", a -> Store.same(a.get("card_id"), k.get("id")) && Store.same(a.get("credit_type"), 4))) {
            s.store.remove("accounts", a.get("id"));
        }
        k.put("returned", false);
        k.keySet().removeAll(Arrays.asList("return_time", "return_money", "large_return_signature"));
    }

    /** Voids the card: its return and sale undone, its ledger rows and commissions gone. */
    static void cancel(StubServer s, Map<String, Object> k) {
        if (Boolean.TRUE.equals(k.get("returned"))) unreturn(s, k);
        Map<String, Object> c = s.store.get("customers", k.get("customer_id"));
        if (c != null && Boolean.TRUE.equals(k.get("paid"))) Accounts.charge(s, c, k, -1);
        Accounts.unlink(s, "card_id", k.get("id"));
        s.store.remove("cards", k.get("id"));
    }
}
