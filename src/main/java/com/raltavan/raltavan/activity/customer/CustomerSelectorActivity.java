/*
 * Customer picker that returns the chosen customer under "customer". For userType 2 the list is
 * per shop, and a PWShopWheel on the right button switches shop. Its OK event comes back through
 * onEvent, which sets shopId and reloads. Other users get their own shop. shopId is the state
 * shared by both load paths: the base class's getData and the local doAction. The local doAction
 * always queries by shop and fills selCustomerAdapter directly.
 */
package com.raltavan.raltavan.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.base.BaseAcActionSideGroupList;
import com.raltavan.raltavan.adapter.SelCustomerAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Shop;
import com.raltavan.raltavan.ui.pop.PWShopWheel;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.util.List;

/** 
 * @description: 选择顾客 
 */
public class CustomerSelectorActivity extends BaseAcActionSideGroupList<Customer> implements OnEventListener<Integer> {

	private PWShopWheel shopSpinner;

	/**
	 * Non-null when the caller passed extras. It decides whether onRightClick builds a fresh wheel
	 * each time.
	 */
	private Bundle bundle;

	private Customer selCustomer;

	private SelCustomerAdapter selCustomerAdapter;

	/**
	 * -1 means no shop has been chosen yet.
	 */
	private int shopId = -1;

	private CustomerDao customerDao = CustomerDao.getInstance();

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.customer_selector);
		setTitle("关联顾客");
		bundle = getIntent().getExtras();

		selCustomerAdapter = new SelCustomerAdapter(this);
		if (bundle != null) {
			selCustomer = (Customer) bundle.getSerializable("selCustomer");
			selCustomerAdapter.setSelCustomer(selCustomer);
		}

		adapter = selCustomerAdapter;

		if (Local.getUser().getUserType() == 2) {
			setRightText("切换店");
			if (bundle != null) {
				// With extras, the shop comes from the passed customer and the list loads at once,
				// so the extras are expected to hold "selCustomer".
				shopId = selCustomer.getShopId();
				doAction();
			} else {
				// Without extras, the wheel is created once here and reused by every onRightClick.
				shopSpinner = new PWShopWheel(CustomerSelectorActivity.this);
				shopSpinner.setOnOKListener(CustomerSelectorActivity.this);
			}
		} else {
			aq.id(R.id.common_shop).gone();
			if (Local.getUser() != null) {
				shopId = Local.getUser().getShopId();
			}
		}

	}

	@Override
	protected List<Customer> getData() {
		// The boss's list waits for the shop the wheel reports first (shopId -1 until then).
		if (shopId == -1) {
			return null;
		}
		// userType 3 loads the employee's own customers and ignores shopId. Every other type loads
		// by shop.
		return Local.getUser().getUserType() == 3 ? customerDao.findByEmployeeId() : customerDao.findByShopId(shopId);
	}

	@Override
	protected String getEntityName(Customer t) {
		return Tools.getFirstPinyinChar(t.getCustomerName());
	}

	@Override
	protected void itemClicked(AdapterView<?> parent, View view, int position, Customer item, long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The result key is "customer", not the "item" key that AcSelCustomer uses.
		bundle.putSerializable("customer", item);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	private void doAction(final Shop shop) {
		shopId = shop.getId();
		doAction();
	}

	private void doAction() {
		aq.action(new Action<List<Customer>>() {
			@Override
			public List<Customer> action() {
				// Always queries by shop, whatever the user type, unlike getData.
				return customerDao.findByShopId(shopId);
			}

			@Override
			public void callback(int code, String url, List<Customer> object, AjaxStatus status) {
				if (code == 0) {
					if (object != null) {
						selCustomerAdapter.setInitData(object);
						selCustomerAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void onEvent(View v, EventAction<Integer> action) {
		// action.obj is an index into the wheel's shop list. For example, 2 selects the third
		// shop.
		doAction((Shop) shopSpinner.getShops().get(action.obj));
	}

	@Override
	public void onRightClick() {
		if (bundle != null) {
			// Passing the current shopId lets each new wheel be built around the shop now shown.
			shopSpinner = new PWShopWheel(CustomerSelectorActivity.this, shopId);
			shopSpinner.setOnOKListener(CustomerSelectorActivity.this);
		}
		shopSpinner.show(aq.id(R.id.side_group_list).getView());
	}

}
