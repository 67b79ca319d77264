// Stand-in server part: statistics, every figure computed from the stored accounts, trades and their items, cards, commissions and customers.
package com.raltavan.stub;

import static com.raltavan.stub.Accounts.m;
import static com.raltavan.stub.Accounts.n;
import static com.raltavan.stub.Accounts.str;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public class Statistics {
    static void register(StubServer s) {
        s.on("GET", "/statistics/shop_day_statistic.json", r -> shop(s, r, r.param("shop_id"), period(r, 10)));
        s.on("GET", "/statistics/shop_month_statistic.json", r -> shop(s, r, r.param("shop_id"), period(r, 7)));
        s.on("GET", "/statistics/shop_day_statistics.json", r -> shops(s, r, period(r, 10)));
        s.on("GET", "/statistics/shop_month_statistics.json", r -> shops(s, r, period(r, 7)));
        s.on("GET", "/statistics/shop_days_statistics.json", r -> {
            LocalDate first = LocalDate.parse(period(r, 7) + "-01");
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < first.lengthOfMonth(); i++) l.add(shop(s, r, r.param("shop_id"), first.plusDays(i).toString()));
            return l;
        });
        s.on("GET", "/statistics/shop_months_statistics.json", r -> {
            List<Object> l = new ArrayList<>();
            for (int i = 1; i <= 12; i++) l.add(shop(s, r, r.param("shop_id"), String.format("%s-%02d", period(r, 4), i)));
            return l;
        });
        s.on("GET", "/statistics/customer_month_analyze.json", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> c : Shops.ofCompany(s, "customers", r)) {
                if (!Store.same(c.get("shop_id"), r.param("shop_id"))) continue;
                Map<String, Object> d = customer(s, r, c.get("id"), period(r, 7));
                l.add(Store.rec("id", c.get("id"), "name", c.get("name"), "date", d.get("date"), "count", d.get("shop_count"),
                        "account_money", d.get("account_money"), "money", m(d.get("service_money")).add(m(d.get("item_money"))), "small_avatar", c.get("small_avatar")));
            }
            return l;
        });
        s.on("GET", "/statistics/employee_month_analyze.json", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> u : Shops.ofCompany(s, "users", r)) {
                if (!Store.same(u.get("user_type"), 1) || !Store.same(u.get("shop_id"), r.param("shop_id"))) continue;
                Map<String, Object> d = employee(s, r, u.get("id"), period(r, 7));
                l.add(Store.rec("id", u.get("id"), "name", u.get("name"), "date", d.get("date"), "count", d.get("shop_count"), "new_count", d.get("new_count"),
                        "account_money", d.get("account_money"), "money", m(d.get("service_money")).add(m(d.get("item_money"))), "small_avatar", u.get("small_avatar")));
            }
            return l;
        });
        s.on("GET", "/statistics/customer_month_statistic.json", r -> customer(s, r, r.param("customer_id"), period(r, 7)));
        s.on("GET", "/statistics/employee_month_statistic.json", r -> employee(s, r, r.param("user_id"), period(r, 7)));
    }

    /** The first n characters of the date asked for: a day (10), a month (7) or a year (4). */
    private static String period(StubServer.Req r, int n) {
        String d = str(r.param("date"));
        return d.length() < n ? d : d.substring(0, n);
    }

    private static List<Object> shops(StubServer s, StubServer.Req r, String p) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> shop : Shops.ofCompany(s, "shops", r)) l.add(shop(s, r, shop.get("id"), p));
        return l;
    }

    /** A shop's figures for the day, month or year p: money taken in (业绩) and its parts, consumption (耗卡) by category, customers. */
    private static Map<String, Object> shop(StubServer s, StubServer.Req r, Object shopId, String p) {
        Predicate<Map<String, Object>> in = x -> Store.same(x.get("shop_id"), shopId) && own(r, x, p, "time");
        List<Map<String, Object>> trades = s.store.find("trades", in), items = items(s, trades), coms = s.store.find("commissions", in);
        Map<String, Object> f = ledger(s.store.find("accounts", in));
        BigDecimal tradeCharge = sum(trades, t -> t.get("charge_money"));
        f.put("trade_charge_money", tradeCharge);
        f.put("account_money", m(f.get("account_money")).add(tradeCharge));
        f.putAll(Store.rec("shop_id", shopId, "shop_name", Shops.text(s.store.get("shops", shopId), "name"), "date", date(p),
                "money", sum(trades, t -> t.get("money")), "big_service_money", sum(items, i -> n(i.get("trade_item_type"), 0) == 2 ? i.get("money") : null),
                "commission", sum(coms, c -> Store.same(c.get("commission_type"), 1) ? c.get("money") : null),
                "account_commission", sum(coms, c -> Store.same(c.get("commission_type"), 0) ? c.get("money") : null)));
        visitors(s, f, trades, p);
        List<Map<String, Object>> customers = s.store.find("customers", c -> Store.same(c.get("shop_id"), shopId) && str(c.get("created_at")).compareTo(p + "~") < 0);
        f.put("customers_count", customers.size());
        f.put("new_customers_count", (int) customers.stream().filter(c -> str(c.get("created_at")).startsWith(p)).count());
        List<Map<String, Object>> cats = group(items, "category_name", i -> Shops.text(s.store.get("categories", i.get("category_id")), "name"), i -> share(i, null));
        f.put("category_statistics", cats);
        return f;
    }

    /** A customer's month: visits, top-ups (充值), cards bought, services and goods consumed with their lists. */
    private static Map<String, Object> customer(StubServer s, StubServer.Req r, Object customerId, String p) {
        Predicate<Map<String, Object>> in = x -> Store.same(x.get("customer_id"), customerId) && own(r, x, p, "time");
        List<Map<String, Object>> trades = s.store.find("trades", in);
        Map<String, Object> f = ledger(s.store.find("accounts", in));
        f.putAll(Store.rec("date", date(p), "shop_count", trades.size(),
                "card_money", sum(s.store.find("cards", in), k -> Boolean.TRUE.equals(k.get("paid")) ? k.get("money") : null)));
        products(f, items(s, trades), null);
        return f;
    }

    /** An employee's month from the commission rows and the trade items the employee served (by the employee's share). */
    private static Map<String, Object> employee(StubServer s, StubServer.Req r, Object userId, String p) {
        List<Map<String, Object>> coms = s.store.find("commissions", c -> Store.same(c.get("user_id"), userId) && own(r, c, p, "time")), items = new ArrayList<>();
        for (Map<String, Object> i : items(s, s.store.find("trades", t -> own(r, t, p, "time")))) if (share(i, userId)[3].signum() > 0) items.add(i);
        Map<String, Object> f = Store.rec("date", date(p),
                "account_money", sum(coms, c -> c.get("card_id") == null ? c.get("account_money") : null),
                "card_money", sum(coms, c -> c.get("card_id") != null ? c.get("account_money") : null),
                "achievement_money", sum(coms, c -> m(c.get("account_money")).add(m(c.get("trade_money")))),
                "account_commission", sum(coms, c -> Store.same(c.get("commission_type"), 0) ? c.get("money") : null),
                "commission", sum(coms, c -> Store.same(c.get("commission_type"), 1) ? c.get("money") : null));
        visitors(s, f, coms, p);
        f.put("shop_count", f.get("count"));
        products(f, items, userId);
        return f;
    }

    /** count, new_count (customers made in the period), old_count, man_count and woman_count of the records' customers. */
    private static void visitors(StubServer s, Map<String, Object> f, List<Map<String, Object>> l, String p) {
        Set<String> ids = new HashSet<>();
        int fresh = 0, men = 0;
        for (Map<String, Object> x : l) {
            Map<String, Object> c = s.store.get("customers", x.get("customer_id"));
            if (c == null || !ids.add(str(c.get("id")))) continue;
            if (str(c.get("created_at")).startsWith(p)) fresh++;
            if (Store.same(c.get("gender"), 1)) men++;
        }
        f.putAll(Store.rec("count", ids.size(), "new_count", fresh, "old_count", ids.size() - fresh, "man_count", men, "woman_count", ids.size() - men));
    }

    /** Money taken in on the ledger: top-ups (paid and owed part), repayments, refunds (negative), and their sum account_money. */
    private static Map<String, Object> ledger(List<Map<String, Object>> accounts) {
        accounts.removeIf(a -> !Store.same(a.get("account_type"), 0));
        BigDecimal charge = sum(accounts, a -> n(a.get("debit_type"), 0) % 3 == 0 ? m(a.get("money")).subtract(m(a.get("owe_money"))) : null),
                owe = sum(accounts, a -> n(a.get("debit_type"), 0) % 3 == 0 ? a.get("owe_money") : null),
                repay = sum(accounts, a -> Store.same(a.get("debit_type"), 1) ? a.get("money") : null),
                refund = sum(accounts, a -> Store.same(a.get("debit_type"), 2) ? a.get("money") : null).negate();
        return Store.rec("charge_money", charge, "charge_owe_money", owe, "repay_money", repay, "refund_money", refund,
                "account_money", charge.add(owe).add(repay).add(refund));
    }

    /** Services (项目) and goods (产品, item type 5): money, commission, handwork, and their lists per product. */
    private static void products(Map<String, Object> f, List<Map<String, Object>> items, Object userId) {
        for (boolean goods : new boolean[]{false, true}) {
            List<Map<String, Object>> l = new ArrayList<>(items);
            l.removeIf(i -> (n(i.get("trade_item_type"), 0) == 5) != goods);
            String k = goods ? "item" : "service";
            f.put(k + "_money", sum(l, i -> share(i, userId)[0]));
            f.put(k + "_commission", sum(l, i -> share(i, userId)[1]));
            f.put(k + "_list", group(l, "product_name", i -> i.get("product_name"), i -> share(i, userId)));
        }
        f.put("hand_work_money", sum(items, i -> share(i, userId)[2]));
    }

    /** Money, commission and handwork of the item, whole (userId null) or the employee's share; [3] is the employee's rate. */
    private static BigDecimal[] share(Map<String, Object> i, Object userId) {
        BigDecimal money = m(i.get("money")), hand = m(i.get("unit_handwork_money")).multiply(BigDecimal.valueOf(n(i.get("count"), 0))), com = m(0), rate = m(0);
        for (int k = 1; k <= 3; k++) {
            Object e = i.get("employee" + k + "_id");
            if (e == null || userId != null && !Store.same(e, userId)) continue;
            BigDecimal part = BigDecimal.valueOf(n(i.get("employee" + k + "_rate"), 0));
            com = com.add(Accounts.pct(Accounts.pct(money, part), m(i.get("commission_rate"))));
            rate = rate.add(part);
        }
        return userId == null ? new BigDecimal[]{money, com, hand, rate} : new BigDecimal[]{Accounts.pct(money, rate), com, Accounts.pct(hand, rate), rate};
    }

    /** Rows of name, count, money, commission and handwork_money summed per name. */
    private static List<Map<String, Object>> group(List<Map<String, Object>> items, String key, Function<Map<String, Object>, Object> name,
                                                   Function<Map<String, Object>, BigDecimal[]> share) {
        Map<Object, Map<String, Object>> g = new LinkedHashMap<>();
        for (Map<String, Object> i : items) {
            BigDecimal[] v = share.apply(i);
            Map<String, Object> row = g.computeIfAbsent(name.apply(i), k -> Store.rec(key, k, "count", 0, "money", m(0), "commission", m(0), "handwork_money", m(0)));
            row.put("count", (Integer) row.get("count") + n(i.get("count"), 0));
            Accounts.add(row, "money", v[0]);
            Accounts.add(row, "commission", v[1]);
            Accounts.add(row, "handwork_money", v[2]);
        }
        return new ArrayList<>(g.values());
    }

    private static List<Map<String, Object>> items(StubServer s, List<Map<String, Object>> trades) {
        Set<String> ids = new HashSet<>();
        for (Map<String, Object> t : trades) ids.add(str(t.get("id")));
        return s.store.find("trade_items", i -> ids.contains(str(i.get("trade_id"))));
    }

    private static boolean own(StubServer.Req r, Map<String, Object> x, String p, String key) {
        return Store.same(x.get("company_id"), Shops.company(r)) && str(x.get(key)).startsWith(p);
    }

    private static String date(String p) {
        return p.length() == 4 ? p + "-01-01" : p.length() == 7 ? p + "-01" : p;
    }

    private static BigDecimal sum(List<Map<String, Object>> l, Function<Map<String, Object>, Object> f) {
        BigDecimal t = m(0);
        for (Map<String, Object> x : l) t = t.add(m(f.apply(x)));
        return t;
    }
}
