// Stand-in server part: trades and their items (sales and card consumption) with their money, card, coupon and commission effects.
package com.raltavan.stub;

import static com.raltavan.stub.Accounts.m;
import static com.raltavan.stub.Accounts.n;
import static com.raltavan.stub.StubServer.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Trades {
    static final String[] TYPE_NAMES = {"消费", "办疗程卡", "划疗程卡"};

    static void register(StubServer s) {
        s.on("GET", "/trades/of_shop.json", r -> Accounts.list(s, r, "trades", t -> Accounts.inShop(r, t) && Accounts.onDay(r, t, "time")
                && Store.same(t.get("trade_type"), r.param("trade_type"))));
        s.on("GET", "/trades/of_customer.json", r -> StubServer.page(r, Accounts.list(s, r, "trades", t -> Store.same(t.get("customer_id"), r.param("customer_id")))));
        s.on("GET", "/trades/:id.json", r -> {
            Map<String, Object> t = new LinkedHashMap<>(Accounts.own(s, r, "trades", r.id()));
            t.put("trade_items", s.store.find("trade_items", i -> Store.same(i.get("trade_id"), t.get("id"))));
            return t;
        });
        s.on("POST", "/trades.json", r -> {
            Map<String, Object> f = r.fields("trade"), c = Accounts.own(s, r, "customers", f.get("customer_id"));
            Collection<Map<String, Object>> items = Accounts.rows(r, "trade[trade_items_attributes]");
            for (Map<String, Object> i : items) {
                Map<String, Object> card = i.get("card_id") == null ? null : Accounts.own(s, r, "cards", i.get("card_id"));
                if (card != null && n(i.get("count"), 0) > n(card.get("remain_count"), 0)) throw fail("划卡次数不能大于剩余次数");
            }
            int type = n(f.get("trade_type"), 0), method = n(f.get("charge_payment_method"), 0);
            Map<String, Object> t = Accounts.base(r, c);
            t.putAll(Store.rec("trade_type", type, "trade_type_name", TYPE_NAMES[type], "deposit_money", m(f.get("deposit_money")),
                    "coupon_money", m(f.get("coupon_money")), "free_money", m(f.get("free_money")), "owe_money", m(f.get("owe_money")),
                    "charge_money", m(f.get("charge_money")), "charge_payment_method", method, "charge_payment_method_name", method == 1 ? "银行卡" : "现金",
                    "coupon_id", f.get("coupon_id"), "large_signature", Accounts.signature(s, r)));
            Accounts.charge(s, c, t, 1);
            s.store.add("trades", t);
            BigDecimal total = BigDecimal.ZERO;
            List<String> names = new ArrayList<>();
            for (Map<String, Object> i : items) {
                Map<String, Object> it = Store.rec("trade_id", t.get("id"), "trade_item_type", n(i.get("trade_item_type"), 0), "card_id", i.get("card_id"),
                        "category_id", n(i.get("category_id"), 0), "product_id", n(i.get("product_id"), 0), "product_name", Accounts.str(i.get("product_name")),
                        "price", m(i.get("price")), "count", n(i.get("count"), 0), "discount", n(i.get("discount"), 100), "money", m(i.get("money")),
                        "commission_rate", m(i.get("commission_rate")), "unit_handwork_money", m(i.get("unit_handwork_money")),
                        "created_at", t.get("time"), "large_signature", t.get("large_signature"));
                Accounts.employees(s, i, it);
                s.store.add("trade_items", it);
                total = total.add(m(it.get("money")));
                names.add((String) it.get("product_name"));
                Map<String, Object> card = s.store.get("cards", it.get("card_id"));
                if (card != null) card.put("remain_count", n(card.get("remain_count"), 0) - (Integer) it.get("count"));
                Accounts.pay(s, t, it, 1, TYPE_NAMES[type], (String) it.get("product_name"), m(it.get("money")), m(it.get("commission_rate")), "trade_id", t.get("id"));
            }
            t.put("money", total);
            t.put("product_names", String.join(",", names));
            Accounts.ledger(s, t, type == 2 ? 0 : 1, TYPE_NAMES[type], m(t.get("deposit_money")), total, "trade_id");
            return t;
        });
        s.on("DELETE", "/trades/:id.json", r -> {
            cancel(s, Accounts.own(s, r, "trades", r.id()));
            return null;
        });
    }

    /** Voids the trade: balance, debt, coupon and card uses back, its items, ledger row and commissions gone. */
    static void cancel(StubServer s, Map<String, Object> t) {
        Map<String, Object> c = s.store.get("customers", t.get("customer_id"));
        if (c != null) Accounts.charge(s, c, t, -1);
        for (Map<String, Object> i : s.store.find("trade_items", i -> Store.same(i.get("trade_id"), t.get("id")))) {
            Map<String, Object> card = s.store.get("cards", i.get("card_id"));
            if (card != null) card.put("remain_count", n(card.get("remain_count"), 0) + (Integer) i.get("count"));
            s.store.remove("trade_items", i.get("id"));
        }
        Accounts.unlink(s, "trade_id", t.get("id"));
        s.store.remove("trades", t.get("id"));
    }
}
