// Stand-in server part: users and sign-in (login, sms codes, register, password reset, demo users, update check, help page).
package com.raltavan.stub;

import static com.raltavan.stub.StubServer.fail;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class Users {
    /** The seeded demo users (is_experience, in the demo company and shop); the boss is unpaid like any new boss. */
    public static final String DEMO_BOSS_MOBILE = "18800000002", DEMO_EMPLOYEE_MOBILE = "18800000001", DEMO_PASSWORD = "123456";
    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        Store st = s.store;
        Object company = st.add("companies", Store.rec("name", "体验美容院", "city_name", "杭州市", "province_id", 0)).get("id");
        Object shop = st.add("shops", Store.rec("name", "体验店", "company_id", company, "address", "体验路1号", "phone", "057100000000",
                "area", 100, "beds_count", 4, "business_start_time", "2015-01-01 09:00:00", "business_end_time", "2015-01-01 21:00:00",
                "latitude", 30.27, "longitude", 120.15, "province_name", "浙江省", "city_name", "杭州市", "county_name", "西湖区",
                "description", "")).get("id");
        st.add("users", user(DEMO_BOSS_MOBILE, DEMO_PASSWORD, 2, "体验老板", company, shop, true));
        Map<String, Object> employee = user(DEMO_EMPLOYEE_MOBILE, DEMO_PASSWORD, 1, "体验员工", company, shop, true);
        employee.put("role_manager", true);
        employee.put("role_cashier", true);
        employee.put("role_beautician", true);
        st.add("users", employee);

        s.open("POST", "/users/login.json", r -> {
            Map<String, Object> u = st.first("users", "mobile", r.param("user[mobile]"));
            if (u == null) throw fail("用户不存在");
            if (!Store.same(u.get("password"), r.param("user[password]"))) throw fail("密码错误");
            return signIn(s, u);
        });
        s.on("GET", "/users/:id.json", r -> json(s, s.must("users", r.id())));
        s.open("GET", "/users/logout.json", r -> {
            String token = r.param("login_token");
            if (Store.same(s.tokens.get(token), r.param("login_user_id"))) s.tokens.remove(token);
            return null;
        });
        s.open("POST", "/users/smscode.json", r -> {
            String mobile = r.param("mobile"), code = String.format("%06d", RANDOM.nextInt(1000000));
            if (mobile == null || mobile.isEmpty()) throw fail("请输入手机号");
            s.smsCodes.put(mobile, code);
            System.out.println("[stand-in server] sms code for " + mobile + ": " + code);
            return null;
        });
        s.open("POST", "/users/register.json", r -> {
            String mobile = r.param("user[mobile]"), type = r.param("user[user_type]");
            if (st.first("users", "mobile", mobile) != null) throw fail("该手机号已注册");
            if (!"1".equals(type) && !"2".equals(type)) throw fail("用户类型错误");
            checkCode(s, mobile, r.param("smscode"));
            return json(s, st.add("users", user(mobile, r.param("user[password]"), Integer.parseInt(type), "", null, null, false)));
        });
        s.open("POST", "/users/password.json", r -> {
            Map<String, Object> u = st.first("users", "mobile", r.param("user[mobile]"));
            if (u == null) throw fail("用户不存在");
            checkCode(s, r.param("user[mobile]"), r.param("smscode"));
            u.put("password", r.param("user[password]"));
            return null;
        });
        s.open("POST", "/users/experience_login.json", r -> {
            checkCode(s, r.param("user[mobile]"), r.param("smscode"));
            return null;
        });
        s.open("GET", "/users/experience.json", r -> {
            Map<String, Object> u = st.find("users", x -> Boolean.TRUE.equals(x.get("is_experience"))
                    && Store.same(x.get("user_type"), r.param("user_type"))).stream().findFirst().orElse(null);
            if (u == null) throw fail("用户类型错误");
            return signIn(s, u);
        });
        s.on("POST", "/users/bind_getui.json", r -> {
            r.user.put("getui_client_id", r.param("getui_client_id"));
            return json(s, r.user);
        });
        s.open("GET", "/update.json", r -> Store.rec("android-phone", Store.rec("version", s.appVersion, "min-version", s.appVersion,
                "release-level", 0, "description", "", "url", s.base() + "/app.apk")));
        s.open("GET", "/help.html", r -> new StubServer.Raw("text/html; charset=utf-8",
                "<html><head><meta charset=\"utf-8\"><title>帮助</title></head><body><h3>帮助</h3><p>如有问题请联系客服。</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8)));
    }

    /** A new user record with every key the app reads; a boss starts unpaid, an employee unbound and unchecked. */
    public static Map<String, Object> user(String mobile, String password, int type, String name, Object companyId, Object shopId, boolean experience) {
        return Store.rec("name", name, "mobile", mobile, "password", password, "user_type", type, "company_id", companyId, "shop_id", shopId,
                "payed", false, "role_manager", false, "role_cashier", false, "role_beautician", false, "marketing_service", false,
                "is_experience", experience, "release_level", 0, "checked", type == 2 || shopId != null, "gender", 0, "address", "", "qq", "",
                "wechat", "", "seniority", "", "job_title", "", "dream", "", "speciality", "", "shop_name", "", "avatar", "",
                "small_avatar", "", "middle_avatar", "");
    }

    /** The user as the app reads it (UserDetail and User keys); no password; company_id/shop_id left out when there is none. */
    public static Map<String, Object> json(StubServer s, Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>(u);
        m.remove("password");
        m.remove("getui_client_id");
        Map<String, Object> company = s.store.get("companies", u.get("company_id")), shop = s.store.get("shops", u.get("shop_id"));
        m.put("company_name", company == null ? "" : company.get("name"));
        m.put("bind_shop_name", shop == null ? "" : shop.get("name"));
        return m;
    }

    private static Map<String, Object> signIn(StubServer s, Map<String, Object> u) {
        Map<String, Object> m = json(s, u);
        m.put("token", s.newToken((Integer) u.get("id")));
        return m;
    }

    private static void checkCode(StubServer s, String mobile, String code) {
        if (code == null || !code.equals(s.smsCodes.get(mobile))) throw fail("验证码错误");
        s.smsCodes.remove(mobile);
    }
}
