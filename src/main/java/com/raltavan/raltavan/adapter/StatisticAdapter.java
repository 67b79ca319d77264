/*
 * Renders one row per Statistic, holding a shop's figures: its name, a count, a new count, and two
 * money-and-commission pairs. Counts go through Strings.text and every amount through
 * Strings.textMoney, so all formatting is done by the Strings helper.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.Statistic;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * @goal 统计适配器
 */
public class StatisticAdapter extends BaseArrayAdapter<Statistic, StatisticAdapter.ViewHolder> {

    public StatisticAdapter(Context context) {
        super(context, R.layout.item_statistic);
    }

    /**
     * All seven views are looked up once, when the row's holder is created; binding then only sets
     * text.
     */
    @Override
    protected ViewHolder initViewHolder(View convertView, ViewHolder vh) {
        vh = new ViewHolder();
        vh.shopNameText = (TextView) convertView.findViewById(R.id.item_statistic_shop_name);
        vh.countText = (TextView) convertView.findViewById(R.id.item_statistic_count);
        vh.newCountText = (TextView) convertView.findViewById(R.id.item_statistic_new_count);
        vh.accountMoneyText = (TextView) convertView.findViewById(R.id.item_statistic_account_money);
        vh.accountCommissionText =
                (TextView) convertView.findViewById(R.id.item_statistic_account_commission);
        vh.moneyText = (TextView) convertView.findViewById(R.id.item_statistic_money);
        vh.commissionText = (TextView) convertView.findViewById(R.id.item_statistic_commission);
        return vh;
    }

    /**
     * Each view receives exactly one Statistic field. Adding a column therefore takes a layout id,
     * a holder field, a lookup above and one line here.
     */
    @Override
    protected View initView(int position, ViewHolder vh, Statistic statistic, View convertView,
                            ViewGroup parent) {
        vh.shopNameText.setText(Strings.text(statistic.getShopName()));
        vh.countText.setText(Strings.text(statistic.getCount()));
        vh.newCountText.setText(Strings.text(statistic.getNewCount()));
        vh.accountMoneyText.setText(Strings.textMoney(statistic.getAccountMoney()));
        vh.accountCommissionText.setText(Strings.textMoney(statistic.getAccountCommission()));
        vh.moneyText.setText(Strings.textMoney(statistic.getMoney()));
        vh.commissionText.setText(Strings.textMoney(statistic.getCommission()));
        return convertView;
    }

    /**
     * The public fields mirror the seven ids read from item_statistic.
     */
    public static final class ViewHolder {
        public TextView shopNameText;
        public TextView countText;
        public TextView newCountText;
        public TextView accountMoneyText;
        public TextView accountCommissionText;
        public TextView moneyText;
        public TextView commissionText;
    }

}
