package com.raltavan.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in server's own rules, over plain HTTP. */
public class StubServerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.crud("things", "thing");
        server.on("POST", "/uploads_echo.json", r -> Store.rec("name", r.param("thing[name]"), "ids", r.list("ids[]"), "url", server.save(r.file("file[]"))));
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String[] call(String method, String path, String body, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (in != null) in.transferTo(b);
        return new String[]{String.valueOf(code), b.toString("UTF-8")};
    }

    private String[] post(String path, String... kv) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        return call("POST", path, sb.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
    }

    private JsonObject login(String mobile, String password) throws Exception {
        String[] r = post("/users/login.json", "user[mobile]", mobile, "user[password]", password, "user[app_type]", "2", "user[app_version]", "1", "login_token", "null", "login_user_id", "0");
        assertEquals(r[1], "200", r[0]);
        return JsonParser.parseString(r[1]).getAsJsonObject();
    }

    @Test
    public void loginAnswersUnknownMobileAndWrongPasswordWith422Text() throws Exception {
        String[] r = post("/users/login.json", "user[mobile]", "13900000000", "user[password]", "x");
        assertEquals("422", r[0]);
        assertEquals("用户不存在", r[1]);
        r = post("/users/login.json", "user[mobile]", Users.DEMO_BOSS_MOBILE, "user[password]", "wrong");
        assertEquals("422", r[0]);
        assertEquals("密码错误", r[1]);
        JsonObject boss = login(Users.DEMO_BOSS_MOBILE, Users.DEMO_PASSWORD);
        assertEquals(2, boss.get("user_type").getAsInt());
        assertTrue(boss.get("is_experience").getAsBoolean());
        assertEquals(false, boss.get("payed").getAsBoolean());
        assertEquals("体验美容院", boss.get("company_name").getAsString());
        assertTrue(boss.has("token") && !boss.has("password"));
    }

    @Test
    public void registerChecksTheSmsCodeAndMakesAnUnpaidBoss() throws Exception {
        assertEquals("200", post("/users/smscode.json", "mobile", "13911112222")[0]);
        String[] r = post("/users/register.json", "user[mobile]", "13911112222", "user[password]", "pw1", "user[user_type]", "2", "smscode", "wrong", "user[invite_code]", "");
        assertEquals("422", r[0]);
        assertEquals("验证码错误", r[1]);
        r = post("/users/register.json", "user[mobile]", "13911112222", "user[password]", "pw1", "user[user_type]", "2", "smscode", server.smsCode("13911112222"), "user[invite_code]", "");
        assertEquals(r[1], "200", r[0]);
        JsonObject boss = login("13911112222", "pw1");
        assertEquals(false, boss.get("payed").getAsBoolean());
        assertTrue(!boss.has("company_id"));
        server.markPaid(boss.get("id").getAsInt());
        String q = "?login_token=" + boss.get("token").getAsString() + "&login_user_id=" + boss.get("id").getAsInt();
        assertTrue(call("GET", "/users/" + boss.get("id").getAsInt() + ".json" + q, null, null)[1].contains("\"payed\":true"));
    }

    @Test
    public void aRevokedTokenGets401() throws Exception {
        JsonObject u = login(Users.DEMO_EMPLOYEE_MOBILE, Users.DEMO_PASSWORD);
        String q = "?login_token=" + u.get("token").getAsString() + "&login_user_id=" + u.get("id").getAsInt();
        String path = "/users/" + u.get("id").getAsInt() + ".json";
        assertEquals("200", call("GET", path + q, null, null)[0]);
        assertEquals("401", call("GET", path + "?login_token=null&login_user_id=0", null, null)[0]);
        assertEquals("200", call("GET", "/users/logout.json" + q, null, null)[0]);
        assertEquals("401", call("GET", path + q, null, null)[0]);
    }

    @Test
    public void listsFilterAndPageAndUnknownPathsGet404() throws Exception {
        JsonObject u = login(Users.DEMO_BOSS_MOBILE, Users.DEMO_PASSWORD);
        String t = u.get("token").getAsString(), id = u.get("id").getAsString(), q = "login_token=" + t + "&login_user_id=" + id;
        for (int i = 0; i < 12; i++) assertEquals("200", post("/things.json", "thing[name]", "n" + i, "thing[kind]", String.valueOf(i % 2), "login_token", t, "login_user_id", id)[0]);
        assertEquals(10, JsonParser.parseString(call("GET", "/things.json?page=1&" + q, null, null)[1]).getAsJsonArray().size());
        assertEquals(2, JsonParser.parseString(call("GET", "/things.json?page=2&" + q, null, null)[1]).getAsJsonArray().size());
        assertEquals("[]", call("GET", "/things.json?page=3&" + q, null, null)[1]);
        JsonArray odd = JsonParser.parseString(call("GET", "/things.json?kind=1&" + q, null, null)[1]).getAsJsonArray();
        assertEquals(6, odd.size());
        assertEquals("n1", odd.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("404", call("GET", "/things/99.json?" + q, null, null)[0]);
        assertEquals("404", call("GET", "/nothing.json?" + q, null, null)[0]);
    }

    @Test
    public void multipartFieldsListsAndFilesAreKeptAndServed() throws Exception {
        JsonObject u = login(Users.DEMO_BOSS_MOBILE, Users.DEMO_PASSWORD);
        String body = part("login_token", u.get("token").getAsString()) + part("login_user_id", u.get("id").getAsString())
                + part("thing[name]", "美容") + part("ids[]", "3") + part("ids[]", "4")
                + "--*****\r\nContent-Disposition: form-data; name=\"file[]\"; filename=\"file[]\"\r\n\r\nPNGDATA\r\n--*****--\r\n";
        String[] r = call("POST", "/uploads_echo.json", body, "multipart/form-data;boundary=*****");
        assertEquals(r[1], "200", r[0]);
        JsonObject o = JsonParser.parseString(r[1]).getAsJsonObject();
        assertEquals("美容", o.get("name").getAsString());
        assertEquals("[\"3\",\"4\"]", o.get("ids").toString());
        String url = o.get("url").getAsString();
        assertEquals("PNGDATA", call("GET", url.substring(server.base().length()), null, null)[1]);
    }

    private static String part(String name, String value) {
        return "--*****\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
    }
}
