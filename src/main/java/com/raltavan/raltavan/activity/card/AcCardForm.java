/*
 * Entry form for issuing a treatment card, built on the shared trade form in BaseAcTradeForm. init
 * makes a Card with trade type 1 and installs it as baseTrade, with a TradeAdapter for the list.
 * The customer picks card products in AcProductSelector. calculateTradeItem prices each item from
 * the product's card price and count and the customer's card discount. save fills the card with
 * customer, coupon and items, then opens DialogTradeForm. On confirm it copies the first item onto
 * the card and inserts it through CardDao.
 */
package com.raltavan.raltavan.activity.card;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.base.BaseAcTradeForm;
import com.raltavan.raltavan.activity.product.AcProductSelector;
import com.raltavan.raltavan.activity.trade.DialogTradeForm;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.dao.CardDao;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.model.Product;
import com.raltavan.raltavan.model.TradeItem;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

/**
 * 单据录入
 */
public class AcCardForm extends BaseAcTradeForm {

    private CardDao cardDao = CardDao.getInstance();

    private Card card;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("办疗程卡");
        card = new Card();
        card.setTradeType(1);
        // The base form reads and fills the trade through baseTrade, which now points at the same
        // Card object that save later submits.
        baseTrade = card;
        adapter = new TradeAdapter(this);
    }

    @Override
    protected void showProductSelector() {
        Bundle b = new Bundle();
        b.putSerializable("tradeItems", tradeItems);
        // The selector receives the current items plus type and selType of 1; its result comes
        // back under request code 1003.
        b.putInt("type", 1);
        b.putInt("selType", 1);
        GoPageUtil.goPage(this, AcProductSelector.class, b, 1003);
        UIUtils.anim2Left(this);
    }

    @Override
    protected String getSelProductText() {
        return "选择卡项";
    }

    @Override
    protected void save() {
        card.setCustomerId(customer.getId());
        card.setCustomerName(customer.getCustomerName());
        // A coupon is optional; without one the card's coupon id is left unset.
        if (coupon != null) {
            card.setCouponId(coupon.getId());
        }
        card.setTradeItems(tradeItems);
        new DialogTradeForm(this, card, customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 补充数据
                TradeItem tradeItem = tradeItems.get(0);
                // Money is recomputed first, so that the copied money reflects the item's current
                // price, count and discount, for example after reComputeMoney changed the count.
                tradeItem.calculateCardMoney();
                card.setProductId(tradeItem.getProductId());
                card.setCategoryId(tradeItem.getCategoryId());
                card.setProductName(tradeItem.getProductName());
                card.setPrice(tradeItem.getPrice());
                card.setCount(tradeItem.getCount());
                card.setDiscount(tradeItem.getDiscount());
                card.setMoney(tradeItem.getMoney());
                card.setCommissionRate(tradeItem.getCommissionRate());
                card.setHandworkMoney(tradeItem.getUnitHandworkMoney());
                aq.action(new Action<String>() {
                    @Override
                    public String action() {
                        return cardDao.insert(card);
                    }

                    @Override
                    public void callback(int code, String url, String object, AjaxStatus status) {
                        // On success the toast is shown, then onBackPressed and finish both run.
                        // Any other code leaves the form open with the dialog's data intact.
                        if (code == 0) {
                            UIUtils.showToast(AcCardForm.this, "办疗程卡成功");
                            onBackPressed();
                            finish();
                        }
                    }
                });
            }
        }).setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Every dismissal, whatever closed the dialog, sets the base form's noDialog flag
                // back to true.
                noDialog = true;
            }
        }).show();
    }

    @Override
    protected void calculateTradeItem(Product product, TradeItem tradeItem) {
        // When product is null, the item keeps its existing price and count. The customer's card
        // discount is always applied, and the money is always recalculated.
        if (product != null) {
            tradeItem.setPrice(product.getCardPrice());
            tradeItem.setCount(product.getCardCount());
        }
        tradeItem.setDiscount(customer.getCardDiscount());
        tradeItem.calculateCardMoney();
    }

    @Override
    protected void reComputeMoney(int group, int child) {
        // The chosen child index becomes the item's count, so child 5 in group 0 sets the first
        // item's count to 5. Money is not recalculated here.
        tradeItems.get(group).setCount(child);
    }

    protected class TradeAdapter extends MyAdapter {

        public TradeAdapter(Context context) {
            super(context);
        }

        @Override
        protected View initGroupView(int group, boolean isExpand, View convertView, ViewGroup parent) {
            // Group 2 gets its header set to "卡项" and reuses convertView without the base layout.
            // Every other group falls back to the base adapter.
            if (group == 2) {
                aq.id(R.id.header).text("卡项");
            } else {
                convertView = super.initGroupView(group, isExpand, convertView, parent);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Group 2 always shows exactly one child row.
            if (groupPosition == 2) {
                return 1;
            }
            return super.getChildrenCount(groupPosition);
        }
    }

}
