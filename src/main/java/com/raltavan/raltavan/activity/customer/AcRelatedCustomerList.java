/*
 * Lists the customers related to the current employee, grouped by the first pinyin letter of each
 * name and searchable, and opens a customer's profile on tap. The list loads once, from initViews,
 * off the UI thread. Nothing reloads it on resume, so edits made elsewhere show only after the
 * activity is recreated.
 */
package com.raltavan.raltavan.activity.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.adapter.BossCustomerAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.component.sidegroup.SideGroupListView;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.entity.SortGroupEntity;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.util.HashMap;
import java.util.List;

public class AcRelatedCustomerList extends BaseAc {
	
	private SideGroupListView groupListView;
	
	private BossCustomerAdapter customerAdapter;
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_side_group_list);
		setTitle("相关档案");
		
		groupListView = (SideGroupListView) findViewById(R.id.side_group_list);
		
		groupListView.setOnFilterListener(new SideGroupListView.onFilterListener<Customer>() {
			@Override
			public boolean filterStr(String filterStr, Customer t) {
				// Matches when the filter text is a substring of the name, the mobile number or
				// the owner name. Null fields are skipped.
				return (
						(t.getCustomerName() != null && t.getCustomerName().indexOf(filterStr) >= 0)
						|| (t.getMobile() != null && t.getMobile().indexOf(filterStr) >= 0)
						|| (t.getOwnerName() != null && t.getOwnerName().indexOf(filterStr) >= 0));
			}
			
			@Override
			public String getEntityName(Customer t) {
				return Tools.getFirstPinyinChar(t.getCustomerName());
			}
		});
		// The adapter starts with an empty map and no customers until doAction's callback supplies
		// them.
		customerAdapter = new BossCustomerAdapter(this, new HashMap<>());
		groupListView.setAdapter(customerAdapter);
		groupListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item is a SortGroupEntity wrapper, so the wrapped customer is
				// passed to the profile screen.
				AcCustomerProfileDetail.open(AcRelatedCustomerList.this, ((SortGroupEntity<Customer>) customerAdapter.getItem(position)).getEntity());
				UIUtils.anim2Left(AcRelatedCustomerList.this);
			}
		});
		customerAdapter.setShowAuto(false);
		doAction();
	}
	
	private void doAction() {
		aq.action(new Action<List<Customer>>() {
			@Override
			public List<Customer> action() {
				return CustomerDao.getInstance().findRelatedCustomersOfEmployee();
			}
			
			@Override
			public void callback(int code, String url, List<Customer> customers, AjaxStatus status) {
				// A failed call or a null list leaves whatever the adapter already shows.
				if (code == 0 && customers != null) {
					customerAdapter.setInitData(customers);
					customerAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
}
