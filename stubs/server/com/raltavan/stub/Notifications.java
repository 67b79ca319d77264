// Stand-in server part: an employee's reminders worked out from stored orders, visits, customer birthdays and last trades; message counts; settings.
package com.raltavan.stub;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Notifications {
    private static final String[] TYPES = {"", "系统提醒", "预约提醒", "回访提醒", "疏离提醒", "生日提醒"};
    private static final int BIRTHDAY_DAYS = 7, ALIENATE_DAYS = 30;

    static void register(StubServer s) {
        Store st = s.store;
        s.on("GET", "/notifications/of_employee.json", r -> StubServer.page(r, sync(s, r)));
        s.on("GET", "/notifications.json", r -> sync(s, r));
        s.on("GET", "/notifications/:id.json", r -> live(s, r));
        s.on("DELETE", "/notifications/:id.json", r -> {
            live(s, r).put("deleted", true);
            return null;
        });
        s.on("GET", "/message_counts/of_user.json", r -> {
            Object me = r.user.get("id");
            return Store.rec("system_count", 0, "feed_at_count", st.find("feeds", f -> Feeds.names(f.get("content"), "ats", me)).size(),
                    "feed_comment_at_count", st.find("feed_comments", c -> Feeds.names(c.get("content"), "ats", me)).size(), "notification_count", sync(s, r).size());
        });
        s.on("GET", "/settings/of_user.json", r -> setting(s, r));
        s.on("GET", "/settings.json", r -> List.of(setting(s, r)));
        s.on("POST", "/settings.json", r -> {
            Map<String, Object> set = setting(s, r), f = r.fields("setting");
            f.remove("id");
            set.putAll(f);
            return set;
        });
        s.crud("settings", "setting");
    }

    /** The caller's settings, made with every reminder on when there are none. */
    private static Map<String, Object> setting(StubServer s, StubServer.Req r) {
        Map<String, Object> set = s.store.first("settings", "user_id", r.user.get("id"));
        return set != null ? set : s.store.add("settings", Store.rec("user_id", r.user.get("id"), "alienate_notification", 1, "birthday_notification", 1,
                "order_notification", 1, "visit_notification", 1));
    }

    private static Map<String, Object> live(StubServer s, StubServer.Req r) {
        Map<String, Object> n = s.must("notifications", r.id());
        if (Boolean.TRUE.equals(n.get("deleted")) || !Store.same(n.get("user_id"), r.user.get("id"))) throw StubServer.notFound();
        return n;
    }

    /**
     * Brings the caller's stored reminders in line with what is stored now: appointments from today on, visits planned from today on,
     * birthdays of the caller's customers within BIRTHDAY_DAYS, those whose last trade is ALIENATE_DAYS old, each kind while its setting is on. A deleted reminder stays deleted.
     * Returns the live ones, soonest first.
     */
    private static List<Map<String, Object>> sync(StubServer s, StubServer.Req r) {
        Store st = s.store;
        Object me = r.user.get("id");
        Map<String, Object> set = setting(s, r);
        LocalDate today = LocalDate.now();
        Map<String, Map<String, Object>> made = new LinkedHashMap<>();
        if (!Store.same(set.get("order_notification"), 0))
            for (Map<String, Object> o : st.find("orders", o -> Store.same(o.get("user_id"), me) && String.valueOf(o.get("start_time")).compareTo(today.toString()) >= 0)) {
                String time = String.valueOf(o.get("start_time"));
                made.put("order" + o.get("id"), note(s, 2, o.get("customer_id"), time, time.substring(0, 16) + " 预约 "
                        + Shops.text(st.get("products", o.get("product_id")), "name")));
            }
        if (!Store.same(set.get("visit_notification"), 0))
            for (Map<String, Object> v : st.find("visits", v -> Store.same(v.get("user_id"), me) && String.valueOf(v.get("time")).compareTo(today.toString()) >= 0))
                made.put("visit" + v.get("id"), note(s, 3, v.get("customer_id"), String.valueOf(v.get("time")), "回访: " + Shops.text(v, "content")));
        if (!Store.same(set.get("birthday_notification"), 0))
            for (Map<String, Object> c : st.find("customers", c -> Store.same(c.get("owner_id"), me) && String.valueOf(c.get("birthday")).matches("\\d{4}-\\d{2}-\\d{2}.*"))) {
                LocalDate day = LocalDate.parse(String.valueOf(c.get("birthday")).substring(0, 10)).withYear(today.getYear());
                if (day.isBefore(today)) day = day.plusYears(1);
                if (day.isBefore(today.plusDays(BIRTHDAY_DAYS)))
                    made.put("birthday" + c.get("id") + "-" + day.getYear(), note(s, 5, c.get("id"), day + " 00:00:00", day.getMonthValue() + "月" + day.getDayOfMonth() + "日生日"));
            }
        if (!Store.same(set.get("alienate_notification"), 0))
            for (Map<String, Object> c : st.find("customers", c -> Store.same(c.get("owner_id"), me) && String.valueOf(c.get("last_trade_time")).matches("\\d{4}-\\d{2}-\\d{2}.*"))) {
                long days = ChronoUnit.DAYS.between(LocalDate.parse(String.valueOf(c.get("last_trade_time")).substring(0, 10)), today);
                if (days >= ALIENATE_DAYS) made.put("alienate" + c.get("id") + "-" + c.get("last_trade_time"), note(s, 4, c.get("id"), today + " 00:00:00", days + "天未到店"));
            }
        for (Map<String, Object> n : st.find("notifications", n -> Store.same(n.get("user_id"), me))) {
            Map<String, Object> now = made.remove(n.get("key"));
            if (now != null) n.putAll(now);
            else if (!Boolean.TRUE.equals(n.get("deleted"))) st.remove("notifications", n.get("id"));
        }
        made.forEach((key, n) -> {
            n.put("key", key);
            n.put("user_id", me);
            st.add("notifications", n);
        });
        List<Map<String, Object>> l = st.find("notifications", n -> Store.same(n.get("user_id"), me) && !Boolean.TRUE.equals(n.get("deleted")));
        l.sort(Comparator.comparing(n -> String.valueOf(n.get("time"))));
        return l;
    }

    /** A reminder about the customer; status 1 when it falls on today. */
    private static Map<String, Object> note(StubServer s, int type, Object customerId, String time, String content) {
        Map<String, Object> c = s.store.get("customers", customerId);
        return Store.rec("notification_type_id", type, "notification_type_name", TYPES[type], "customer_id", customerId == null ? 0 : customerId,
                "customer_name", Shops.text(c, "name"), "mobile", Shops.text(c, "mobile"), "time", time,
                "content", (Shops.text(c, "name") + " " + content).trim(), "status", time.startsWith(LocalDate.now().toString()) ? 1 : 0);
    }
}
