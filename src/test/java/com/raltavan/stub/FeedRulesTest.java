package com.raltavan.stub;

import static org.junit.Assert.assertEquals;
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
import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Rules of the stand-in server's feed, record, notification and message areas, over plain HTTP. */
public class FeedRulesTest {
    private StubServer server;
    private String token, uid, boss, employee;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start(0);
        boss = login(Users.DEMO_BOSS_MOBILE);
        employee = login(Users.DEMO_EMPLOYEE_MOBILE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A call as the signed-in user; a multipart body when a "file[]" value is given. */
    private String[] call(String method, String path, Object... kv) throws Exception {
        boolean form = method.equals("POST"), multi = false;
        StringBuilder sb = new StringBuilder("login_token=" + token + "&login_user_id=" + uid), mp = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            sb.append('&').append(URLEncoder.encode((String) kv[i], "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
            multi |= kv[i].equals("file[]");
            mp.append("--*****\r\nContent-Disposition: form-data; name=\"").append(kv[i]).append(kv[i].equals("file[]") ? "\"; filename=\"file[]" : "")
                    .append("\"\r\n\r\n").append(kv[i + 1]).append("\r\n");
        }
        mp.append("--*****\r\nContent-Disposition: form-data; name=\"login_token\"\r\n\r\n").append(token)
                .append("\r\n--*****\r\nContent-Disposition: form-data; name=\"login_user_id\"\r\n\r\n").append(uid).append("\r\n--*****--\r\n");
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path + (form ? "" : (path.contains("?") ? "&" : "?") + sb)).openConnection();
        c.setRequestMethod(method);
        if (form) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", multi ? "multipart/form-data;boundary=*****" : "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write((multi ? mp : sb).toString().getBytes(StandardCharsets.UTF_8));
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

    private JsonArray list(String path) throws Exception {
        return ok("GET", path).getAsJsonArray();
    }

    private String login(String mobile) throws Exception {
        token = "null";
        JsonObject u = ok("POST", "/users/login.json", "user[mobile]", mobile, "user[password]", Users.DEMO_PASSWORD).getAsJsonObject();
        token = u.get("token").getAsString();
        return uid = u.get("id").getAsString();
    }

    private void as(String user) throws Exception {
        login(user.equals(boss) ? Users.DEMO_BOSS_MOBILE : Users.DEMO_EMPLOYEE_MOBILE);
    }

    private Object customer(String name, String birthday) {
        return server.store.add("customers", Store.rec("name", name, "mobile", "13900000001", "owner_id", Integer.valueOf(employee), "birthday", birthday)).get("id");
    }

    @Test
    public void feedsAreFoundByMentionSubjectCustomerAndType() throws Exception {
        Object customer = customer("张三", "1990-01-01");
        JsonObject f = ok("POST", "/feeds.json", "feed[feed_type]", 1, "feed[feed_sub_type]", 0, "feed[customer_id]", customer,
                "feed[content]", "{\"text\":\"@体验老板 来看 #新品# 吧\",\"ats\":{\"体验老板\":" + boss + "},\"subjects\":{}}", "file[]", "jpegbytes").getAsJsonObject();
        ok("POST", "/feeds.json", "feed[feed_type]", 2, "feed[feed_sub_type]", 21, "feed[content]", "{\"summary\":\"今天\",\"plan\":\"\",\"thought\":\"\"}");
        assertEquals("分享", f.get("feed_type_name").getAsString());
        assertEquals("张三", f.get("customer_name").getAsString());
        assertEquals(0, f.get("feed_favorites_count").getAsInt());
        assertTrue(f.get("feed_attachments").getAsJsonArray().get(0).getAsJsonObject().get("small_url").getAsString().contains("/uploads/"));
        int subject = JsonParser.parseString(f.get("content").getAsString()).getAsJsonObject().getAsJsonObject("subjects").get("#新品#").getAsInt();
        JsonObject listed = list("/subjects.json").get(0).getAsJsonObject();
        assertEquals("新品", listed.get("name").getAsString());
        assertTrue(listed.get("new_create").getAsBoolean());
        assertEquals(1, list("/feeds/of_at.json?user_id=" + boss + "&page=1").size());
        assertEquals(0, list("/feeds/of_at.json?user_id=" + employee + "&page=1").size());
        assertEquals(1, list("/feeds/of_subject.json?subject_id=" + subject + "&page=1&feed_type=").size());
        assertEquals(1, list("/feeds/of_customer.json?customer_id=" + customer + "&page=1").size());
        assertEquals(2, list("/feeds.json?feed_type=&page=1").size());
        assertEquals(21, list("/feeds/of_user.json?user_id=" + employee + "&feed_type=2&page=1").get(0).getAsJsonObject().get("feed_sub_type").getAsInt());
        assertEquals(7, ok("POST", "/attendances.json", "content", "{\"shop_id\":1}").getAsJsonObject().get("feed_type").getAsInt());
        assertEquals("422", call("POST", "/attendances.json", "content", "not a shop")[0]);
    }

    @Test
    public void likesAndCommentsAreCountedAndTheCallersOwnLikeIsGiven() throws Exception {
        String feed = ok("POST", "/feeds.json", "feed[feed_type]", 1, "feed[content]", "{\"text\":\"hi\"}").getAsJsonObject().get("id").getAsString();
        as(boss);
        int like = ok("POST", "/feed_favorites.json", "feed_favorite[feed_id]", feed).getAsJsonObject().get("id").getAsInt();
        assertEquals(like, ok("POST", "/feed_favorites.json", "feed_favorite[feed_id]", feed).getAsJsonObject().get("id").getAsInt());
        ok("POST", "/feed_comments.json", "feed_comment[feed_id]", feed, "feed_comment[content]", "{\"text\":\"@体验员工 好\",\"ats\":{\"体验员工\":" + employee + "}}");
        JsonObject f = ok("GET", "/feeds/" + feed + ".json").getAsJsonObject();
        assertEquals(like, f.get("feed_favorite_id").getAsInt());
        assertEquals(1, f.get("feed_favorites_count").getAsInt());
        assertEquals("体验老板", f.get("feed_comments").getAsJsonArray().get(0).getAsJsonObject().get("user_name").getAsString());
        as(employee);
        f = ok("GET", "/feeds/" + feed + ".json").getAsJsonObject();
        assertEquals(0, f.get("feed_favorite_id").getAsInt());
        assertEquals(1, f.get("feed_comments_count").getAsInt());
        assertEquals(1, ok("GET", "/message_counts/of_user.json").getAsJsonObject().get("feed_comment_at_count").getAsInt());
        ok("DELETE", "/feed_favorites/" + like + ".json");
        assertEquals(0, ok("GET", "/feeds/" + feed + ".json").getAsJsonObject().get("feed_favorites_count").getAsInt());
    }

    @Test
    public void notificationsComeFromStoredOrdersAndBirthdaysAndStayDeleted() throws Exception {
        LocalDate today = LocalDate.now();
        Object customer = customer("李四", today.plusDays(2).withYear(1990).toString());
        customer("王五", today.plusDays(40).withYear(1990).toString());
        ok("POST", "/orders.json", "order[customer_id]", customer, "order[user_id]", employee, "order[start_time]", today.plusDays(1) + " 10:00:00", "order[duration]", 60);
        JsonArray n = list("/notifications/of_employee.json?page=1");
        assertEquals(2, n.size());
        JsonObject order = n.get(0).getAsJsonObject();
        assertEquals(2, order.get("notification_type_id").getAsInt());
        assertEquals("李四", order.get("customer_name").getAsString());
        assertEquals(5, n.get(1).getAsJsonObject().get("notification_type_id").getAsInt());
        ok("DELETE", "/notifications/" + order.get("id").getAsInt() + ".json");
        assertEquals(1, list("/notifications/of_employee.json?page=1").size());
        assertEquals(1, ok("GET", "/message_counts/of_user.json").getAsJsonObject().get("notification_count").getAsInt());
        ok("POST", "/settings.json", "setting[birthday_notification]", 0, "setting[order_notification]", 1, "setting[visit_notification]", 1, "setting[alienate_notification]", 1);
        assertEquals(0, ok("GET", "/settings/of_user.json").getAsJsonObject().get("birthday_notification").getAsInt());
        assertEquals(0, list("/notifications/of_employee.json?page=1").size());
    }

    @Test
    public void recordsKeepTheirPicturesPerCustomer() throws Exception {
        Object customer = customer("赵六", "");
        ok("POST", "/records.json", "record[customer_id]", customer, "record[content]", "护理", "file[]", "a", "file[]", "b");
        JsonObject r = list("/records.json?customer_id=" + customer + "&page=1").get(0).getAsJsonObject();
        assertEquals(2, r.get("record_attachments").getAsJsonArray().size());
        assertEquals("体验员工", r.get("user_name").getAsString());
        ok("DELETE", "/records/" + r.get("id").getAsInt() + ".json");
        assertEquals(0, list("/records.json?customer_id=" + customer + "&page=1").size());
    }
}
