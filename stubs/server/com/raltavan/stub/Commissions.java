// Stand-in server part: employees' commission rows (made by the account, trade and card parts) and the company's commission tiers.
package com.raltavan.stub;

import static com.raltavan.stub.Accounts.m;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Commissions {
    static void register(StubServer s) {
        s.on("GET", "/commissions/month_of_employee.json", r -> {
            Object user = Store.val(r.param("user_id")) instanceof Integer ? r.param("user_id") : r.user.get("id");
            String month = Accounts.str(r.param("date")).replaceAll("^(\\d+-\\d+).*", "$1");
            return Accounts.list(s, r, "commissions", c -> Store.same(c.get("user_id"), user) && Accounts.str(c.get("time")).startsWith(month));
        });
        s.on("GET", "/account_commissions/of_employee.json", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> c : Accounts.list(s, r, "commissions", c -> Store.same(c.get("user_id"), r.user.get("id"))
                    && Store.same(c.get("commission_type"), 0) && Accounts.onDay(r, c, "time"))) {
                l.add(Store.rec("id", c.get("id"), "account_id", c.get("account_id"), "account_type_name", c.get("commission_type_name"),
                        "customer_name", c.get("customer_name"), "money", c.get("account_money"), "time", c.get("time")));
            }
            return l;
        });
        s.on("GET", "/commission_rates/of_company.json", r -> {
            // a company starts with one tier over all money at rate 0 (the form keeps at least one)
            if (tiers(s, r.user.get("company_id")).isEmpty()) s.store.add("commission_rates", Store.rec("company_id", r.user.get("company_id"),
                    "start_money", m(0), "end_money", m(99999999), "rate", m(0)));
            return tiers(s, r.user.get("company_id"));
        });
        s.on("POST", "/commission_rates/batch.json", r -> {
            for (Map<String, Object> t : tiers(s, r.user.get("company_id"))) s.store.remove("commission_rates", t.get("id"));
            for (Map<String, Object> t : Accounts.rows(r, "commission_rates")) {
                for (String k : t.keySet()) t.put(k, m(t.get(k)));
                t.put("company_id", r.user.get("company_id"));
                s.store.add("commission_rates", t);
            }
            return tiers(s, r.user.get("company_id"));
        });
    }

    private static List<Map<String, Object>> tiers(StubServer s, Object company) {
        List<Map<String, Object>> l = s.store.find("commission_rates", t -> Store.same(t.get("company_id"), company));
        l.sort(Comparator.comparing(t -> m(t.get("start_money"))));
        return l;
    }

    /** The rate (percent) of the company's last tier starting at or below the money, else 0. */
    static BigDecimal rate(StubServer s, Object company, BigDecimal money) {
        BigDecimal rate = BigDecimal.ZERO;
        for (Map<String, Object> t : tiers(s, company)) if (money.abs().compareTo(m(t.get("start_money"))) >= 0) rate = m(t.get("rate"));
        return rate;
    }
}
