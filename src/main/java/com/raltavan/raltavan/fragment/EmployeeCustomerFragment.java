/*
 * Lists the current employee's customers in a side-grouped list, where each row is grouped by the
 * first pinyin letter of the customer's name and can be filtered by text. A radio pair chooses
 * between assigned customers (type 0) and related customers (type 1). doAction() loads the chosen
 * set in the background and replaces the adapter data. It runs when the views are set up, on every
 * resume, on each radio switch, and after the add-customer form returns RESULT_OK. Tapping a row
 * opens that customer's detail page.
 */
package com.raltavan.raltavan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.customer.AcCustomerDetail;
import com.raltavan.raltavan.activity.customer.AcCustomerForm;
import com.raltavan.raltavan.adapter.BossCustomerAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.component.sidegroup.SideGroupListView;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.entity.SortGroupEntity;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美容师个人档案列表
 *
 */
public class EmployeeCustomerFragment extends BaseFragment {
	
	/**
	 * Request code for the add-customer form; onActivityResult reloads only for this code.
	 */
	private static final int CUSTOMER_FORM_CODE = 0;
	
	private BossCustomerAdapter customerAdapter;
	
	private SideGroupListView groupListView;
	
	List<RadioButton> radios=new ArrayList<RadioButton>();
	
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
	
	private int type=0;	//0,自己分配的档案  1,关联档案

	@Override
	protected View initViews(View v, Bundle savedInstanceState) {
		
		setTitle("档案");
		setRightText("添加档案");
		
		groupListView = (SideGroupListView) v.findViewById(R.id.side_group_list);
		groupListView.setOnFilterListener(new SideGroupListView.onFilterListener<Customer>() {

			@Override
			public boolean filterStr(String filterStr, Customer entity) {
				return (entity.getCustomerName() != null && entity.getCustomerName().indexOf(filterStr)>=0) || 
				(entity.getMobile() != null && entity.getMobile().indexOf(filterStr) >= 0) ||
				(entity.getOwnerName() != null && entity.getOwnerName().indexOf(filterStr) >= 0) ;
			}

			@Override
			public String getEntityName(Customer entity) {
				return Tools.getFirstPinyinChar(entity.getCustomerName());
			}
		});
		
		customerAdapter = new BossCustomerAdapter(getActivity(), checkedMap);
		groupListView.setAdapter(customerAdapter);
		groupListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Bundle bundle = new Bundle();
				// Adapter items are SortGroupEntity wrappers, so the Customer is unwrapped before
				// it is passed on.
				SortGroupEntity entity = (SortGroupEntity) customerAdapter.getItem(pos);
				
				Customer customer = (Customer) entity.getEntity();
				bundle.putSerializable("customer", customer);
				GoPageUtil.goPage(getActivity(), AcCustomerDetail.class, bundle);
				UIUtils.anim2Left(getActivity());
			}
		});
		customerAdapter.setShowAuto(false);
		
		initRadios();
		doAction();
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		doAction();
	}
	
	private void doAction() {
		// action() runs first and its result is handed to callback with a status code; callback
		// fills the adapter only when the code is 0 and the list is non-null, so a failed load
		// keeps the rows already shown.
		aq.action(new Action<List<Customer>>() {
			
			@Override
			public List<Customer> action() {
				// type is read when the action runs, so the latest radio choice decides which DAO
				// query is used.
				return type==0 ? CustomerDao.getInstance().findByEmployeeId() : CustomerDao.getInstance().findRelatedCustomersOfEmployee();
			}
			
			@Override
			public void callback(int code, String url, List<Customer> customers, AjaxStatus status) {
				if (code == 0 && customers != null) {
					customerAdapter.setInitData(customers);
					customerAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initRadios() {
		radios.add((RadioButton) aq.id(R.id.employee_customer_assign).getView());
		radios.add((RadioButton) aq.id(R.id.employee_customer_service).getView());
		for (int i=0;i<radios.size();i++) {
			radios.get(i).setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only the newly checked button sets type and reloads, so a switch loads once
					// and not once per button.
					if (isChecked) {
						if (buttonView.getId()==R.id.employee_customer_assign) {
							type=0;
							doAction();
						} else {
							type=1;
							doAction();
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == CUSTOMER_FORM_CODE){
				doAction();
			}
		}
	}
	
	@Override
	protected void onRightClick(View v) {
		super.onRightClick(v);
		// The form opens with no extras; it is started for a result so that saving reloads the
		// list.
		GoPageUtil.goPage(this, AcCustomerForm.class, null, CUSTOMER_FORM_CODE);
		UIUtils.anim2Up(getActivity());
	}
	
	@Override
	public int initInflateView() {
		return R.layout.n_fr_employee_customer;
	}

}
