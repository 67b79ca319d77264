// Stand-in server part: orders (appointments) and the employees' week schedules worked out from them.
package com.raltavan.stub;

import static com.raltavan.stub.StubServer.fail;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Orders {
    static void register(StubServer s) {
        Store st = s.store;
        s.on("GET", "/orders/of_employee.json", r -> list(s, r, o -> Store.same(o.get("user_id"), r.user.get("id"))));
        s.on("GET", "/orders/of_shop.json", r -> list(s, r, o -> Store.same(o.get("shop_id"), r.param("shop_id"))));
        s.on("GET", "/orders/of_customer.json", r -> list(s, r, o -> Store.same(o.get("customer_id"), r.param("customer_id"))));
        s.on("GET", "/orders.json", r -> list(s, r, o -> Store.same(o.get("company_id"), Shops.company(r))));
        s.on("GET", "/orders/:id.json", r -> json(s, s.must("orders", r.id())));
        s.on("POST", "/orders.json", r -> json(s, st.add("orders", save(s, r, Store.rec("company_id", Shops.company(r))))));
        StubServer.Handler update = r -> json(s, save(s, r, s.must("orders", r.id())));
        s.on("PUT", "/orders/:id.json", update);
        s.on("POST", "/orders/:id.json", update);
        s.on("DELETE", "/orders/:id.json", r -> st.remove("orders", s.must("orders", r.id()).get("id")));
        s.on("GET", "/user_schedules/of_employee_week.json", r -> {
            LocalDate monday = LocalDate.parse(r.param("date")).with(DayOfWeek.MONDAY);
            String from = monday + " 00:00:00", to = monday.plusDays(7) + " 00:00:00";
            return st.find("orders", o -> Store.same(o.get("user_id"), r.param("user_id")) && start(o).compareTo(from) >= 0 && start(o).compareTo(to) < 0)
                    .stream().map(o -> {
                        Map<String, Object> j = json(s, o);
                        String end = LocalDateTime.parse(start(o), Shops.TIME).plusMinutes(((Number) o.get("duration")).longValue()).format(Shops.TIME);
                        return Store.rec("id", o.get("id"), "user_schedule_type", 0, "order_id", o.get("id"), "start_time", start(o), "end_time", end,
                                "content", (j.get("customer_name") + " " + j.get("product_name")).trim(), "status", 0);
                    }).collect(Collectors.toList());
        });
    }

    private static String start(Map<String, Object> o) {
        return String.valueOf(o.get("start_time"));
    }

    /** The orders that pass, split by expired=0|1 (start time past or not): coming ones soonest first, else latest first. */
    private static List<Map<String, Object>> list(StubServer s, StubServer.Req r, Predicate<Map<String, Object>> p) {
        String expired = r.param("expired"), now = Shops.now();
        List<Map<String, Object>> l = s.store.find("orders", o -> p.test(o) && (expired == null || "1".equals(expired) == start(o).compareTo(now) < 0));
        l.sort(Comparator.comparing(Orders::start));
        if (!"0".equals(expired)) Collections.reverse(l);
        return StubServer.page(r, l).stream().map(o -> json(s, o)).collect(Collectors.toList());
    }

    private static Map<String, Object> save(StubServer s, StubServer.Req r, Map<String, Object> o) {
        Map<String, Object> f = r.fields("order");
        f.remove("id");
        o.putAll(f);
        try {
            LocalDateTime.parse(start(o), Shops.TIME);
        } catch (Exception e) {
            throw fail("请选择预约时间");
        }
        if (o.get("time") == null || "".equals(o.get("time"))) o.put("time", Shops.now());
        Object shop = Shops.text(s.store.get("users", o.get("user_id")), "shop_id");
        o.put("shop_id", "".equals(shop) ? r.user.get("shop_id") : shop);
        Shops.fill(o, "duration", 0, "remark", "");
        o.put("ori_duration", o.get("duration"));
        return o;
    }

    /** The order with the names of its customer, employee, product and category. */
    private static Map<String, Object> json(StubServer s, Map<String, Object> o) {
        Map<String, Object> m = new LinkedHashMap<>(o), c = s.store.get("customers", o.get("customer_id"));
        m.put("customer_name", Shops.text(c, "name"));
        m.put("avatar", Shops.text(c, "small_avatar"));
        m.put("user_name", Shops.text(s.store.get("users", o.get("user_id")), "name"));
        m.put("product_name", Shops.text(s.store.get("products", o.get("product_id")), "name"));
        m.put("category_name", Shops.text(s.store.get("categories", o.get("category_id")), "name"));
        return m;
    }
}
