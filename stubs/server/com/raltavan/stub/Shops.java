// Stand-in server part: shops and companies, and the small record helpers the other stand-in areas share.
package com.raltavan.stub;

import static com.raltavan.stub.StubServer.fail;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Shops {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Object[] SHOP = {"name", "", "phone", "", "address", "", "province_name", "", "city_name", "", "county_name", "",
            "latitude", "", "longitude", "", "location_type", "", "beds_count", 0, "area", 0, "business_start_time", "2015-01-01 09:00:00",
            "business_end_time", "2015-01-01 21:00:00", "description", ""};

    static void register(StubServer s) {
        Store st = s.store;
        for (Map<String, Object> shop : st.all("shops")) fill(shop, SHOP);
        s.on("GET", "/shops.json", r -> StubServer.page(r, ofCompany(s, "shops", r)));
        s.on("POST", "/shops.json", r -> {
            if (company(r) == null) throw fail("请先创建公司");
            Map<String, Object> shop = fill(r.fields("shop"), SHOP);
            shop.put("company_id", company(r));
            return st.add("shops", shop);
        });
        s.crud("shops", "shop");
        s.on("GET", "/companies.json", r -> company(r) == null ? Collections.emptyList() : Collections.singletonList(s.must("companies", company(r))));
        s.on("POST", "/companies.json", r -> {
            Map<String, Object> c = st.add("companies", fill(r.fields("company"), "name", "", "city_name", "", "province_id", 0));
            r.user.put("company_id", c.get("id"));
            return c;
        });
        s.crud("companies", "company");
    }

    static Object company(StubServer.Req r) {
        return r.user.get("company_id");
    }

    /** Records of the caller's company. */
    static List<Map<String, Object>> ofCompany(StubServer s, String col, StubServer.Req r) {
        return s.store.find(col, x -> Store.same(x.get("company_id"), company(r)));
    }

    /** Puts the default for every key the record lacks or holds null. */
    static Map<String, Object> fill(Map<String, Object> rec, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) if (rec.get(kv[i]) == null) rec.put((String) kv[i], kv[i + 1]);
        return rec;
    }

    /** Keeps the posted file[] image, if any, and writes its URL under the keys. */
    static void upload(StubServer s, StubServer.Req r, Map<String, Object> rec, String... keys) {
        String url = Accounts.signature(s, r);
        if (url == null) return;
        for (String k : keys) rec.put(k, url);
    }

    /** The record's value, "" when there is no record or value. */
    static Object text(Map<String, Object> rec, String key) {
        return rec == null || rec.get(key) == null ? "" : rec.get(key);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static StubServer.Raw html(Object title, String body) {
        return new StubServer.Raw("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
