/*
 * Lists commission records. initViewHolder finds the time, money, type name and customer name
 * views of item_commission, and initView fills them from a Commission, formatting the time with
 * Strings.textDate and the money with Strings.textMoney.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.Commission;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class CommissionAdapter extends BaseArrayAdapter<Commission, CommissionAdapter.ViewHolder> {
	
	public CommissionAdapter(Context context) {
		super(context, R.layout.item_commission);
	}

	@Override
	protected ViewHolder initViewHolder(View convertView, ViewHolder holder) {
		// A fresh holder is built from convertView; the holder parameter is not read.
		ViewHolder viewHolder=new ViewHolder();
		viewHolder.timeText=(TextView) convertView.findViewById(R.id.item_time);
		viewHolder.moneyText=(TextView) convertView.findViewById(R.id.item_money);
		viewHolder.typeNameText=(TextView) convertView.findViewById(R.id.item_type_name);
		viewHolder.customerNameText=(TextView) convertView.findViewById(R.id.item_customer_name);
		return viewHolder;
	}
	
	@Override
	protected View initView(int position, ViewHolder holder, Commission item, View convertView, ViewGroup parent) {
		holder.timeText.setText(Strings.textDate(item.getTime()));
		// Commission type 0 shows the account money and any other type shows the trade money, so
		// the money column's meaning follows the type name shown beside it.
		if (item.getCommissionType() == 0) {
			holder.moneyText.setText(Strings.textMoney(item.getAccountMoney()));
		}else {
			holder.moneyText.setText(Strings.textMoney(item.getTradeMoney()));
		}
		holder.typeNameText.setText(Strings.text(item.getCommissionTypeName()));
		holder.customerNameText.setText(Strings.text(item.getCustomerName()));
		return convertView;
	}
	
	public static final class ViewHolder{
		public TextView timeText;
		public TextView moneyText;
		public TextView typeNameText;
		public TextView customerNameText;
	}
	
}
