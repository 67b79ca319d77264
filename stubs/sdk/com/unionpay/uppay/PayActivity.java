// Stand-in for the UnionPay SDK: returns pay_result "cancel" at once, "success" only if a test sets testPaid.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    public static volatile boolean testPaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", testPaid ? "success" : "cancel"));
        finish();
    }
}
