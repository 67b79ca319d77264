/*
 * Lets the user pick up to three employees of the logged-in user's shop and split a commission
 * percentage among them, then hands the picks back to the caller. open passes the preselected
 * users and a display mode as extras; initViews marks those users as checked, seeds
 * selectedEmployeesRate with them, and loads the shop's employees in the background into the list.
 * Row clicks in MyAdapter toggle membership in selectedEmployeesRate and checkedMap together and
 * reset the default rates. Each rate field writes its typed number into the matching selected user
 * when its focus changes. onRightClick checks that the rates total 100 and returns the list, which
 * the caller reads with onResult.
 */
package com.raltavan.raltavan.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.UserDao;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class AcEmployeeListByShop  extends BaseAc{

	// member value
	private UserDao userDao = UserDao.getInstance();
	private MyAdapter adapter;
	/**
	 * Full employee list of the shop; it stays empty until the background load returns, and each
	 * adapter row reads from it by child position.
	 */
	private List<User> employees = new ArrayList<User>();
	/**
	 * Can be null when the screen is started without the Employees extra; initViews copies only
	 * entries with a non-null id into the two structures below.
	 */
	private List<User> selectedEmployees = new ArrayList<User>();  //默认传下来的被选中C
	/**
	 * Ordered list of checked users carrying their rates; it is what gets returned, and its order
	 * decides which user receives 34 when three share the default split.
	 */
	private List<User> selectedEmployeesRate = new ArrayList<User>(); //存放已有的提成比
	/**
	 * Checked state keyed by user id; a missing key reads as unchecked because every lookup
	 * compares against Boolean.TRUE.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
	private Integer shopId;  //门店ID
	private int showEmployeeRate;  //显示提成比,等于100就显示员工电话,都是员工分提成时的样子和退单时的样子
	/**
	 * Mode value for showEmployeeRate that swaps the rate entry for a plain mobile column in each
	 * row.
	 */
	public static final int NO_HAS_EMPLOYEE_RATE =100;
	/**
	 * Starts the screen for a result under reqCode; the list must be Serializable at runtime, or
	 * the cast for the Bundle throws.
	 */
	public static void open(Activity ac,int reqCode,List<User> employees,int showEmployeeRate) {
		Bundle extras=new Bundle();
		extras.putSerializable("Employees", (Serializable) employees);
		extras.putInt("showEmployeeRate",showEmployeeRate);
		GoPageUtil.goPage(ac, AcEmployeeListByShop.class,extras, reqCode);
	}

	/**
	 *  选中返回的数据
	 *  onActivityResult
	 */
	@SuppressWarnings("unchecked")
	public static List<User> onResult(Intent data){
		// A result without the item extra yields an empty list rather than null.
		List<User> employees= new ArrayList<User>();
		if (data.hasExtra("item")){
			employees= (List<User>) data.getSerializableExtra("item");
		}
		return employees;

	}


	@Override
	public void onRightClick() {
		super.onRightClick();
		// Moving focus away from any rate field fires its focus listener, which stores the typed
		// value before the rates are summed.
		aq.id(R.id.divide0).getView().requestFocus();
		int rate=0;
		// With no selection the check is skipped and an empty list is returned; otherwise rates
		// such as 50 and 40 sum to 90 and block the return with an alert.
		if(selectedEmployeesRate.size()>0){
			for (int i = 0; i < selectedEmployeesRate.size(); i++) {
				rate+=selectedEmployeesRate.get(i).getRate();
			}
			if(rate!=100){
				UIUtils.alert(this,"分提成相加必须为100%");
				return;
			}
		}
		Intent data= new Intent();
		Bundle extras2 = new Bundle();
		extras2.putSerializable("item",(Serializable) selectedEmployeesRate);
		data.putExtras(extras2);
		setResult(RESULT_OK, data);
		onBackPressed();
	}

	@Override
	protected void initViews (Bundle savedInstanceState){
		setContentView(R.layout.ac_group_list);
		setTitle("选择家人");
		setRightText("完成");
		showEmployeeRate= getIntent().getIntExtra("showEmployeeRate",0);
		selectedEmployees= (List<User>) getIntent().getSerializableExtra("Employees");
		if(selectedEmployees!=null){
			for (int i = 0; i < selectedEmployees.size(); i++) {
				User it=selectedEmployees.get(i);
				// Users without an id cannot be keyed in checkedMap or matched by id, so they are
				// dropped.
				if(it.getId()!=null){
					checkedMap.put(it.getId(), true);
					selectedEmployeesRate.add(it);
				}
			}
		}

		adapter = new MyAdapter(this);
		aq.id(R.id.group_list).adapter(adapter);
		// Selection is handled by click listeners set on each row view in getChildView, so this
		// list-level listener does nothing.
		aq.itemClicked(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					}
				});

		// shopId stays null when no user is stored locally, and that null is what the lookup
		// receives.
		if(Local.getUser()!=null){
			shopId = Local.getUser().getShopId();
		}
		//获取门店的员工列表
		aq.action(new Action<List<User>>() {
			@Override
			public List<User> action() {
				return userDao.findByShopId(shopId);
			}
			@Override
			public void callback(int resultCode, String url,List<User> object,AjaxStatus status) {
				// A null result keeps the current list, so a failed load leaves the rows as they
				// were.
				if (object != null) {
					employees = object;
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Expandable-list adapter with a single group whose children are the shop's employees; the
	 * group view is returned as given.
	 */
	private class MyAdapter extends BaseGroupListAdapter<User> {
		public MyAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public int getGroupCount() {
			return 1;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			return employees.size();
		}

		@Override
		protected View initGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			return convertView;
		}
		@Override
		public View
		getChildView(int groupPosition, final int childPosition, boolean isLastChild,View convertView, ViewGroup parent) {

			convertView=getView(R.layout.item_employee_rate,convertView);
			if (employees.size() > 0) {
				// In the mobile-only mode the inline mobile and the rate panel are hidden and the
				// right-hand mobile column is shown instead.
				if(showEmployeeRate==AcEmployeeListByShop.NO_HAS_EMPLOYEE_RATE){
					aq.id(R.id.item_employee_mobile).gone();
					aq.id(R.id.linRightItemRate).gone();
					aq.id(R.id.linRightItemMobile).visible();
				}
				User item = employees.get(childPosition);
				aq.id(R.id.item_employee_name).text(Strings.text(item.getName()));
				aq.id(R.id.item_employee_mobile).text("(" + Strings.text(item.getMobile()) + ")");
				aq.id(R.id.rightItemMobile).text(Strings.text(item.getMobile()));
				// Row views are reused, so the rate field is cleared first and refilled only when
				// this employee is among the selected ones.
				aq.id(R.id.editRate).text("");
				for (int i = 0; i < selectedEmployeesRate.size(); i++) {
					if(selectedEmployeesRate.get(i).getId().equals(item.getId())){
						aq.id(R.id.editRate).text(Strings.text(selectedEmployeesRate.get(i).getRate()));
					}
				}
				View.OnClickListener clickListener=new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unselecting removes the entries with this id from the rate list and
						// clears the employee's checked flag.
						if (Boolean.TRUE.equals(checkedMap.get(employees.get(childPosition).getId()))) {
							for (int i = 0; i < selectedEmployeesRate.size(); i++) {
								if(selectedEmployeesRate.get(i).getId().equals(employees.get(childPosition).getId())){
									selectedEmployeesRate.remove(i);
								}
							}
							checkedMap.put(employees.get(childPosition).getId(), false);
						} else {
							// Three already selected means a fourth is refused with an alert and
							// nothing changes.
							if (selectedEmployeesRate.size() > 2) {
								UIUtils.alert(AcEmployeeListByShop.this,"最多选择3位美容师");
							} else {
								selectedEmployeesRate.add(employees.get(childPosition));
								checkedMap.put(employees.get(childPosition).getId(), true);
							}
						}
						// Any toggle leaving one to three users selected overwrites all their
						// rates with the default split, e.g. three users get 33, 33 and 34 in list
						// order to total 100; typed values are lost.
						if(selectedEmployeesRate.size()==1){
							selectedEmployeesRate.get(0).setRate(100);
						}else if(selectedEmployeesRate.size()==2){
							//默认五五分
							selectedEmployeesRate.get(0).setRate(50);
							selectedEmployeesRate.get(1).setRate(50);
						}else if(selectedEmployeesRate.size()==3){
							//默认33% 33% 34%
							selectedEmployeesRate.get(0).setRate(33);
							selectedEmployeesRate.get(1).setRate(33);
							selectedEmployeesRate.get(2).setRate(34);
						}
						// Redraws the rows so checkboxes and rate fields reflect the new
						// selection.
						adapter.notifyDataSetChanged();
					}
				};
				aq.id(R.id.editRate).getEditText().setTag(R.id.tag_type,getPackedPosition(groupPosition,childPosition));
				// Fires both on gaining and on losing focus; it parses the field text into the
				// rate of the matching selected user and does nothing for employees not selected.
				aq.id(R.id.editRate).getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						for (int i = 0; i < selectedEmployeesRate.size(); i++) {
							if(selectedEmployeesRate.get(i).getId().equals(employees.get(childPosition).getId())){
								selectedEmployeesRate.get(i).setRate(Strings.parseInt(((EditText) v).getText().toString()));
							}
						}
					}
				});

				// Checkbox and whole row share one listener, so tapping either toggles the same
				// selection.
				aq.id(R.id.item_checked).checked(Boolean.TRUE.equals(checkedMap.get(item.getId()))).clicked(clickListener);
				aq.id(convertView).clicked(clickListener);
			}
			return convertView;
		}
	}

}
