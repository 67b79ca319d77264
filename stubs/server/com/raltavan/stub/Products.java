// Stand-in server part: goods categories and the company's products with per-shop prices.
package com.raltavan.stub;

import static com.raltavan.stub.StubServer.fail;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Products {
    /** The app takes category 17 (the last) for goods (product_type 1), the others for services. */
    private static final String[] CATEGORIES = {"面部护理", "身体护理", "眼部护理", "头部护理", "肩颈护理", "胸部护理", "手足护理", "纤体塑形",
            "祛斑美白", "祛痘", "抗衰老", "补水保湿", "美甲", "美睫", "养生理疗", "其他", "产品"};
    private static final Object[] PRODUCT = {"name", "", "product_type", 0, "category_id", 17, "price", 0, "commission_rate", 0, "card_price", 0,
            "card_count", 0, "enabled", true, "handwork_money", 0, "duration", 0, "description", "", "cover", "", "small_cover", "",
            "middle_cover", "", "large_cover", ""};
    private static final String[] SHOP_PRICE = {"price", "card_price", "card_count"};

    static void register(StubServer s) {
        Store st = s.store;
        for (String name : CATEGORIES) st.add("categories", Store.rec("name", name));
        s.crud("categories", "category");
        s.on("GET", "/products/of_company.json", r -> list(s, r, false));
        s.on("GET", "/products/enabled_of_company.json", r -> list(s, r, true));
        s.on("GET", "/products.json", r -> list(s, r, false));
        s.on("GET", "/products/:id.json", r -> json(s, r, s.must("products", r.id())));
        s.on("POST", "/products.json", r -> json(s, r, st.add("products", save(s, r, Store.rec("company_id", Shops.company(r))))));
        StubServer.Handler update = r -> json(s, r, save(s, r, s.must("products", r.id())));
        s.on("PUT", "/products/:id.json", update);
        s.on("POST", "/products/:id.json", update);
        s.on("DELETE", "/products/:id.json", r -> st.remove("products", s.must("products", r.id()).get("id")));
        s.on("PUT", "/products/:id/of_shop.json", r -> {
            if (r.user.get("shop_id") == null) throw fail("未绑定门店");
            Map<String, Object> p = s.must("products", r.id()), price = shopPrice(s, r, p);
            if (price == null) price = st.add("product_prices", Store.rec("product_id", p.get("id"), "shop_id", r.user.get("shop_id")));
            for (String k : SHOP_PRICE) if (r.param("product[" + k + "]") != null) price.put(k, Store.val(r.param("product[" + k + "]")));
            return json(s, r, p);
        });
    }

    private static Map<String, Object> save(StubServer s, StubServer.Req r, Map<String, Object> p) {
        p.putAll(r.fields("product"));
        Shops.upload(s, r, p, "cover", "small_cover", "middle_cover", "large_cover");
        return Shops.fill(p, PRODUCT);
    }

    /** The company's products (of the type asked, enabled ones only if so asked) as the caller's shop sells them. */
    private static List<Map<String, Object>> list(StubServer s, StubServer.Req r, boolean enabled) {
        String type = r.param("type");
        return Shops.ofCompany(s, "products", r).stream().filter(p -> (type == null || Store.same(p.get("product_type"), type))
                && (!enabled || Boolean.TRUE.equals(p.get("enabled")))).map(p -> json(s, r, p)).collect(Collectors.toList());
    }

    private static Map<String, Object> shopPrice(StubServer s, StubServer.Req r, Map<String, Object> p) {
        return s.store.find("product_prices", x -> Store.same(x.get("product_id"), p.get("id")) && Store.same(x.get("shop_id"), r.user.get("shop_id")))
                .stream().findFirst().orElse(null);
    }

    /** The product with its category name and the caller's shop price over the company one. */
    private static Map<String, Object> json(StubServer s, StubServer.Req r, Map<String, Object> p) {
        Map<String, Object> m = new LinkedHashMap<>(p), c = s.store.get("categories", p.get("category_id")), price = shopPrice(s, r, p);
        m.put("category_name", c == null ? "" : c.get("name"));
        if (price != null) for (String k : SHOP_PRICE) if (price.get(k) != null) m.put(k, price.get(k));
        return m;
    }
}
