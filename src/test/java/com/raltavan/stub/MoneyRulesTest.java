package com.raltavan.stub;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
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
    private String auth = "", c;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start(0);
        JsonObject u = obj(post("/users/login.json", "user[mobile]", Users.DEMO_EMPLOYEE_MOBILE, "user[password]", Users.DEMO_PASSWORD));
        auth = "login_token=" + u.get("token").getAsString() + "&login_user_id=" + u.get("id").getAsInt();
        c = obj(post("/customers.json", "customer[name]", "张三", "customer[mobile]", "13900000001")).get("id").getAsString();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** {status, body}; kv pairs make a form body, none a bodiless call with the login in the query. */
    private String[] call(String method, String path, String... kv) throws Exception {
        StringBuilder sb = new StringBuilder(auth);
        for (int i = 0; i < kv.length; i += 2) sb.append('&').append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection h = (HttpURLConnection) new URL(server.base() + path + (kv.length == 0 ? (path.contains("?") ? "&" : "?") + auth : "")).openConnection();
        h.setRequestMethod(method);
        if (kv.length > 0) {
            h.setDoOutput(true);
            h.getOutputStream().write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = h.getResponseCode() < 400 ? h.getInputStream() : h.getErrorStream();
        return new String[]{String.valueOf(h.getResponseCode()), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8)};
    }

    private String post(String path, String... kv) throws Exception {
        String[] r = call("POST", path, kv);
        assertEquals(r[1], "200", r[0]);
        return r[1];
    }

    private String get(String path) throws Exception {
        String[] r = call("GET", path);
        assertEquals(r[1], "200", r[0]);
        return r[1];
    }

    private static JsonObject obj(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** The customer's balance and debt as "money/owe". */
    private String balance() throws Exception {
        JsonObject o = obj(get("/customers/" + c + ".json"));
        return o.get("money").getAsBigDecimal().stripTrailingZeros().toPlainString() + "/" + o.get("owe_money").getAsBigDecimal().stripTrailingZeros().toPlainString();
    }

    @Test
    public void topUpThenTradeMovesBalanceAndDebtAndVoidingReversesThem() throws Exception {
        String a = obj(post("/accounts.json", "account[customer_id]", c, "account[debit_type]", "0", "account[money]", "1000.00", "account[owe_money]", "200",
                "account[service_discount]", "90", "account[employee1_id]", "2", "account[employee1_rate]", "100")).get("id").getAsString();
        assertEquals("1000/200", balance());
        String coupon = obj(post("/coupons.json", "coupon[customer_id]", c, "coupon[money]", "50", "coupon[kind]", "1", "coupon[expired_date]", "2999-01-01")).get("id").getAsString();
        String[] trade = {"trade[customer_id]", c, "trade[trade_type]", "0", "trade[deposit_money]", "1000.01", "trade[owe_money]", "50", "trade[coupon_id]", coupon,
                "trade[coupon_money]", "50", "trade[trade_items_attributes][0][money]", "400", "trade[trade_items_attributes][0][employee1_id]", "2",
                "trade[trade_items_attributes][0][employee1_rate]", "100"};
        assertEquals("余额不足", call("POST", "/trades.json", trade)[1]);
        trade[5] = "300";
        String t = obj(post("/trades.json", trade)).get("id").getAsString();
        assertEquals("700/250", balance());
        assertEquals(true, obj(get("/coupons/" + coupon + ".json")).get("used").getAsBoolean());
        assertEquals(2, JsonParser.parseString(get("/accounts/of_customer.json?customer_id=" + c + "&page=1")).getAsJsonArray().size());
        assertEquals(2, JsonParser.parseString(get("/commissions/month_of_employee.json?user_id=2&date=" + Accounts.today())).getAsJsonArray().size());

        call("DELETE", "/trades/" + t + ".json");
        assertEquals("1000/200", balance());
        assertEquals(false, obj(get("/coupons/" + coupon + ".json")).get("used").getAsBoolean());
        call("DELETE", "/accounts/" + a + ".json");
        assertEquals("0/0", balance());
        assertEquals(100, obj(get("/customers/" + c + ".json")).get("service_discount").getAsInt());
        assertEquals("[]", get("/accounts/of_customer.json?customer_id=" + c + "&page=1"));
        assertEquals("[]", get("/commissions/month_of_employee.json?user_id=2&date=" + Accounts.today()));
    }

    @Test
    public void cardUseLowersRemainingAndRefusesBeyondItAndReturnRefundsTheUnusedPart() throws Exception {
        post("/accounts.json", "account[customer_id]", c, "account[debit_type]", "0", "account[money]", "600");
        String k = obj(post("/cards.json", "card[customer_id]", c, "card[count]", "10", "card[money]", "500", "card[deposit_money]", "400",
                "card[owe_money]", "100")).get("id").getAsString();
        assertEquals("200/100", balance());
        String[] use = {"trade[customer_id]", c, "trade[trade_type]", "2", "trade[trade_items_attributes][0][card_id]", k,
                "trade[trade_items_attributes][0][count]", "3"};
        String t = obj(post("/trades.json", use)).get("id").getAsString();
        assertEquals(7, obj(get("/cards/" + k + ".json")).get("remain_count").getAsInt());
        use[7] = "8";
        assertEquals("422 划卡次数不能大于剩余次数", String.join(" ", call("POST", "/trades.json", use)));

        post("/cards/" + k + "/return.json", "card[customer_id]", c);
        assertEquals("550/100", balance());
        assertEquals("[]", get("/cards/usable_of_customer.json?customer_id=" + c));
        post("/cards/" + k + "/cancel_return.json", "card[customer_id]", c);
        assertEquals("200/100", balance());
        assertEquals(false, obj(get("/cards/" + k + ".json")).get("returned").getAsBoolean());
        call("DELETE", "/trades/" + t + ".json");
        assertEquals(10, obj(get("/cards/" + k + ".json")).get("remain_count").getAsInt());
        call("DELETE", "/cards/" + k + ".json");
        assertEquals("600/0", balance());
    }
}
