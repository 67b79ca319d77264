/*
 * Lists a shop's customer records with level tabs, a name or mobile filter, and a mode for
 * assigning checked records to an employee. Every reload goes through doAction, which fetches
 * customers for the current level in a background action and resets checkedMap to false for each
 * customer id. The header's right and left texts, set by setHead, choose what onRightClick and
 * onLeftClick do. In assign mode, the ids checked in checkedMap go to AcEmployeeSelector. The
 * chosen employee comes back in onActivityResult, then customerDao.allocate runs and the list
 * reloads.
 */
package com.raltavan.raltavan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.customer.AcCustomerCashierDetail;
import com.raltavan.raltavan.activity.customer.AcCustomerForm;
import com.raltavan.raltavan.activity.user.AcEmployeeSelector;
import com.raltavan.raltavan.adapter.ShopCustomerAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.component.sidegroup.SideGroupListView;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.entity.SortGroupEntity;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCustomerFragment extends BaseFragment {

	private static final int REQUEST_CODE = 0;
	
	/**
	 * Taken from the stored user when views are built; stays null if no user is stored.
	 */
	private Integer shopId;
	
	private Integer employeeId;
	
	/**
	 * -1 means all levels; tabs A, B and C set 0, 1 and 2.
	 */
	private int level = -1;
	
	private CustomerDao customerDao = CustomerDao.getInstance();
	
	private List<Customer> customers = new ArrayList<Customer>();
	
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
	
	public static final int ACTION_CHECKED = 2;
	
	private ShopCustomerAdapter customerAdapter;
	
	private SideGroupListView groupListView;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	if (msg.what == ACTION_CHECKED) {
        		if (msg.obj!=null) {
        			Integer employeeId = (Integer) msg.obj;
            		// Toggles the entry for the id in msg.obj: a missing or false entry becomes
            		// true, and true becomes false. The list is then redrawn.
            		checkedMap.put(employeeId, !Boolean.TRUE.equals(checkedMap.get(employeeId)));
            		customerAdapter.notifyDataSetChanged();
        		}
			}
        	super.handleMessage(msg);
        };
      };
	
	@Override
	public int initInflateView() {
		return R.layout.fr_cashier_customer;
	}

	protected View initViews(View v, Bundle savedInstanceState) {
		
		setHead(false);
			
		if (Local.getUser() != null) {
			shopId = Local.getUser().getShopId();
		}
		
		RadioGroup navigationgTab = (RadioGroup) v.findViewById(R.id.navigation_tab);
		
		navigationgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_all:
					level = -1;
					setHead(false);
					// Each tab leaves assign mode before reloading, so checks from the previous
					// level are cleared.
					doAction();
					break;
				case R.id.radio_a:
					level = 0;
					setHead(false);
					doAction();
					break;
				case R.id.radio_b:
					level = 1;
					setHead(false);
					doAction();
					break;
				case R.id.radio_c:
					level = 2;
					setHead(false);
					doAction();
					break;
				}
			}
		});
		
		groupListView = (SideGroupListView)v.findViewById(R.id.side_group_list);
		
		groupListView.setOnFilterListener(new SideGroupListView.onFilterListener<Customer>() {
			public boolean filterStr(String filterStr, Customer entity) {
				// A record matches when the filter text appears anywhere in its name or its mobile
				// number; a null field never matches.
				return (entity.getCustomerName() != null && entity.getCustomerName().indexOf(filterStr) >= 0) || 
						(entity.getMobile() != null && entity.getMobile().indexOf(filterStr) >= 0);
			}

			public String getEntityName(Customer entity) {
				// The first pinyin character of the customer name is the key this list uses for
				// the entity.
				return Tools.getFirstPinyinChar(entity.getCustomerName());
			}
		});
		
		customerAdapter = new ShopCustomerAdapter(getActivity());
		groupListView.setAdapter(customerAdapter);
		groupListView.hideSearchText();
		customerAdapter.setInitData(customers);
		groupListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Adapter items are SortGroupEntity wrappers, so the customer inside is unwrapped
				// before it is passed on.
				bundle.putSerializable("item", (Serializable) ((SortGroupEntity) customerAdapter.getItem(position)).getEntity());
				GoPageUtil.goPage(getActivity(), AcCustomerCashierDetail.class, bundle);
			}
		});
		
		customerAdapter.notifyDataSetChanged();
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setHead(false);
		doAction();
	}
	
	@Override
	public  void onLeftClick() {
		// The left text is the cancel label only while in assign mode, so this exits that mode and
		// reloads.
		if (aq.id(R.id.tv_lefticon).getText().toString().equals("取消")) {
			setHead(false);
			doAction();
		}
	}
	
	@Override
	protected void onRightClick(View v) {
		// The right text set by setHead picks the action: enter assign mode, add a customer, or
		// (any other text) confirm the assignment.
		if (aq.id(R.id.tv_righticon).getText().toString().equals("分配")) {
			customerAdapter.setInitData(customers);
			customerAdapter.notifyDataSetChanged();
			setHead(true);
		} else if (aq.id(R.id.tv_righticon).getText().toString().equals("添加")) {
			GoPageUtil.goPage(getActivity(), AcCustomerForm.class);
			UIUtils.anim2Left(getActivity());
		} else { 
			// Confirming needs at least one true entry; otherwise a toast is shown and no selector
			// opens.
			if (!checkedMap.containsValue(true)) {
				UIUtils.showToast(getActivity(), "请勾选要分配的档案");
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("shopId", shopId);
				Intent intent = new Intent(getActivity(), AcEmployeeSelector.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE);
			}
		} 
	}
	
	private void doAction() {
		aq.action(new Action<List<Customer>> () {

			public List<Customer> action() {
				// The one-argument query is used for all levels, and the two-argument query for a
				// single level.
				return level==-1 ? customerDao.findByShopId(shopId) : customerDao.findByShopId(shopId, level);
			}

			public void callback(int requestCode, String url,
					List<Customer> object, AjaxStatus status) {
				if (requestCode==0) {
					customers = object;
					// Rebuilding the map from the fresh list drops ids no longer shown and starts
					// every record unchecked.
					checkedMap.clear();
					for (Customer customer : customers) {
						checkedMap.put(customer.getId(), false);
					}
					customerAdapter.setInitData(customers);
					customerAdapter.notifyDataSetChanged();
				}
			}
			
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK is handled; a cancelled selector leaves the checks as they are.
		switch (resultCode) {
		case Activity.RESULT_OK:
			
			employeeId = data.getExtras().getInt("employeeId");
			
			// The ids are copied now because onResume, which Android runs after this callback,
			// calls setHead(false) and clears checkedMap before the background allocation starts.
			final List<Integer> customerIds = new ArrayList<Integer>();
			for (Integer customerId : checkedMap.keySet()) {
				if (Boolean.TRUE.equals(checkedMap.get(customerId))) {
					customerIds.add(customerId);
				}
			}
			
			aq.action(new Action<String> () {

				public String action() {
					
					customerDao.allocate(employeeId, customerIds);
					
					return null;
				}

				public void callback(int requestCode, String url, String object,
						AjaxStatus status) {
					if (requestCode == 0) {
						// A successful allocation reloads the list, which also resets every check
						// to false.
						doAction();
					}
						
				}
				
			});
			
			break;
		default:
			break;
		}
		
	}
	
	private void setHead(boolean isAllocate) {
		// Role 2 always gets the add header and never enters assign mode. In this branch
		// checkedMap is not cleared here.
		if (Local.getChageRole() == 2) {
			setRightText("添加");
			setLeftText("");
			setTitle("档案");
		} else if (isAllocate) {
			setRightText("确定");
			setLeftText("取消");
			setTitle("分配档案");
		} else {
			setRightText("分配");
			setLeftText("");
			setTitle("档案");
			// Leaving assign mode drops all checks; doAction later refills the map with false
			// entries.
			checkedMap.clear();
		}
	}

}
