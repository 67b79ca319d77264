/*
 * Shows one row per category statistic. initViewHolder finds the four text views of
 * item_category_statistic, and initView fills them from a CategoryStatistic: the name and count go
 * through Strings.text, and the money and commission go through Strings.textMoney.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.CategoryStatistic;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class CategoryStatisticAdapter extends BaseArrayAdapter<CategoryStatistic, CategoryStatisticAdapter.ViewHolder> {
	
	public CategoryStatisticAdapter(Context context) {
		super(context, R.layout.item_category_statistic);
	}

	@Override
	protected ViewHolder initViewHolder(View convertView, ViewHolder holder) {
		// A new holder is built from convertView on each call, and the holder argument passed in
		// is not read.
		ViewHolder viewHolder=new ViewHolder();
		viewHolder.categoryNameText=(TextView) convertView.findViewById(R.id.item_category_statistic_category_name);
		viewHolder.countText=(TextView) convertView.findViewById(R.id.item_category_statistic_count);
		viewHolder.moneyText=(TextView) convertView.findViewById(R.id.item_category_statistic_money);
		viewHolder.commissionText=(TextView) convertView.findViewById(R.id.item_category_statistic_commission);
		return viewHolder;
	}
	
	@Override
	protected View initView(int position, ViewHolder holder, CategoryStatistic item, View convertView, ViewGroup parent) {
		holder.categoryNameText.setText(Strings.text(item.getCategoryName()));
		holder.countText.setText(Strings.text(item.getCount()));
		holder.moneyText.setText(Strings.textMoney(item.getMoney()));
		holder.commissionText.setText(Strings.textMoney(item.getCommission()));
		// convertView is returned as given, so a recycled row is reused with only its four texts
		// overwritten.
		return convertView;
	}
	
	public static final class ViewHolder{
		public TextView categoryNameText;
		public TextView countText;
		public TextView moneyText;
		public TextView commissionText;
	}
	
}
