/*
 * Shows a customer's orders as rows of employee name, relative time, product name and remark. A
 * ViewHolder is built once for each inflated row and bound through the base array adapter's two
 * callbacks.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.Order;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class CustomerOrderListAdapter extends BaseArrayAdapter<Order, CustomerOrderListAdapter.ViewHolder> {
	/**
	 * The private fields can still be read and written here because nested class members are
	 * accessible to the outer class.
	 */
	public static final class ViewHolder {
		private TextView	nameTv;
		private TextView	timeTv;
		private TextView	productTv;
		private TextView	remarkTv;

	}

	public CustomerOrderListAdapter(Context context) {
		super(context, R.layout.item_customer_orderlist);
	}

	@Override
	protected ViewHolder initViewHolder(View view, CustomerOrderListAdapter.ViewHolder viewholder) {

		// The incoming holder is always replaced with one filled from the row's views.
		viewholder = new ViewHolder();
		viewholder.nameTv = (TextView) view.findViewById(R.id.item_employee_name);
		viewholder.timeTv = (TextView) view.findViewById(R.id.timeTv);
		viewholder.productTv = (TextView) view.findViewById(R.id.item_product_name);
		viewholder.remarkTv = (TextView) view.findViewById(R.id.item_remark);

		return viewholder;
	}

	@Override
	protected View initView(int position, CustomerOrderListAdapter.ViewHolder viewholder, Order order, View view, ViewGroup parent) {

		viewholder.nameTv.setText(Strings.text(order.getUserName()));

		// The order time is shown in relative form through Strings.getFriendlyTime rather than as
		// a fixed date.
		viewholder.timeTv.setText(Strings.getFriendlyTime(order.getTime()));
		viewholder.productTv.setText(Strings.text(order.getProductName()));
		viewholder.remarkTv.setText(Strings.text(order.getRemark()));
		return view;
	}

}
