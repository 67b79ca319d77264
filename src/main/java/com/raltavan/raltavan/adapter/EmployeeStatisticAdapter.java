/*
 * Fills one statistics row per ProductStatistic with the product name, count, sales amount,
 * commission and hand-work amount. initViewHolder looks up the text views and the two wrapping
 * layouts once per row view, and initView writes all five values on each bind. The amount and
 * commission go through Strings.textMoney, while the count and the hand-work amount go through
 * Strings.text.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.ProductStatistic;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * 美容师 项目 统计适配器
 */
public class EmployeeStatisticAdapter extends BaseArrayAdapter<ProductStatistic, EmployeeStatisticAdapter.ViewHolder> {

	public static final int TYPE_CUSTOMER_DETAIL = 1;// 客户属性 详细
	public static final int TYPE_EMPLOYEE_SERVICE_DETAIL = 2;// 美容师 上课情况 详细
	public static final int TYPE_EMPLOYEE_ITEM_DETAIL = 3;// 美容师 项目 详细

	private int type;

	public EmployeeStatisticAdapter(Context context) {
		super(context, R.layout.item_category_statistic);
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected View initView(int position, ViewHolder holder, ProductStatistic statistic, View convertView,
			ViewGroup parent) {
		// Every field is rewritten on each bind, so a recycled row never shows the previous
		// product's values.
		holder.categoryNameText.setText(Strings.text(statistic.getProductName()));
		holder.countText.setText(Strings.text(statistic.getCount()));
		holder.moneyText.setText(Strings.textMoney(statistic.getMoney()));
		holder.commissionText.setText(Strings.textMoney(statistic.getCommission()));
		holder.handWorkText.setText(Strings.text(statistic.getHandworkMoney()));
		return convertView;
	}

	@Override
	protected ViewHolder initViewHolder(View convertView, ViewHolder holder) {
		// The holder argument is replaced by a fresh ViewHolder built from convertView's children.
		holder = new ViewHolder();
		holder.categoryNameText = (TextView) convertView.findViewById(R.id.item_category_statistic_category_name);
		holder.countText = (TextView) convertView.findViewById(R.id.item_category_statistic_count);
		holder.moneyText = (TextView) convertView.findViewById(R.id.item_category_statistic_money);
		holder.commissionText = (TextView) convertView.findViewById(R.id.item_category_statistic_commission);
		holder.handWorkText = (TextView) convertView.findViewById(R.id.item_category_statistic_hand_work);
		holder.linCommission = (LinearLayout) convertView.findViewById(R.id.lin_commission);
		holder.linHandWork = (LinearLayout) convertView.findViewById(R.id.lin_hand_work);
		return holder;
	}

	public static final class ViewHolder {
		public TextView categoryNameText;
		public TextView countText;
		public TextView moneyText;
		public TextView commissionText;
		public TextView handWorkText;
		public LinearLayout linCommission;
		public LinearLayout linHandWork;
	}

}
