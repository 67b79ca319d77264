/*
 * Builds a product-consumption trade for a preset customer on the shared trade form, then confirms
 * it in a dialog before saving it to the server. init prepares the trade and hands it to the base
 * form as baseTrade. save copies the customer, the chosen coupon and the trade items onto it and
 * shows the confirm dialog, and only the dialog's button starts the insert. On success the screen
 * returns RESULT_OK and closes.
 */
package com.raltavan.raltavan.activity.trade;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.base.BaseAcTradeForm;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.dao.TradeDao;
import com.raltavan.raltavan.model.BaseTrade;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Trade;
import com.raltavan.raltavan.ui.UIUtils;

/**
 * 消费: extra "account" presets the customer; RESULT_OK (no data) after the trade is saved.
 */
public class AcTradeForm extends BaseAcTradeForm {

    private Trade trade;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("消费");
        trade = new Trade();
        trade.setTradeType(BaseTrade.TRADE_TYPE_PRODUCT);
        // The base form works on baseTrade, so this points it at the same Trade that save later
        // fills.
        baseTrade = trade;
        customer = (Customer) getIntent().getSerializableExtra("account");
        adapter = new MyAdapter(this);
    }

    @Override
    protected String getSelProductText() {
        return "选择消费项目";
    }

    @Override
    protected void save() {
        // save reads customer directly, so customer must be non-null by the time save runs.
        trade.setCustomerId(customer.getId());
        trade.setCustomerName(customer.getCustomerName());
        // Without a coupon, couponId keeps whatever value the new Trade started with.
        if (coupon != null) {
            trade.setCouponId(coupon.getId());
        }
        trade.setTradeItems(tradeItems);
        new DialogTradeForm(this, trade, customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aq.action(new Action<String>() {
                    @Override
                    public String action() {
                        return TradeDao.getInstance().insert(trade, null);
                    }

                    @Override
                    public void callback(int code, String url, String object, AjaxStatus status) {
                        // Only code 0 sets the result and leaves the screen; any other code leaves
                        // the form open as it is.
                        if (code == 0) {
                            UIUtils.showToast(AcTradeForm.this, "消费成功");
                            setResult(RESULT_OK);
                            onBackPressed();
                            finish();
                        }
                    }
                });
            }
        }).setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Set whenever the confirm dialog closes, whether or not the trade was saved.
                noDialog = true;
            }
        }).show();
    }
}
