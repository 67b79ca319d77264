package com.raltavan.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in server's money rules (balance, debt, card uses, returns, voiding), over plain HTTP. */
public class MoneyRulesTest {
    private StubServer server;
    private String auth;
    private int customer;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start(0);
        JsonObject u = JsonParser.parseString(post("/users/login.json", "user[mobile]", Users.DEMO_EMPLOYEE_MOBILE, "user[password]", Users.DEMO_PASSWORD)[1]).getAsJsonObject();
        auth = "login_token=" + u.get("token").getAsString() + "&login_user_id=" + u.get("id").getAsInt();
        customer = obj(ok(post("/customers.json", "customer[name]", "张三", "customer[mobile]", "13900000001", "customer[level]", "0"))).get("id").getAsInt();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String[] call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        return new String[]{String.valueOf(code), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8)};
    }

    private String[] post(String path, String... kv) throws Exception {
        StringBuilder sb = new StringBuilder(auth == null ? "" : auth);
        for (int i = 0; i < kv.length; i += 2) sb.append('&').append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        return call("POST", path, sb.toString());
    }

    private String get(String path) throws Exception {
        return ok(call("GET", path + (path.contains("?") ? "&" : "?") + auth, null));
    }

    private void delete(String path) throws Exception {
        ok(call("DELETE", path + "?" + auth, null));
    }

    private static String ok(String[] r) {
        assertEquals(r[1], "200", r[0]);
        return r[1];
    }

    private static JsonObject obj(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** The customer's balance and debt as "money/owe". */
    private String balance() throws Exception {
        JsonObject c = obj(get("/customers/" + customer + ".json"));
        return c.get("money").getAsBigDecimal().stripTrailingZeros().toPlainString() + "/" + c.get("owe_money").getAsBigDecimal().stripTrailingZeros().toPlainString();
    }

    @Test
    public void topUpThenTradeMovesBalanceAndDebtAndVoidingReversesThem() throws Exception {
        String c = String.valueOf(customer);
        ok(post("/accounts.json", "account[customer_id]", c, "account[debit_type]", "0", "account[money]", "1000.00", "account[owe_money]", "200.00",
                "account[service_discount]", "90", "account[item_discount]", "80", "account[card_discount]", "70", "account[payment_method]", "0",
                "account[employee1_id]", "2", "account[employee1_rate]", "100"));
        assertEquals("1000/200", balance());
        assertEquals(90, obj(get("/customers/" + customer + ".json")).get("service_discount").getAsInt());
        int coupon = obj(ok(post("/coupons.json", "coupon[customer_id]", c, "coupon[money]", "50", "coupon[kind]", "1", "coupon[expired_date]", "2999-01-01"))).get("id").getAsInt();
        assertEquals(1, JsonParser.parseString(get("/coupons/usable_of_customer.json?customer_id=" + c)).getAsJsonArray().size());

        assertEquals("余额不足", post("/trades.json", "trade[customer_id]", c, "trade[trade_type]", "0", "trade[deposit_money]", "1000.01")[1]);
        int trade = obj(ok(post("/trades.json", "trade[customer_id]", c, "trade[trade_type]", "0", "trade[deposit_money]", "300.00", "trade[owe_money]", "50.00",
                "trade[coupon_id]", String.valueOf(coupon), "trade[coupon_money]", "50.00", "trade[free_money]", "0",
                "trade[trade_items_attributes][0][product_name]", "面部护理", "trade[trade_items_attributes][0][money]", "400.00",
                "trade[trade_items_attributes][0][commission_rate]", "10", "trade[trade_items_attributes][0][employee1_id]", "2",
                "trade[trade_items_attributes][0][employee1_rate]", "100"))).get("id").getAsInt();
        assertEquals("700/250", balance());
        assertTrue(obj(get("/coupons/" + coupon + ".json")).get("used").getAsBoolean());
        JsonObject t = obj(get("/trades/" + trade + ".json"));
        assertEquals(new BigDecimal("400.00"), t.get("money").getAsBigDecimal());
        assertEquals("面部护理", t.getAsJsonArray("trade_items").get(0).getAsJsonObject().get("product_name").getAsString());
        JsonArray ledger = JsonParser.parseString(get("/accounts/of_customer.json?customer_id=" + c + "&page=1")).getAsJsonArray();
        assertEquals(2, ledger.size());
        assertEquals(trade, ledger.get(0).getAsJsonObject().get("trade_id").getAsInt());
        assertEquals(2, JsonParser.parseString(get("/commissions/month_of_employee.json?user_id=2&date=" + Accounts.today())).getAsJsonArray().size());

        delete("/trades/" + trade + ".json");
        assertEquals("1000/200", balance());
        assertTrue(!obj(get("/coupons/" + coupon + ".json")).get("used").getAsBoolean());
        ledger = JsonParser.parseString(get("/accounts/of_customer.json?customer_id=" + c + "&page=1")).getAsJsonArray();
        assertEquals(1, ledger.size());
        delete("/accounts/" + ledger.get(0).getAsJsonObject().get("id").getAsInt() + ".json");
        assertEquals("0/0", balance());
        assertEquals("[]", get("/accounts/of_customer.json?customer_id=" + c + "&page=1"));
        assertEquals(100, obj(get("/customers/" + customer + ".json")).get("service_discount").getAsInt());
        assertEquals("[]", get("/commissions/month_of_employee.json?user_id=2&date=" + Accounts.today()));
    }

    @Test
    public void cardUseLowersRemainingAndRefusesBeyondItAndReturnRefundsTheUnusedPart() throws Exception {
        String c = String.valueOf(customer);
        ok(post("/accounts.json", "account[customer_id]", c, "account[debit_type]", "0", "account[money]", "600", "account[owe_money]", "0"));
        String id = String.valueOf(obj(ok(post("/cards.json", "card[customer_id]", c, "card[product_name]", "肩颈疗程", "card[price]", "600", "card[count]", "10",
                "card[discount]", "100", "card[money]", "500.00", "card[trade_type]", "1", "card[deposit_money]", "400.00", "card[owe_money]", "100.00"))).get("id").getAsInt());
        assertEquals("200/100", balance());
        JsonObject card = obj(get("/cards/" + id + ".json"));
        assertEquals(10, card.get("remain_count").getAsInt());
        assertEquals(new BigDecimal("50.00"), card.get("unit_money").getAsBigDecimal());

        String[] use = {"trade[customer_id]", c, "trade[trade_type]", "2", "trade[trade_items_attributes][0][card_id]", id,
                "trade[trade_items_attributes][0][count]", "3", "trade[trade_items_attributes][0][money]", "150.00"};
        int trade = obj(ok(post("/trades.json", use))).get("id").getAsInt();
        assertEquals(7, obj(get("/cards/" + id + ".json")).get("remain_count").getAsInt());
        assertEquals(trade, obj(get("/cards/" + id + ".json")).getAsJsonArray("trade_items").get(0).getAsJsonObject().get("trade_id").getAsInt());
        use[7] = "8";
        String[] refused = post("/trades.json", use);
        assertEquals("422", refused[0]);
        assertEquals("划卡次数不能大于剩余次数", refused[1]);
        assertEquals("200/100", balance());

        ok(post("/cards/" + id + "/return.json", "card[customer_id]", c));
        assertEquals("550/100", balance());
        assertTrue(obj(get("/cards/" + id + ".json")).get("returned").getAsBoolean());
        assertEquals("[]", get("/cards/usable_of_customer.json?customer_id=" + c));
        ok(post("/cards/" + id + "/cancel_return.json", "card[customer_id]", c));
        assertEquals("200/100", balance());
        assertTrue(!obj(get("/cards/" + id + ".json")).get("returned").getAsBoolean());

        delete("/trades/" + trade + ".json");
        assertEquals(10, obj(get("/cards/" + id + ".json")).get("remain_count").getAsInt());
        delete("/cards/" + id + ".json");
        assertEquals("600/0", balance());
    }
}
