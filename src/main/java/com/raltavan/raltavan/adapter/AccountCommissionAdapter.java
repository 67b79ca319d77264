/*
 * Shows account commission entries as list rows built from item_account_commission. initViewHolder
 * looks up the four text views of a new row once and keeps them in a ViewHolder. initView then
 * writes one AccountCommission into them: the time as hours and minutes, the formatted money, the
 * customer name and the account type name.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.AccountCommission;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * 账务流水
 */
public class AccountCommissionAdapter extends BaseArrayAdapter<AccountCommission, AccountCommissionAdapter.ViewHolder> {

    public AccountCommissionAdapter(Context c) {
        super(c, R.layout.item_account_commission);
    }

    @Override
    protected View initView(int position, ViewHolder holder, AccountCommission account, View convertView, ViewGroup parent) {
        // Only the time of day is formatted through the HH:mm pattern, so the date part of the
        // entry does not appear in the row.
        holder.timeText.setText(Strings.textDate(account.getTime(), "HH:mm"));
        holder.moneyText.setText(Strings.textMoney(account.getMoney()));
        holder.customerNameText.setText(Strings.text(account.getCustomerName()));
        holder.accountTypeNameText.setText(Strings.text(account.getAccountTypeName()));
        return convertView;
    }

    @Override
    protected ViewHolder initViewHolder(View convertView, ViewHolder holder) {
        // A fresh holder is always created, so the incoming holder argument is never read.
        holder = new ViewHolder();
        holder.timeText = (TextView) convertView.findViewById(R.id.item_time);
        holder.moneyText = (TextView) convertView.findViewById(R.id.item_money);
        holder.customerNameText = (TextView) convertView.findViewById(R.id.item_customer_name);
        holder.accountTypeNameText = (TextView) convertView.findViewById(R.id.item_type_name);
        return holder;
    }

    public static final class ViewHolder {
        public TextView timeText, moneyText, customerNameText, accountTypeNameText;
    }
}
