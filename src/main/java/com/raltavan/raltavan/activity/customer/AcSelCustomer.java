/*
 * Customer picker shared by the employee and cashier flows, with the data source chosen by the
 * "selType" extra. The base class drives the list through getData, filterStr, getEntityName and
 * itemClicked. This class supplies the adapter by assigning the inherited adapter field in
 * initViews. The picked customer is returned as the result under "item". The static helpers open
 * and onResult are the caller-side pair for starting the picker and reading its result.
 */
package com.raltavan.raltavan.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltavan.raltavan.activity.base.BaseAcActionSideGroupList;
import com.raltavan.raltavan.adapter.SelCustomerAdapter;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.util.List;

/**
 * 员工/收银选择顾客共用
 */
public class AcSelCustomer extends BaseAcActionSideGroupList<Customer> {

	/**
	 * Request code used when starting the add-customer form from the right button.
	 */
	public final static int RESULT_ADD_CUSTOMER = 3;

	public final static int SEL_TYPE_EMPLOYEE = 1;

	public final static int SEL_TYPE_CASHIER = 2;

	private CustomerDao customerDao = CustomerDao.getInstance();

	/**
	 * Read from the "selType" extra and 0 when it is absent. open never sets it, so callers using
	 * open take the shop-based query.
	 */
	private int selType;

	private Customer selCustomer;

	private Integer shopId;

	@Override
	protected boolean filterStr(String filterStr, Customer entity) {
		return ((entity.getCustomerName() != null && entity.getCustomerName().indexOf(filterStr) >= 0) || (entity.getMobile() != null && entity.getMobile().indexOf(filterStr) >= 0));
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_side_group_list);

		setTitle("选择顾客");
		setRightText("添加");
		selType = getIntent().getIntExtra("selType", 0);
		selCustomer = (Customer) getIntent().getSerializableExtra("selCustomer");
		// Only non-employee types need a shop id. The employee query takes no arguments.
		if (selType != SEL_TYPE_EMPLOYEE && Local.getUser() != null) {
			shopId = Local.getUser().getShopId();
		}
		SelCustomerAdapter customerAdapter = new SelCustomerAdapter(this);
		// Marks the caller's current choice in the list. It may be null when none was passed.
		customerAdapter.setSelCustomer(selCustomer);
		adapter = customerAdapter;
	}

	@Override
	protected List<Customer> getData() {
		return selType == SEL_TYPE_EMPLOYEE ? customerDao.findByEmployeeId() : customerDao.findByShopId(shopId);
	}

	@Override
	protected String getEntityName(Customer t) {
		return Tools.getFirstPinyinChar(t.getCustomerName());
	}

	@Override
	protected void itemClicked(AdapterView<?> parent, View view, int position, Customer item, long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("item", item);
		intent.putExtras(bundle);
		// The chosen customer goes under "item", which is the key onResult reads.
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		GoPageUtil.goPage(this, AcCustomerForm.class, RESULT_ADD_CUSTOMER);
		UIUtils.anim2Up(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK, whatever the request code, reloads the list so a newly added customer
		// appears.
		if(resultCode==Activity.RESULT_OK){
			// 刷新数据
			super.doSomething(null);
		}
	}

	/**
	 * Passes the current selection under "selCustomer" and starts the picker for a result with
	 * reqCode.
	 */
	public static void open(Activity activity, int reqCode, Customer selCustomer) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("selCustomer", selCustomer);
		GoPageUtil.goPage(activity, AcSelCustomer.class, bundle, reqCode);
	}
	
	/**
	 * Returns null when the intent has no "item" extra. data itself must not be null.
	 */
	public static Customer onResult(Intent data) {
		Customer item = null;
		if (data.hasExtra("item")) {
			item = (Customer) data.getSerializableExtra("item");
		}
		return item;
	}
	
}
