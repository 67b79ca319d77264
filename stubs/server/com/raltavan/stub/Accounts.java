// Stand-in server part: the stored-value ledger (accounts) and the money helpers the trade, card and coupon parts share.
package com.raltavan.stub;

import static com.raltavan.stub.StubServer.fail;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Accounts {
    static final String[] DEBIT_NAMES = {"充值", "还欠款", "退款", "交易收款"}, DISCOUNTS = {"service_discount", "item_discount", "card_discount"};

    static void register(StubServer s) {
        s.on("GET", "/accounts/of_shop.json", r -> {
            String type = "0".equals(r.param("account_type")) ? "debit_type" : "credit_type";
            return list(s, r, "accounts", a -> inShop(r, a) && onDay(r, a, "time") && Store.same(a.get("account_type"), r.param("account_type"))
                    && Store.same(a.get(type), r.param(type)));
        });
        s.on("GET", "/accounts/of_customer.json", r -> StubServer.page(r, list(s, r, "accounts", a -> Store.same(a.get("customer_id"), r.param("customer_id")))));
        s.on("GET", "/accounts/:id.json", r -> own(s, r, "accounts", r.id()));
        s.on("POST", "/accounts.json", r -> {
            Map<String, Object> f = r.fields("account"), c = own(s, r, "customers", f.get("customer_id"));
            int type = n(f.get("debit_type"), 0), method = n(f.get("payment_method"), 0);
            if (type == 1 && m(c.get("owe_money")).signum() == 0) throw fail("该用户无欠款");
            if (type == 2 && m(c.get("money")).signum() == 0) throw fail("该用户无余额");
            BigDecimal money = m(f.get("money"));
            Map<String, Object> a = base(r, c);
            a.putAll(Store.rec("account_type", 0, "debit_type", type, "credit_type", -1, "account_type_name", DEBIT_NAMES[type], "money", money,
                    "trade_money", money, "owe_money", m(f.get("owe_money")), "payment_method", method, "payment_method_name", method == 1 ? "银行卡" : "现金",
                    "related_account_id", f.get("related_account_id"), "note", str(f.get("note")), "large_signature", signature(s, r)));
            for (String d : DISCOUNTS) {
                a.put("last_" + d, c.get(d));
                a.put(d, f.get(d) == null ? c.get(d) : n(f.get(d), 100));
            }
            employees(s, f, a);
            s.store.add("accounts", a);
            apply(a, c, 1);
            BigDecimal perf = type == 2 ? money.negate() : money;
            pay(s, a, a, 0, DEBIT_NAMES[type], "", perf, Commissions.rate(s, a.get("company_id"), perf), "account_id", a.get("id"));
            return a;
        });
        s.on("DELETE", "/accounts/:id.json", r -> {
            Map<String, Object> a = own(s, r, "accounts", r.id());
            if (a.get("trade_id") != null) Trades.cancel(s, s.must("trades", a.get("trade_id")));
            else if (a.get("card_id") != null) Cards.cancel(s, s.must("cards", a.get("card_id")));
            else {
                Map<String, Object> c = s.store.get("customers", a.get("customer_id"));
                if (c != null) apply(a, c, -1);
                unlink(s, "account_id", a.get("id"));
                s.store.remove("accounts", a.get("id"));
            }
            return null;
        });
    }

    /** A top-up, repayment or refund on the customer's balance, debt and discounts (sign -1 undoes it). */
    private static void apply(Map<String, Object> a, Map<String, Object> c, int sign) {
        int type = (Integer) a.get("debit_type");
        BigDecimal money = m(a.get("money")).multiply(BigDecimal.valueOf(type == 0 ? sign : -sign));
        if (type == 0) add(c, "owe_money", m(a.get("owe_money")).multiply(BigDecimal.valueOf(sign)));
        if (type < 3) add(c, type == 1 ? "owe_money" : "money", money);
        for (String d : DISCOUNTS) c.put(d, a.get(sign > 0 ? d : "last_" + d));
    }

    /** A trade or card sale paid from the balance (deposit_money), partly owed, with its coupon; sign -1 undoes it. */
    static void charge(StubServer s, Map<String, Object> c, Map<String, Object> t, int sign) {
        BigDecimal deposit = m(t.get("deposit_money")), balance = m(c.get("money")).max(BigDecimal.ZERO);
        if (sign > 0 && deposit.compareTo(balance) > 0) throw fail("余额不足");
        add(c, "money", deposit.negate().multiply(BigDecimal.valueOf(sign)));
        add(c, "owe_money", m(t.get("owe_money")).multiply(BigDecimal.valueOf(sign)));
        if (sign > 0) c.put("last_trade_time", t.get("time"));
        Map<String, Object> coupon = s.store.get("coupons", t.get("coupon_id"));
        if (coupon == null) return;
        add(coupon, "money", m(t.get("coupon_money")).negate().multiply(BigDecimal.valueOf(sign)));
        boolean used = Store.same(coupon.get("kind"), 1) ? sign > 0 : m(coupon.get("money")).signum() <= 0;
        if (used && sign > 0) coupon.put("used_time", today());
        if (!used) coupon.remove("used_time");
        coupon.put("used", used);
    }

    /** A credit row of the customer's ledger for a trade or card (key trade_id or card_id). */
    static Map<String, Object> ledger(StubServer s, Map<String, Object> t, int creditType, String name, BigDecimal money, BigDecimal tradeMoney, String key) {
        Map<String, Object> a = Store.rec("company_id", t.get("company_id"), "shop_id", t.get("shop_id"), "customer_id", t.get("customer_id"),
                "customer_name", t.get("customer_name"), "cashier_id", t.get("cashier_id"), "cashier_name", t.get("cashier_name"), "time", Shops.now(),
                "account_type", 1, "debit_type", -1, "credit_type", creditType, "account_type_name", name, "money", money, "trade_money", tradeMoney,
                "owe_money", creditType == 4 ? m(0) : m(t.get("owe_money")), key, t.get("id"));
        employees(s, t, a);
        return s.store.add("accounts", a);
    }

    /** One commission row per employee of emps (employeeN_id/_rate): share = perf x rate%, commission = share x commissionRate%. */
    static void pay(StubServer s, Map<String, Object> t, Map<String, Object> emps, int type, String typeName, String product, BigDecimal perf,
                    BigDecimal commissionRate, Object... links) {
        for (int i = 1; i <= 3; i++) {
            Object user = emps.get("employee" + i + "_id");
            if (user == null) continue;
            BigDecimal part = BigDecimal.valueOf(n(emps.get("employee" + i + "_rate"), 0)), share = pct(perf, part);
            Map<String, Object> c = Store.rec("company_id", t.get("company_id"), "shop_id", t.get("shop_id"), "user_id", user, "customer_id", t.get("customer_id"),
                    "customer_name", t.get("customer_name"), "commission_type", type, "commission_type_name", typeName, "product_name", product,
                    "account_money", type == 0 ? share : m(0), "trade_money", type == 1 ? share : m(0), "money", pct(share, commissionRate), "time", Shops.now());
            for (int k = 0; k + 1 < links.length; k += 2) c.put((String) links[k], links[k + 1]);
            s.store.add("commissions", c);
        }
    }

    /** Removes the ledger rows and commissions linked by key to the id. */
    static void unlink(StubServer s, String key, Object id) {
        for (String col : new String[]{"accounts", "commissions"}) for (Map<String, Object> x : s.store.find(col, x -> Store.same(x.get(key), id))) s.store.remove(col, x.get("id"));
    }

    /** employeeN_id, _name, _rate (names from the users). */
    static void employees(StubServer s, Map<String, Object> from, Map<String, Object> to) {
        for (int i = 1; i <= 3; i++) {
            Integer id = n(from.get("employee" + i + "_id"), -1) < 0 ? null : n(from.get("employee" + i + "_id"), 0);
            to.putAll(Store.rec("employee" + i + "_id", id, "employee" + i + "_name", name(s, id), "employee" + i + "_rate", id == null ? 0 : n(from.get("employee" + i + "_rate"), 0)));
        }
    }

    /** Who, where and when of a money record made by the caller for the customer. */
    static Map<String, Object> base(StubServer.Req r, Map<String, Object> c) {
        return Store.rec("company_id", r.user.get("company_id"), "shop_id", r.user.get("shop_id") == null ? c.get("shop_id") : r.user.get("shop_id"),
                "customer_id", c.get("id"), "customer_name", c.get("name"), "cashier_id", r.user.get("id"), "cashier_name", r.user.get("name"), "time", Shops.now());
    }

    /** The caller company's records of the collection that pass the test, newest first. */
    static List<Map<String, Object>> list(StubServer s, StubServer.Req r, String col, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> l = Shops.ofCompany(s, col, r);
        l.removeIf(p.negate());
        Collections.reverse(l);
        return l;
    }

    /** The record if it is of the caller's company, else 404. */
    static Map<String, Object> own(StubServer s, StubServer.Req r, String col, Object id) {
        Map<String, Object> x = s.must(col, id);
        if (!Store.same(x.get("company_id"), r.user.get("company_id"))) throw StubServer.notFound();
        return x;
    }

    /** The rows posted as prefix[i][key], in index order. */
    static Collection<Map<String, Object>> rows(StubServer.Req r, String prefix) {
        Pattern p = Pattern.compile(Pattern.quote(prefix) + "\\[(\\d+)\\]\\[(\\w+)\\]");
        TreeMap<Integer, Map<String, Object>> rows = new TreeMap<>();
        for (String k : r.form.keySet()) {
            Matcher m = p.matcher(k);
            if (m.matches()) rows.computeIfAbsent(Integer.valueOf(m.group(1)), x -> new LinkedHashMap<>()).put(m.group(2), Store.val(r.param(k)));
        }
        return rows.values();
    }

    static boolean inShop(StubServer.Req r, Map<String, Object> x) {
        return Store.same(x.get("shop_id"), r.user.get("shop_id"));
    }

    static boolean onDay(StubServer.Req r, Map<String, Object> x, String key) {
        return str(x.get(key)).startsWith(str(r.param("date")));
    }

    static String signature(StubServer s, StubServer.Req r) {
        return r.file("file[]") == null ? null : s.save(r.file("file[]"));
    }

    static String name(StubServer s, Object userId) {
        return str(Shops.text(s.store.get("users", userId), "name"));
    }

    static void add(Map<String, Object> x, String key, BigDecimal delta) {
        x.put(key, m(x.get(key)).add(delta).setScale(2, RoundingMode.HALF_UP));
    }

    static BigDecimal pct(BigDecimal a, BigDecimal rate) {
        return a.multiply(rate).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    /** A posted or stored amount with 2 decimals, 0.00 when there is none. */
    static BigDecimal m(Object o) {
        return new BigDecimal(String.valueOf(o).matches("-?\\d+(\\.\\d+)?") ? String.valueOf(o) : "0").setScale(2, RoundingMode.HALF_UP);
    }

    static int n(Object o, int def) {
        return String.valueOf(o).matches("-?\\d{1,9}") ? Integer.parseInt(String.valueOf(o)) : def;
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static String today() {
        return LocalDate.now().toString();
    }
}
