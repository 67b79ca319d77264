/*
 * Binds each customer to a row of the home list showing the name, the last trade date and the last
 * visit date. The row layout is given to the base adapter, which hands each row's customer to
 * initView.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * 美容师首页顾客列表: name, last trade date and last visit date, the three sort columns.
 */
public class HomeCustomerListAdapter extends BaseArrayAdapter<Customer, Object> {

	public HomeCustomerListAdapter(Context context) {
		super(context, R.layout.item_home_customer);
	}

	@Override
	protected View initView(int position, Object holder, Customer customer, View convertView, ViewGroup parent) {
		// Every field passes through the Strings helpers. No click handling is set here.
		aq.id(R.id.item_customer_name).text(Strings.text(customer.getCustomerName()));
		aq.id(R.id.item_trade_time).text(Strings.textDate(customer.getLastTradeTime()));
		aq.id(R.id.item_visit_time).text(Strings.textDate(customer.getLastVisitTime()));
		return convertView;
	}
}
