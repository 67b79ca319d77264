// Stand-in server part: staff of a shop, boss binding, own profile and password, feedbacks, articles and their page.
package com.raltavan.stub;

import static com.raltavan.stub.StubServer.fail;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Staff {
    private static final String[] ROLES = {"role_manager", "role_cashier", "role_beautician"};
    private static final String[] PROFILE = {"name", "address", "qq", "wechat", "seniority", "shop_name", "job_title", "dream", "speciality", "gender"};

    static void register(StubServer s) {
        Store st = s.store;
        st.add("articles", Store.rec("article_category_id", 1, "title", "门店拓客的十个小方法", "small_cover", "", "content", "老带新、节日活动、会员储值，每一项都能带来新顾客。"));
        st.add("articles", Store.rec("article_category_id", 2, "title", "秋冬季节如何补水", "small_cover", "", "content", "秋冬空气干燥，护理以补水保湿为主。"));

        s.on("GET", "/users.json", r -> st.find("users", u -> Store.same(u.get("user_type"), 1) && Store.same(u.get("company_id"), Shops.company(r))
                && (r.param("shop_id") == null || Store.same(u.get("shop_id"), r.param("shop_id")))).stream().map(u -> Users.json(s, u)).collect(Collectors.toList()));
        s.on("POST", "/users.json", r -> {
            if (!addEmployee(s, r, "user")) throw fail("该手机号已注册");
            return null;
        });
        s.on("POST", "/users/batch.json", r -> {
            List<String> existed = new ArrayList<>();
            for (int i = 0; r.param("users[" + i + "][mobile]") != null; i++)
                if (!addEmployee(s, r, "users[" + i + "]")) existed.add(r.param("users[" + i + "][mobile]"));
            return existed;
        });
        s.on("PUT", "/users/:id/change_role.json", r -> {
            Map<String, Object> u = s.must("users", r.id());
            for (String k : ROLES) u.put(k, Boolean.parseBoolean(r.param("user[" + k + "]")));
            return Users.json(s, u);
        });
        s.on("PUT", "/users/:id/check.json", r -> {
            Map<String, Object> u = s.must("users", r.id());
            u.put("checked", Boolean.parseBoolean(r.param("user[checked]")));
            return Users.json(s, u);
        });
        s.on("POST", "/users/unbind.json", r -> Users.json(s, unbind(s.must("users", r.param("user_id")))));
        s.on("POST", "/users/unbind_self.json", r -> Users.json(s, unbind(r.user)));
        s.on("GET", "/users/boss.json", r -> {
            Map<String, Object> boss = st.find("users", u -> Store.same(u.get("user_type"), 2) && Store.same(u.get("mobile"), r.param("mobile"))
                    && u.get("company_id") != null).stream().findFirst().orElseThrow(() -> fail("未找到门店"));
            return Store.rec("company_id", boss.get("company_id"), "shops", st.find("shops", x -> Store.same(x.get("company_id"), boss.get("company_id"))));
        });
        s.on("POST", "/users/bind.json", r -> {
            Map<String, Object> shop = s.must("shops", r.param("shop_id"));
            if (!Store.same(shop.get("company_id"), r.param("company_id"))) throw fail("门店不存在");
            unbind(r.user).put("company_id", shop.get("company_id"));
            r.user.put("shop_id", shop.get("id"));
            return Users.json(s, r.user);
        });
        s.on("POST", "/users/change_password.json", r -> {
            if (!Store.same(r.user.get("password"), r.param("old_password"))) throw fail("原密码错误");
            r.user.put("password", r.param("password"));
            return null;
        });
        StubServer.Handler profile = r -> {
            Map<String, Object> u = s.must("users", r.id());
            for (String k : PROFILE) {
                String v = r.param("user[" + k + "]");
                if (v != null) u.put(k, k.equals("gender") ? Store.val(v) : v);
            }
            Shops.upload(s, r, u, "avatar", "small_avatar", "middle_avatar");
            return Users.json(s, u);
        };
        s.on("PUT", "/users/:id.json", profile);
        s.on("POST", "/users/:id.json", profile);
        s.on("DELETE", "/users/:id.json", r -> Users.json(s, st.remove("users", s.must("users", r.id()).get("id"))));
        s.on("POST", "/feedbacks.json", r -> st.add("feedbacks", Shops.fill(r.fields("feedback"), "user_id", r.user.get("id"), "created_at", Shops.now())));
        s.on("GET", "/articles/of_category.json", r -> StubServer.page(r, st.find("articles", a -> Store.same(a.get("article_category_id"), r.param("article_category_id")))));
        s.open("GET", "/marketing/article", r -> {
            Map<String, Object> a = s.must("articles", r.param("id"));
            return Shops.html(a.get("title"), "<p>" + Shops.esc(a.get("content")) + "</p><script>document.addEventListener('WebViewJavascriptBridgeReady', function () {"
                    + " WebViewJavascriptBridge.callHandler('setRightBarButtonItem', JSON.stringify(" + new Gson().toJson(Store.rec("type", "share", "title", "分享")) + "));"
                    + " WebViewJavascriptBridge.callHandler('share', JSON.stringify(" + new Gson().toJson(Store.rec("title", a.get("title"), "content", a.get("content"),
                    "url", s.base() + "/marketing/article?id=" + a.get("id"))) + ")); });</script>");
        });
    }

    /** A new employee in the caller's company from the fields key[...]; false when the mobile exists already. */
    private static boolean addEmployee(StubServer s, StubServer.Req r, String key) {
        String mobile = r.param(key + "[mobile]"), name = r.param(key + "[name]");
        if (s.store.first("users", "mobile", mobile) != null) return false;
        Map<String, Object> u = Users.user(mobile, null, 1, name == null ? "" : name, Shops.company(r), Store.val(r.param(key + "[shop_id]")), false);
        for (String k : ROLES) u.put(k, Boolean.parseBoolean(r.param(key + "[" + k + "]")));
        s.store.add("users", u);
        return true;
    }

    /** Detaches the user from company and shop: unchecked, no roles. */
    private static Map<String, Object> unbind(Map<String, Object> u) {
        u.put("company_id", null);
        u.put("shop_id", null);
        u.put("checked", false);
        for (String k : ROLES) u.put(k, false);
        return u;
    }
}
