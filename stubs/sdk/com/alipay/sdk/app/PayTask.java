// Stand-in for the Alipay SDK: no network; pay() answers "cancelled" (6001) unless a test sets testPaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static volatile boolean testPaid;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return testPaid ? "resultStatus={9000};memo={处理成功};result={" + orderInfo + "&success=\"true\"}"
                : "resultStatus={6001};memo={用户中途取消};result={}";
    }

    public boolean checkAccountIfExist() {
        return false;
    }
}
