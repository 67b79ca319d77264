/*
 * Shows the logged-in user's shop customers in a side-grouped, searchable list, filtered by a
 * level tab, and lets checked customers be allocated to an employee. doAction loads the list off
 * the UI thread through aq.action. It runs on every onResume and every tab change. Each successful
 * load replaces the adapter data and rebuilds checkedMap, so every loaded id starts unchecked. The
 * handler flips one id's flag per what == 1 message. A RESULT_OK result carrying an employeeId
 * sends every checked id to customerDao.allocate and then reloads, which clears all checks again.
 */
package com.raltavan.raltavan.activity.customer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.adapter.ShopCustomerAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.component.sidegroup.SideGroupListView;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.entity.SortGroupEntity;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcInitCustomerList extends BaseAc {

	/**
	 * -1 means all levels and uses the one-argument query. The tabs radio_a, radio_b and radio_c
	 * set 0, 1 and 2, which are passed to findByShopId(shopId, level).
	 */
	private int level = -1;

	/**
	 * Stays null when Local.getUser() is null at initViews, and is passed to the DAO as it is.
	 */
	private Integer shopId;

	private Integer employeeId;

	private SideGroupListView groupListView;

	private ShopCustomerAdapter customerAdapter;

	private CustomerDao customerDao = CustomerDao.getInstance();

	private List<Customer> customers = new ArrayList<Customer>();

	/**
	 * Keyed by customer id. It is rebuilt on every load, so ids of customers no longer listed are
	 * dropped. Only entries holding TRUE are sent to allocate.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
	
	/**
	 * Limits the one-time warning alert to the first successful load of this activity instance.
	 */
	private boolean isInit;

	// Toggles the checked state of the customer id carried in a message with what == 1
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && msg.obj != null) {
				Integer customerId = (Integer) msg.obj;
				// An id missing from the map counts as unchecked, so its first toggle stores true.
				// Later toggles go true to false to true.
				checkedMap.put(customerId, !Boolean.TRUE.equals(checkedMap.get(customerId)));
				customerAdapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_init_customer);
		setTitle("档案初始化");
		setRightText("添加");
		if (Local.getUser() != null) {
			shopId = Local.getUser().getShopId();
		}

		RadioGroup navigationTab = findViewById(R.id.navigation_tab);
		navigationTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.radio_all: {
						level = -1;
						doAction();
						break;
					}
					case R.id.radio_a: {
						level = 0;
						doAction();
						break;
					}
					case R.id.radio_b: {
						level = 1;
						doAction();
						break;
					}
					case R.id.radio_c: {
						level = 2;
						doAction();
						break;
					}
				}
			}
		});

		groupListView = findViewById(R.id.side_group_list);

		groupListView.setOnFilterListener(new SideGroupListView.onFilterListener<Customer>() {
			@Override
			public boolean filterStr(String filterStr, Customer t) {
				// Matches when the filter text is a substring of the name or the mobile number. A
				// null field never matches.
				return ((t.getCustomerName() != null && t.getCustomerName().indexOf(filterStr) >= 0) || (t.getMobile() != null && t.getMobile().indexOf(filterStr) >= 0));
			}

			@Override
			public String getEntityName(Customer t) {
				return Tools.getFirstPinyinChar(t.getCustomerName());
			}
		});
		customerAdapter = new ShopCustomerAdapter(this);
		groupListView.setAdapter(customerAdapter);
		// Registers the still-empty list. The real data arrives when onResume runs doAction.
		customerAdapter.setInitData(customers);
		groupListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The adapter's items are SortGroupEntity wrappers, so the customer itself is
				// unwrapped and passed under "item".
				bundle.putSerializable("item", ((SortGroupEntity<Customer>) customerAdapter.getItem(position)).getEntity());
				GoPageUtil.goPage(AcInitCustomerList.this, AcCustomerInitDetail.class, bundle);
				UIUtils.anim2Left(AcInitCustomerList.this);
			}
		});
		customerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		doAction();
	}

	@Override
	public void onRightClick() {
		GoPageUtil.goPage(this, AcCustomerForm.class);
		UIUtils.anim2Up(this);
	}

	private void doAction() {
		aq.action(new Action<List<Customer>>() {
			@Override
			public List<Customer> action() {
				if (level == -1) {
					return customerDao.findByShopId(shopId);
				} else {
					return customerDao.findByShopId(shopId, level);
				}
			}

			@Override
			public void callback(int code, String url, List<Customer> object, AjaxStatus status) {
				// On a nonzero code the previous list and check states stay as they were.
				if (code == 0) {
					customers = object;
					checkedMap.clear();
					for (Customer customer : customers) {
						checkedMap.put(customer.getId(), false);
					}
					customerAdapter.setInitData(customers);
					customerAdapter.notifyDataSetChanged();
					if(!isInit){
						isInit=true;
						UIUtils.alert(AcInitCustomerList.this, "注意：本功能仅用于初始化档案，初始化档案完成后不能再使用。");
					}
					
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			// The result must carry an "employeeId" extra.
			case RESULT_OK:
				// Only RESULT_OK is handled; any other result code does nothing.
				employeeId = data.getExtras().getInt("employeeId");
				aq.action(new Action<String>() {
					@Override
					public String action() {
						// Collects only ids whose flag is TRUE. For example, {5: true, 7: false}
						// gives [5].
						List<Integer> customerIds = new ArrayList<Integer>();
						for (Integer customerId : checkedMap.keySet()) {
							if(Boolean.TRUE.equals(checkedMap.get(customerId))){
								customerIds.add(customerId);
							}
						}
						customerDao.allocate(employeeId, customerIds);
						return null;
					}

					@Override
					public void callback(int code, String url, String object, AjaxStatus status) {
						// Reloading after a successful allocation also resets every check to
						// false.
						if (code == 0) {
							doAction();
						}
					}
				});
				break;
		}
	}

}
