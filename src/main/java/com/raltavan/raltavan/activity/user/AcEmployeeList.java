/*
 * Lists the family members of one shop and lets the user open, add or unbind them. Every load goes
 * through doAction(ACTION_GET_EMPLOYEES), which asks UserDao for the members of shopId and, on
 * code 0 with a non-null list, swaps the adapter's data and clears the unbind selection held in
 * checkedMap. A user whose type is 2 picks the shop from a PWShopWheel whose choice arrives in
 * onEvent; any other user is fixed to their own shop and loaded at once. Loads repeat on resume
 * and whenever a child screen returns RESULT_OK.
 */
package com.raltavan.raltavan.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.adapter.EmployeeAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.dao.UserDao;
import com.raltavan.raltavan.model.Shop;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWShopWheel;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcEmployeeList extends BaseAc implements OnEventListener<Integer> {
	/**
	 * Request code for the detail screens; onActivityResult ignores request codes and reloads on
	 * any RESULT_OK.
	 */
	private static final int REQUEST_CODE = 0;
	private static final int ACTION_GET_EMPLOYEES = 1;
	/**
	 * Action ids choose the branch in doAction(int); they are separate from the request codes even
	 * where the values match.
	 */
	private static final int ACTION_UNBIND = 4;
	private static final int EMPLOYEE_FOEM_CODE = 1;
	// 查看资料 数据服务
	private UserDao userDao = UserDao.getInstance();
	/**
	 * Stays null until a shop is known; onResume and onRightClick test for null before using it.
	 */
	private Integer shopId;
	private PWShopWheel shopSpinner;
	private EmployeeAdapter employeeAdapter;
	private List<User> employees = new ArrayList<User>();

	/**
	 * Set from the "isInit" extra; when true a footer button sends the user to the login screen.
	 */
	private boolean isInit;

	/**
	 * Maps a member id to whether it is ticked for unbinding; entries flipped back to false stay
	 * in the map, so the unbind checks values, not keys.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();

	/**
	 * 获取数据
	 * 
	 * @param shop
	 */
	private void doAction(Shop shop) {
		// The chosen shop becomes the one used by every later reload and by the add button.
		shopId = shop.getId();
		aq.id(R.id.common_tv_shop_name).text(shop.getName());
		doAction(ACTION_GET_EMPLOYEES);
	}

	private void doAction(final int action) {
		if (action == ACTION_GET_EMPLOYEES) {
			aq.action(new Action<List<User>>() {

				@Override
				public List<User> action() {
					return userDao.findByShopId(shopId);

				}

				@Override
				public void callback(int code, String url, List<User> object, AjaxStatus status) {
					if (code == 0 && object != null) {
						employees = object;

						// Selections are cleared in place, keeping the map object handed to the
						// adapter in initViews, and unbind mode is switched off after each reload.
						checkedMap.clear();

						employeeAdapter.setData(employees);
						employeeAdapter.setUnbind(false);
						employeeAdapter.notifyDataSetChanged();

					}
				}
			});
		} else if (action == ACTION_UNBIND) {
			aq.action(new Action<String>() {

				@Override
				public String action() {

					// Unbinds each ticked member with its own call; ids toggled back to false are
					// skipped.
					for (Integer employeeId : checkedMap.keySet()) {
						if (checkedMap.get(employeeId)) {
							userDao.unbind(employeeId);
						}
					}

					return null;
				}

				@Override
				public void callback(int code, String url, String object, AjaxStatus status) {

					if (code == 0) {
						// The reload after success also clears the selection.
						doAction(ACTION_GET_EMPLOYEES);
					}
				}
			});
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// 判断是否是初始化招人

		setContentView(R.layout.n_ac_employee_list);
		isInit = getIntent().getBooleanExtra("isInit", false);
		setTitle("家人");
		setRightText("添加家人");
		if (isInit) {
			View footerButton = UIUtils.getFooterButton(this, "完成", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					UIUtils.toLogin(AcEmployeeList.this);
				}
			});
			aq.id(R.id.employee_list).getListView().addFooterView(footerButton);
		}
		employeeAdapter = new EmployeeAdapter(this);
		employeeAdapter.setCheckedMap(checkedMap);
		employeeAdapter.setUnbind(false);
		aq.id(R.id.employee_list).adapter(employeeAdapter).itemClicked(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (employeeAdapter.isUnbind()) {
					int employeeId = ((User) employeeAdapter.getItem(position)).getId();
					// Flips the tick; an id with no entry yet is read through Strings.isTrue
					// before being flipped.
					boolean isChecked = Strings.isTrue(checkedMap.get(employeeId));
					checkedMap.put(employeeId, !isChecked);
					employeeAdapter.notifyDataSetChanged();
				} else {
					Bundle bundle = new Bundle();
					User employee = employees.get(position);
					bundle.putSerializable("item", employee);
					// Members whose checked flag is set open the role screen, the others the check
					// screen; both start under REQUEST_CODE.
					if (employee.isChecked()) {
						GoPageUtil.goPage(AcEmployeeList.this, AcEmployeeUpdateRole.class, bundle, REQUEST_CODE);
					} else {
						GoPageUtil.goPage(AcEmployeeList.this, AcEmployeeCheck.class, bundle, REQUEST_CODE);
					}
					UIUtils.anim2Left(AcEmployeeList.this);
				}
			}
		});

		aq.id(R.id.employee_list_unbind).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Runs the unbind only when at least one entry is true.
				if (checkedMap.containsValue(true)) {
					doAction(ACTION_UNBIND);
				} else {
					UIUtils.showToast(AcEmployeeList.this, "请选择解绑的家人");
				}
			}
		});

		// Type 2 gets the shop wheel and loads nothing until a shop is picked; other types load
		// their own shop straight away.
		UserDetail user = Local.getUser();

		// 获取用户角色
		if (user.getUserType() == 2) {
			// 判断用户角色和店铺id，若总经理，则拥有选择店铺 spinner
			shopSpinner = new PWShopWheel(this);
			shopSpinner.setOnOKListener(this);
			aq.id(R.id.common_ib_shop_click).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shopSpinner.show(v);
				}
			});
		} else {
			// 如果不是总经理，只显示该店铺员工信息
			aq.id(R.id.common_shop).gone();
			shopId = user.getShopId();
			doAction(ACTION_GET_EMPLOYEES);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Reloads every time the screen returns to the foreground, in addition to the reload in
		// onActivityResult; the boss's list waits for the shop the wheel reports first.
		if (shopId != null) {
			doAction(ACTION_GET_EMPLOYEES);
		}

	}

	// 添加家人
	@Override
	public void onRightClick() {
		// Adding needs a shop, so a wheel user has to pick one first.
		if (shopId == null) {
			UIUtils.showToast(AcEmployeeList.this, "请选择店铺");
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("shopId", shopId);
		GoPageUtil.goPage(AcEmployeeList.this, AcEmployeeForm.class, bundle, EMPLOYEE_FOEM_CODE);
		UIUtils.anim2Up(AcEmployeeList.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			// Reloads after any child screen returns RESULT_OK, whatever the request code.
			doAction(ACTION_GET_EMPLOYEES);
			break;
		}
	}

	/**
	 * true switches the header to the confirm and cancel labels for unbinding; false restores the
	 * normal labels and drops any ticks.
	 */
	private void setHead(boolean isUnbind) {
		if (isUnbind) {
			setRightText("确定");
			setLeftText("取消");
			setTitle("解绑家人");
		} else {
			setRightText("解绑");
			setTitle("家人");
			setLeftIconVisible();

			checkedMap.clear();
		}

	}

	@Override
	public void onEvent(View v, EventAction<Integer> action) {
		// action.obj is used as the index of the chosen shop in the wheel's shop list.
		final Shop shop = shopSpinner.getShops().get((int) action.obj);
		doAction(shop);
	}

}
