/*
 * Confirmation screen for returning a treatment card. initViews takes the customer and card from
 * the intent and shows them in a three-group list. Group 0 is the customer name, group 1 the
 * card's product, price, discount, money, count and remaining count, and group 2 the per-use
 * deduction. The "确定" button calls CardDao.returnCard for this card. On code 0 it toasts, sends
 * request 0 to AcReturnCard through the app object and goes back; "取消" only relabels the left
 * button here.
 */
package com.raltavan.raltavan.activity.card;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.CardDao;
import com.raltavan.raltavan.model.Account;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class AcConfirmReturnCardForm extends BaseAc {

    /**
     * These defaults are replaced in initViews by the intent extras, and they become null if those
     * extras are missing.
     */
    private Customer customer = new Customer();
    private Card card = new Card();
    private MyAdapter adapter;

    @Override
    public void onRightClick() {
        aq.action(new Action<String>() {

            @Override
            public String action() {
                return CardDao.getInstance().returnCard(card, null);
            }

            @Override
            public void callback(int code, String url, String object, AjaxStatus status) {
                // Any nonzero code leaves the screen open with no message.
                if (code == 0) {
                    UIUtils.showToast(AcConfirmReturnCardForm.this, "退卡成功");
                    getApp().sendRequest(AcReturnCard.class, 0);
                    onBackPressed();
                }
            }
        });
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        customer = (Customer) getIntent().getSerializableExtra("customer");
        card = (Card) getIntent().getSerializableExtra("card");
        setContentView(R.layout.ac_group_list);
        setTitle("退疗程卡确认");
        setLeftText("取消");
        setRightText("确定");

        adapter = new MyAdapter(this);
        aq.id(R.id.group_list).adapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private class MyAdapter extends BaseGroupListAdapter<Account> {
        /**
         * Each child type corresponds to one group, as getChildType maps groups 0, 1 and 2 onto
         * these values.
         */
        public static final int CHILD_TYPE_CUSTOMER = 0;
        public static final int CHILD_TYPE_PRODUCT = 1;
        public static final int CHILD_TYPE_UNIT_MONEY = 2;

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getGroupCount() {

            return 3;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each of the three groups has exactly one row; any other position reports none.
            switch (groupPosition) {
                case 0:
                case 1:
                case 2:
                    return 1;
            }
            return 0;
        }

        @Override
        public View initGroupView(int group, boolean isExpand, View convertView, ViewGroup parent) {
            AQuery q = aq.id(R.id.header);
            switch (group) {
                case 0:
                    q.text("顾客");
                    break;
                case 1:
                    q.text("疗程卡");
                    break;
                case 2:
                    q.text("单次划卡金额");
                    break;
            }
            return convertView;
        }

        @Override
        public View getChildView(int group, int child, boolean isLastChild, View convertView,
                ViewGroup parent) {
            // The common row is prepared first and its action view hidden. The product case then
            // switches to the card cell layout, while the other two cases stay on the common row.
            convertView = getView(R.layout.item_common_sel, convertView);
            aq.id(R.id.item_action).gone();
            int childType = getChildType(group, child);
            switch (childType) {
                case CHILD_TYPE_CUSTOMER:
                    convertView = getView(R.layout.item_common_sel, convertView);
                    aq.id(R.id.item_name).text("顾客");
                    aq.id(R.id.item_content).text(Strings.text(customer.getCustomerName()));
                    break;
                case CHILD_TYPE_PRODUCT:
                    convertView = getView(R.layout.n_item_product_card_cell, convertView);
                    aq.id(R.id.item_product_card_product).text(
                            Strings.text(card.getProductName()));
                    // Price goes through textMoney while the card's total money uses plain text,
                    // so the two may format differently.
                    aq.id(R.id.item_product_card_price).text(
                            Strings.textMoney(card.getPrice()));
                    aq.id(R.id.item_product_card_rate).text(
                            Strings.text(card.getDiscount()));
                    aq.id(R.id.item_product_card_money).text(
                            Strings.text(card.getMoney()));
                    aq.id(R.id.item_product_card_count).text(
                            Strings.text(card.getCount()));
                    aq.id(R.id.item_product_card_remain).text(
                            Strings.text(card.getRemainCount()));
                    break;
                case CHILD_TYPE_UNIT_MONEY:
                    convertView = getView(R.layout.item_common_sel, convertView);
                    aq.id(R.id.item_name).text("单次划卡金额");
                    aq.id(R.id.item_content).text(Strings.textMoney(card.getUnitMoney()));
                    break;
            }
            return convertView;
        }

        @Override
        public int getChildType(int group, int child) {
            // Any group past 1 falls through to the unit-money type.
            if (group == 0)
                return CHILD_TYPE_CUSTOMER;
            else if (group == 1)
                return CHILD_TYPE_PRODUCT;
            else
                return CHILD_TYPE_UNIT_MONEY;
        }

        @Override
        public int getChildTypeCount() {
            // Must equal the number of distinct values getChildType returns, so the list recycles
            // a view only into a row of the same type.
            return 3;
        }
    }
}
