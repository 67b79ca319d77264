/*
 * Confirmation dialog for a trade before it is submitted. The title comes from the trade type, and
 * the adapter lists the trade's details alongside the customer. The OK button calls an optional
 * listener and then closes the dialog.
 */
package com.raltavan.raltavan.activity.trade;

import android.content.Context;
import android.view.View;

import com.raltavan.raltavan.adapter.DialogTradeDetailAdapter;
import com.raltavan.raltavan.model.BaseTrade;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.pop.BaseAD;
import com.ty.raltavan.R;

public class DialogTradeForm extends BaseAD implements View.OnClickListener {

    private View.OnClickListener onClickListener;
    /**
     * Returns this so the listener can be chained right after the constructor.
     */
    public DialogTradeForm setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
        return this;
    }

    public DialogTradeForm(Context context, BaseTrade trade, Customer customer){
        super(context,R.layout.dialog_account_detail);
        this.setBaseSize(0.9f, 0.8888889f);

        // 交易类型 0.消费;1.办疗程卡;2.划疗程卡
        String title = "";
        // A type outside 0 to 2 leaves the title empty, so only "确认" shows.
        if (trade.getTradeType().intValue() == 0) {
            title ="消费";
        } else if (trade.getTradeType().intValue() == 1) {
            title ="办疗程卡";
        } else if (trade.getTradeType().intValue() == 2) {
            title ="划疗程卡";
        }
        setTitle(title+"确认");

        DialogTradeDetailAdapter adapter = new DialogTradeDetailAdapter(context,customer);
        aq.id(R.id.list).adapter(adapter).getView();
        // The data is set after the adapter is attached to the list, and notifyDataSetChanged
        // redraws it.
        adapter.setData(trade);
        adapter.notifyDataSetChanged();
        aq.id(R.id.btn_ok).clicked(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is optional; the dialog is dismissed after it runs, or straight away when
        // none is set.
        if(onClickListener != null) {
            onClickListener.onClick(v);
        }
        dialog.dismiss();
    }

}
