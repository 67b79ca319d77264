package com.raltavan.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Rules of the stand-in server's staff, order and payment areas, over plain HTTP. */
public class StaffShopRulesTest {
    private StubServer server;
    private String token = "null", uid = "0";

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A call as the signed-in user: login keys in the query (GET, DELETE) or the form (POST, PUT), camelCase under /pay/. */
    private String[] call(String method, String path, Object... kv) throws Exception {
        boolean pay = path.startsWith("/pay/"), form = method.startsWith("P");
        StringBuilder sb = new StringBuilder((pay ? "loginToken=" : "login_token=") + token + (pay ? "&loginUserId=" : "&login_user_id=") + uid);
        for (int i = 0; i < kv.length; i += 2) sb.append('&').append(URLEncoder.encode((String) kv[i], "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path + (form ? "" : (path.contains("?") ? "&" : "?") + sb)).openConnection();
        c.setRequestMethod(method);
        if (form) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (in != null) in.transferTo(b);
        return new String[]{String.valueOf(code), b.toString("UTF-8")};
    }

    private JsonElement ok(String method, String path, Object... kv) throws Exception {
        String[] r = call(method, path, kv);
        assertEquals(r[1], "200", r[0]);
        return JsonParser.parseString(r[1]);
    }

    private JsonObject login(String mobile, String password) throws Exception {
        JsonObject u = ok("POST", "/users/login.json", "user[mobile]", mobile, "user[password]", password).getAsJsonObject();
        token = u.get("token").getAsString();
        uid = u.get("id").getAsString();
        return u;
    }

    private JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        throw new AssertionError(value + " not in " + a);
    }

    @Test
    public void bindingToABossStaysUncheckedUntilTheBossApproves() throws Exception {
        String mobile = "13900000011";
        call("POST", "/users/smscode.json", "mobile", mobile);
        ok("POST", "/users/register.json", "user[mobile]", mobile, "user[password]", "pw", "user[user_type]", 1, "smscode", server.smsCode(mobile));
        String me = login(mobile, "pw").get("id").getAsString();
        assertEquals("未找到门店", call("GET", "/users/boss.json?mobile=13900009999")[1]);
        JsonObject boss = ok("GET", "/users/boss.json?mobile=" + Users.DEMO_BOSS_MOBILE).getAsJsonObject();
        String shop = boss.getAsJsonArray("shops").get(0).getAsJsonObject().get("id").getAsString();
        ok("POST", "/users/bind.json", "company_id", boss.get("company_id").getAsInt(), "shop_id", shop);
        JsonObject u = ok("GET", "/users/" + me + ".json").getAsJsonObject();
        assertFalse(u.get("checked").getAsBoolean());
        assertEquals(shop, u.get("shop_id").getAsString());
        login(Users.DEMO_BOSS_MOBILE, Users.DEMO_PASSWORD);
        assertFalse(find(ok("GET", "/users.json?shop_id=" + shop).getAsJsonArray(), "mobile", mobile).get("checked").getAsBoolean());
        ok("PUT", "/users/" + me + "/check.json", "user[checked]", true);
        assertTrue(ok("GET", "/users/" + me + ".json").getAsJsonObject().get("checked").getAsBoolean());
    }

    @Test
    public void batchAddAnswersTheMobilesThatExisted() throws Exception {
        login(Users.DEMO_BOSS_MOBILE, Users.DEMO_PASSWORD);
        JsonArray existed = ok("POST", "/users/batch.json", "users[0][name]", "甲", "users[0][mobile]", Users.DEMO_EMPLOYEE_MOBILE, "users[0][shop_id]", 1,
                "users[0][role_beautician]", true, "users[1][name]", "乙", "users[1][mobile]", "13900000022", "users[1][shop_id]", 1, "users[1][role_beautician]", true).getAsJsonArray();
        assertEquals("[\"" + Users.DEMO_EMPLOYEE_MOBILE + "\"]", existed.toString());
        JsonObject added = find(ok("GET", "/users.json?shop_id=1").getAsJsonArray(), "mobile", "13900000022");
        assertTrue(added.get("role_beautician").getAsBoolean() && added.get("checked").getAsBoolean());
        assertEquals("[]", ok("POST", "/users/batch.json", "users[0][name]", "丙", "users[0][mobile]", "13900000033", "users[0][shop_id]", 1).toString());
    }

    private String order(String employee, String start, int minutes) throws Exception {
        return ok("POST", "/orders.json", "order[customer_id]", 1, "order[user_id]", employee, "order[product_id]", 1, "order[category_id]", 1,
                "order[start_time]", start, "order[duration]", minutes, "order[time]", "", "order[remark]", "").getAsJsonObject().get("id").getAsString();
    }

    @Test
    public void ordersAreSplitByExpired() throws Exception {
        String employee = login(Users.DEMO_EMPLOYEE_MOBILE, Users.DEMO_PASSWORD).get("id").getAsString();
        login(Users.DEMO_BOSS_MOBILE, Users.DEMO_PASSWORD);
        String past = order(employee, LocalDateTime.now().minusDays(1).format(Shops.TIME), 60), coming = order(employee, LocalDateTime.now().plusDays(1).format(Shops.TIME), 60);
        JsonArray expired = ok("GET", "/orders/of_shop.json?expired=1&page=1&shop_id=1").getAsJsonArray();
        assertEquals(1, expired.size());
        assertEquals(past, expired.get(0).getAsJsonObject().get("id").getAsString());
        login(Users.DEMO_EMPLOYEE_MOBILE, Users.DEMO_PASSWORD);
        JsonArray open = ok("GET", "/orders/of_employee.json?expired=0&page=1").getAsJsonArray();
        assertEquals(1, open.size());
        assertEquals(coming, open.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("体验员工", open.get(0).getAsJsonObject().get("user_name").getAsString());
    }

    @Test
    public void theWeekScheduleComesFromTheOrdersOfThatWeek() throws Exception {
        String employee = login(Users.DEMO_EMPLOYEE_MOBILE, Users.DEMO_PASSWORD).get("id").getAsString();
        String id = order(employee, "2030-01-02 10:00:00", 90);
        order(employee, "2030-01-09 10:00:00", 60);
        JsonArray week = ok("GET", "/user_schedules/of_employee_week.json?user_id=" + employee + "&date=2030-01-04").getAsJsonArray();
        assertEquals(1, week.size());
        JsonObject e = week.get(0).getAsJsonObject();
        assertEquals(id, e.get("order_id").getAsString());
        assertEquals("2030-01-02 11:30:00", e.get("end_time").getAsString());
        ok("DELETE", "/orders/" + id + ".json");
        assertEquals("[]", ok("GET", "/user_schedules/of_employee_week.json?user_id=" + employee + "&date=2030-01-04").toString());
    }

    @Test
    public void changePasswordRefusesAWrongOldOne() throws Exception {
        login(Users.DEMO_EMPLOYEE_MOBILE, Users.DEMO_PASSWORD);
        String[] r = call("POST", "/users/change_password.json", "old_password", "wrong", "password", "new1");
        assertEquals("422", r[0]);
        assertEquals("原密码错误", r[1]);
        ok("POST", "/users/change_password.json", "old_password", Users.DEMO_PASSWORD, "password", "new1");
        login(Users.DEMO_EMPLOYEE_MOBILE, "new1");
    }

    @Test
    public void aPaymentComputesThePriceAndNeverMarksPaid() throws Exception {
        String boss = login(Users.DEMO_BOSS_MOBILE, Users.DEMO_PASSWORD).get("id").getAsString();
        JsonObject pay = ok("POST", "/pay/payments", "paymentType", 1, "itemId", 1, "count", 5).getAsJsonObject();
        assertEquals(0, pay.get("money").getAsBigDecimal().compareTo(new java.math.BigDecimal("7920")));
        assertTrue(pay.has("out_trade_no") && pay.has("info"));
        assertFalse(ok("GET", "/users/" + boss + ".json").getAsJsonObject().get("payed").getAsBoolean());
        server.markPaid(Integer.parseInt(boss));
        assertTrue(ok("GET", "/users/" + boss + ".json").getAsJsonObject().get("payed").getAsBoolean());
    }
}
