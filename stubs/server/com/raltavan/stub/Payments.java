// Stand-in server part: payments on the pay address; the price is worked out here, and nothing marks the user paid.
package com.raltavan.stub;

import static com.raltavan.stub.StubServer.fail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.UUID;

public class Payments {
    /** Yearly price of plan 1, 2, 3 (one, two, three years); five shops or more take 20% off. */
    private static final int[] PLAN_MONEY = {0, 1980, 4800, 6800};

    static void register(StubServer s) {
        s.on("POST", "/pay/payments", r -> {
            int type = Accounts.n(r.param("paymentType"), 0), item = Accounts.n(r.param("itemId"), 0), count = Accounts.n(r.param("count"), 0);
            if (!Arrays.asList(1, 3, 5).contains(type) || item < 1 || item >= PLAN_MONEY.length || count < 1) throw fail("参数错误");
            BigDecimal money = BigDecimal.valueOf((long) count * PLAN_MONEY[item]).multiply(new BigDecimal(count >= 5 ? "0.8" : "1")).setScale(2);
            String no = UUID.randomUUID().toString().replace("-", ""), time = String.valueOf(System.currentTimeMillis() / 1000);
            s.store.add("payments", Store.rec("user_id", r.user.get("id"), "payment_type", type, "item_id", item, "count", count, "money", money,
                    "out_trade_no", no, "payed", false, "created_at", Shops.now()));
            return Store.rec("out_trade_no", no, "money", money, "paymentType", type, "info", "out_trade_no=\"" + no + "\"&subject=\"购买经理版\"&total_fee=\"" + money + "\"",
                    "appid", "", "partnerid", "", "prepayid", no, "package", "Sign=WXPay", "noncestr", no.substring(0, 16), "timestamp", time, "sign", "", "tn", no);
        });
    }
}
