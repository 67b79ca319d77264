// Stand-in server part: the company's deals, their orders, and the public deal page where customers order one.
package com.raltavan.stub;

import static com.raltavan.stub.StubServer.fail;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Deals {
    static void register(StubServer s) {
        Store st = s.store;
        s.on("GET", "/deals/of_company.json", r -> StubServer.page(r, latest(Shops.ofCompany(s, "deals", r))).stream().map(d -> json(s, d)).collect(Collectors.toList()));
        s.on("GET", "/deals.json", r -> latest(Shops.ofCompany(s, "deals", r)).stream().map(d -> json(s, d)).collect(Collectors.toList()));
        s.on("GET", "/deals/:id.json", r -> json(s, s.must("deals", r.id())));
        s.on("POST", "/deals.json", r -> json(s, st.add("deals", save(s, r, Store.rec("company_id", Shops.company(r), "user_id", r.user.get("id"))))));
        StubServer.Handler update = r -> json(s, save(s, r, s.must("deals", r.id())));
        s.on("PUT", "/deals/:id.json", update);
        s.on("POST", "/deals/:id.json", update);
        s.on("DELETE", "/deals/:id.json", r -> st.remove("deals", s.must("deals", r.id()).get("id")));
        s.on("GET", "/deal_orders/of_deal.json", r -> StubServer.page(r, latest(st.find("deal_orders", o -> Store.same(o.get("deal_id"), r.param("deal_id"))))));
        s.on("GET", "/deal_orders/of_company.json", r -> StubServer.page(r, latest(Shops.ofCompany(s, "deal_orders", r))));
        s.open("GET", "/marketing/deal", r -> {
            Map<String, Object> d = s.must("deals", r.param("id"));
            return Shops.html(d.get("title"), "<img src=\"" + Shops.esc(d.get("small_cover")) + "\"><p>" + Shops.esc(d.get("description")) + "</p><p>￥"
                    + Shops.esc(d.get("price")) + " <s>￥" + Shops.esc(d.get("original_price")) + "</s> 截止 " + Shops.esc(d.get("end_time")) + "</p><form method=\"post\" action=\"/marketing/deal_orders\">"
                    + "<input type=\"hidden\" name=\"deal_id\" value=\"" + d.get("id") + "\">姓名 <input name=\"customer_name\"> 手机 <input name=\"customer_mobile\">"
                    + " <button>预约</button></form><script>document.addEventListener('WebViewJavascriptBridgeReady', function () {"
                    + " WebViewJavascriptBridge.callHandler('setRightBarButtonItem', JSON.stringify(" + new Gson().toJson(Store.rec("type", "share", "title", "分享")) + "));"
                    + " WebViewJavascriptBridge.callHandler('share', JSON.stringify(" + new Gson().toJson(Store.rec("title", d.get("title"), "content", d.get("description"),
                    "url", s.base() + "/marketing/deal?id=" + d.get("id"), "image_url", d.get("small_cover"))) + ")); });</script>");
        });
        s.open("POST", "/marketing/deal_orders", r -> {
            Map<String, Object> d = s.must("deals", r.param("deal_id"));
            if (r.param("customer_name") == null || r.param("customer_name").isEmpty() || r.param("customer_mobile") == null || r.param("customer_mobile").isEmpty())
                throw fail("请填写姓名和手机号");
            st.add("deal_orders", Store.rec("deal_id", d.get("id"), "deal_title", d.get("title"), "company_id", d.get("company_id"), "customer_name", r.param("customer_name"),
                    "customer_mobile", r.param("customer_mobile"), "customer_small_avatar", "", "created_at", Shops.now()));
            return Shops.html(d.get("title"), "<p>预约成功</p>");
        });
    }

    private static List<Map<String, Object>> latest(List<Map<String, Object>> l) {
        Collections.reverse(l);
        return l;
    }

    /** Posted fields and cover; a date-only end_time ends at the end of that day. */
    private static Map<String, Object> save(StubServer s, StubServer.Req r, Map<String, Object> d) {
        d.putAll(r.fields("deal"));
        Shops.upload(s, r, d, "small_cover");
        if (String.valueOf(d.get("end_time")).matches("\\d{4}-\\d{2}-\\d{2}")) d.put("end_time", d.get("end_time") + " 23:59:59");
        return Shops.fill(d, "title", "", "description", "", "price", 0, "original_price", 0, "end_time", Shops.now(), "small_cover", "");
    }

    private static Map<String, Object> json(StubServer s, Map<String, Object> d) {
        Map<String, Object> m = new LinkedHashMap<>(d);
        m.put("deal_orders_count", s.store.find("deal_orders", o -> Store.same(o.get("deal_id"), d.get("id"))).size());
        return m;
    }
}
