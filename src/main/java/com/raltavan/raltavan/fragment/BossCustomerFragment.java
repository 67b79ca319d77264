/*
 * Shows a shop's customer records in a grouped, searchable list filtered by level tabs, and lets
 * the user switch into a check mode to allocate checked records to an employee or recycle them.
 * Loading goes through doAction(ACTION_GET_CUSTOMERS), which runs a CustomerDao query through
 * aq.action and, on code 0, replaces the adapter data and clears checkedMap. setHead and refresh
 * drive the header: the field type holds OPERATE, ALLOCATE or RECYCLE, and isShowCheck tracks
 * check mode, which onRightClick and onLeftClick read. An allocation needs the employee picked in
 * AcEmployeeSelector, which onActivityResult stores in employeeId before running ACTION_ALLOCATE.
 * Users of type 2 choose a shop from PWShopWheel, reported back through onEvent; other users get
 * their own shop and load at once.
 */
package com.raltavan.raltavan.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.customer.AcCustomerDetail;
import com.raltavan.raltavan.activity.customer.AcCustomerForm;
import com.raltavan.raltavan.activity.user.AcEmployeeSelector;
import com.raltavan.raltavan.adapter.BossCustomerAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.component.sidegroup.SideGroupListView;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.entity.MenuItem;
import com.raltavan.raltavan.entity.SortGroupEntity;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Shop;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.MenuPopup;
import com.raltavan.raltavan.ui.pop.PWShopWheel;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 院长检案
 */
public class BossCustomerFragment extends BaseFragment implements OnEventListener<Integer>{

	private static final int REQUEST_CODE = 0; // 请求码
	/**
	 * Values of the field type: OPERATE is the normal state, where the right button opens the
	 * menu, and ALLOCATE and RECYCLE are the check-mode operations.
	 */
	private static final int OPERATE = 1; // 操作 (分配, 回收)
	private static final int ALLOCATE = 2; // 分配
	private static final int RECYCLE = 3; // 回收
	/**
	 * Codes passed to doAction; any code other than ACTION_GET_CUSTOMERS takes the
	 * allocate/recycle branch.
	 */
	private static final int ACTION_GET_CUSTOMERS = 100;// 列表
	private static final int ACTION_RECYCLE = 200;// 回收
	private static final int ACTION_ALLOCATE = 300;// 分配
	private Context context;
	/**
	 * -1 means no shop is set; while it is below 0 the shop button shows a toast instead of the
	 * wheel, and the allocate button does nothing.
	 */
	private Integer shopId = -1;
	/**
	 * Filled from the selector result and read when ACTION_ALLOCATE runs.
	 */
	private Integer employeeId; //客服ID
	private BossCustomerAdapter customerAdapter;
	private SideGroupListView groupListView;
	private MenuPopup operatePopup;
	private CustomerDao customerDao = CustomerDao.getInstance();
	/**
	 * Keyed by customer id and shared with the adapter; only entries whose value is true count as
	 * selected, so entries left false after unchecking are ignored.
	 */
	private Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
	private PWShopWheel shopSpinner;
	/**
	 * Set before leaving for the detail or form page, so that onResume reloads once on return.
	 */
	private boolean needRefresh;
	/**
	 * -1 loads every level; the tabs set 0, 1 or 2, which are passed on to findByShopId.
	 */
	private int level = -1;
	private int type;
	private boolean isShowCheck = false;
	
	@Override
	protected View initViews(View v, Bundle savedInstanceState) {
		// The normal header also clears checkedMap and resets type to OPERATE.
		setHead(false, 1);
		context = getActivity();
		// 分配 或 回收
		initOperateMenu();
		aq.id(R.id.common_ib_shop_click).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(shopId < 0) {
					UIUtils.showToast(getActivity(), "店面没有找到~");
				} else {
					shopSpinner.show(v);
				}
			}
		});
		((RadioGroup) aq.id(R.id.navigation_tab).getView()).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab sets the level, leaves check mode (dropping all checks) and then
				// reloads.
				switch (checkedId) {
				case R.id.radio_all:
					level = -1;
					setHead(false, 1);
					doAction(ACTION_GET_CUSTOMERS);
					break;
				case R.id.radio_a:
					level = 0;
					setHead(false, 1);
					doAction(ACTION_GET_CUSTOMERS);
					break;
				case R.id.radio_b:
					level = 1;
					setHead(false, 1);
					doAction(ACTION_GET_CUSTOMERS);
					break;
				case R.id.radio_c:
					level = 2;
					setHead(false, 1);
					doAction(ACTION_GET_CUSTOMERS);
					break;
				default:
					break;
				}
			}
		});
		
		// 客户列表
		groupListView = (SideGroupListView) v.findViewById(R.id.side_group_list);
		groupListView.setOnFilterListener(new SideGroupListView.onFilterListener<Customer>() {

			@Override
			public boolean filterStr(String filterStr, Customer entity) {
				// A plain substring match on name, mobile or owner name; null fields are skipped.
				return (entity.getCustomerName() != null && entity.getCustomerName().indexOf(filterStr) >= 0)
						|| (entity.getMobile() != null && entity.getMobile().indexOf(filterStr) >= 0)
						|| (entity.getOwnerName() != null && entity.getOwnerName().indexOf(filterStr) >= 0);
			}

			@Override
			public String getEntityName(Customer entity) {
				// Rows are grouped by the first pinyin character of the customer name.
				return Tools.getFirstPinyinChar(entity.getCustomerName());
			}
		});
		customerAdapter = new BossCustomerAdapter(getActivity(), checkedMap);
		groupListView.setAdapter(customerAdapter);
		groupListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In check mode a tap inverts the stored value for that customer id and redraws;
				// otherwise it opens the detail page.
				if (customerAdapter.isShowAuto()) {
					int customerId = ((Customer) (((SortGroupEntity) (customerAdapter.getItem(position))).getEntity())).getId();
					boolean isChecked = Strings.isTrue(checkedMap.get(customerId));
					checkedMap.put(customerId, !isChecked);
					customerAdapter.notifyDataSetChanged();
				} else { // 跳转详情
					needRefresh = true;
					Bundle bundle = new Bundle();
					bundle.putSerializable("customer", (Serializable) ((SortGroupEntity) (customerAdapter.getItem(position))).getEntity());
					bundle.putInt("shopId", shopId);
					GoPageUtil.goPage(getActivity(), AcCustomerDetail.class, bundle);
					UIUtils.anim2Left(getActivity());
				}
			}
		});
		// The list starts without check boxes.
		customerAdapter.setShowAuto(false);
		// 底部分配button
		TextView allocateButton = (TextView) v.findViewById(R.id.boss_customer_allocate);
		allocateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(shopId < 0) {
					return;
				}
				// At least one value in checkedMap must be true before the selector opens.
				if (!checkedMap.containsValue(true)) {
					UIUtils.showToast(getActivity(), "请勾选要分配的档案");
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putInt("shopId", shopId);
				Intent intent = new Intent(context, AcEmployeeSelector.class);
				intent.putExtras(bundle);
				// The chosen employee comes back through onActivityResult.
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		UserDetail user = Local.getUser();
		// Type 2 users pick a shop through the wheel, and this fragment receives the choice in
		// onEvent; other users have the shop row hidden and their own shop loaded right away.
		if (user.getUserType() == 2) {
			shopSpinner = new PWShopWheel(context);
			shopSpinner.setOnOKListener(this);
		} else {
			aq.id(R.id.common_shop).gone();
			shopId = user.getShopId();
			doAction(ACTION_GET_CUSTOMERS);
		}
		return v;
	}

	@Override
	public int initInflateView() {
		return R.layout.boss_customer;
	}

	@Override
	public void onLeftClick() {
		// Cancel only acts in check mode: refresh(false) goes through setHead(false, …), which
		// clears the checks and resets type.
		if (isShowCheck) {
			type = 1;
			refresh(false);
		}
	}

	@Override
	protected void onRightClick(View v) {
		// When getChageRole returns 2, the right button reads "添加" and opens the customer form;
		// otherwise what it does depends on type.
		if (Local.getChageRole() == 2) {
			needRefresh = true;
			GoPageUtil.goPage(getActivity(), AcCustomerForm.class);
			UIUtils.anim2Up(getActivity());
		} else {
			if (type == 2) { //分配
				if (!checkedMap.containsValue(true)) {
					UIUtils.showToast(getActivity(), "请勾选要分配的档案");
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putInt("shopId", shopId);
				// The selector's result arrives in onActivityResult, which runs the allocation.
				GoPageUtil.goPage(this, AcEmployeeSelector.class, bundle, REQUEST_CODE);
				UIUtils.anim2Up(getActivity());
			} else if (type == 3) { //回收
				// Recycling runs straight away on the checked ids, with no selector step.
				doAction(ACTION_RECYCLE);
			} else { //操作
				// In OPERATE state the menu is shown anchored to rl_right.
				operatePopup.setAnimationStyle(R.style.menu_anim_style);
				operatePopup.show(aq.id(R.id.rl_right).getView());
			}
		}
	}

	private void initOperateMenu() {
		operatePopup = new MenuPopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
		operatePopup.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_pop_right));
		operatePopup.setItemOnClickListener(new MenuPopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(MenuItem item, int position) {
				// Position 0 is "分配" and any other position is "回收", matching the order in which
				// items are added below.
				if (position == 0) {
					setOperate(ALLOCATE);
				} else {
					setOperate(RECYCLE);
				}
			}
		});

		// The two arrays are read by the same index, so they must keep the same length and the
		// order that onItemClick relies on.
		int[] mMenuIcons = { R.drawable.tab_home_btn, R.drawable.tab_customer_btn };
		String[] mMenuNames = { "分配", "回收" };
		for (int i = 0; i < mMenuIcons.length; i++) {
			operatePopup.addAction(new MenuItem(getActivity(), mMenuNames[i], mMenuIcons[i]));
		}
	}

	private void setOperate(int type) {
		this.type = type;
		// setHead(true, 3) enters check mode; refresh(true) then calls setHead again with the
		// stored type, so the title matches the chosen operation, and it shows the check boxes.
		setHead(true, 3);
		refresh(true);
	}
	
	private void doShopAction(Shop shop) {
		// A new shop resets the header to normal and reloads the list for that shop.
		shopId = shop.getId();
		aq.id(R.id.common_tv_shop_name).text(shop.getName());
		setHead(false, 1);
		doAction(ACTION_GET_CUSTOMERS);
	}

	private void doAction(final int action) {
		if (action == ACTION_GET_CUSTOMERS) {
			aq.action(new Action<List<Customer>>() {
				@Override
				public List<Customer> action() {
					return level == -1 ? customerDao.findByShopId(shopId) : customerDao.findByShopId(shopId, level);
				}

				@Override
				public void callback(int code, String url, List<Customer> object, AjaxStatus status) {
					// On a nonzero code or a null list, the list, checks and mode stay as they
					// were.
					if (code == 0 && object != null) {
						checkedMap.clear();
						customerAdapter.setInitData(object);
						customerAdapter.setShowAuto(false);
						customerAdapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			aq.action(new Action<String>() {
				@Override
				public String action() {
					// Only ids whose value is true are sent to the DAO.
					List<Integer> customerIds = new ArrayList<Integer>();
					for (Integer customerId : checkedMap.keySet()) {
						if (Strings.isTrue(checkedMap.get(customerId))) {
							customerIds.add(customerId);
						}
					}
					if (action == ACTION_ALLOCATE) {
						customerDao.allocate(employeeId, customerIds);
					} else if (action == ACTION_RECYCLE) {
						customerDao.recycle(customerIds);
					}
					// The callback looks only at code, so the return value is unused.
					return null;
				}

				@Override
				public void callback(int code, String url, String object, AjaxStatus status) {
					// On success the fragment returns to the normal state and reloads; on failure
					// it stays in check mode with the checks kept.
					if (code == 0) {
						type = 1;
						setHead(false, 1);
						doAction(ACTION_GET_CUSTOMERS);
					}
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, whatever the request code; data must carry extras holding
		// employeeId.
		switch (resultCode) {
			case Activity.RESULT_OK:
				employeeId = data.getExtras().getInt("employeeId");
				doAction(ACTION_ALLOCATE);
				break;
		}
	}

	private void setHead(boolean operate, int type) {
		// In role 2 the header is fixed, and neither isShowCheck nor checkedMap is touched.
		if (Local.getChageRole() == 2) {
			setRightText("添加");
			setTitle("档案");
		} else {
			if (operate) {
				setRightText("确定");
				setLeftText("取消");
				if (type == 2) {
					setTitle("分配档案");
				} else if (type == 3) {
					setTitle("回收档案");
				}
			} else {
				// Any setHead(false, …) call drops the current selection and returns type to
				// OPERATE.
				setRightText("操作");
				setLeftText("");
				setTitle("档案");
				checkedMap.clear();
				this.type = OPERATE;
			}
			isShowCheck = operate;
		}
	}

	private void refresh(boolean operate) {
		setHead(operate, type);
		customerAdapter.setShowAuto(operate);
		customerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onEvent(View v, EventAction<Integer> action) {
		// action.obj is the index of the chosen shop in the wheel's shop list.
		doShopAction(shopSpinner.getShops().get(action.obj));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared after the reload is started, so later resumes do not reload again.
		if(needRefresh) {
			doAction(ACTION_GET_CUSTOMERS);
			needRefresh = false;
		} 
	}

}
