/*
 * Shows a month's per-employee performance rows for one shop in a sortable five-column list, and
 * opens an employee detail screen with userId, userName and the selected date. The shop is picked
 * from a wheel for user type 2, or else taken from the user's own shop; picking one sets shopId,
 * resets the date view and reloads through the base class's getData. Each fresh result is sorted
 * by account money, descending, and the header radios re-sort it through the shared comparator.
 */
package com.raltavan.raltavan.activity.analyze;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltavan.raltavan.activity.base.BaseAcSelDateCmnList;
import com.raltavan.raltavan.adapter.AnalyzeAdapter;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.base.SortComparator;
import com.raltavan.raltavan.dao.AnalyzeDao;
import com.raltavan.raltavan.model.Analyze;
import com.raltavan.raltavan.model.Shop;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWShopWheel;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.util.Date;
import java.util.List;

public class AcEmployeeAnalyze extends
		BaseAcSelDateCmnList<Analyze> implements
		OnEventListener<Integer> {

	private PWShopWheel shopSpinner;
	/**
	 * Primitive int, so it reads 0 until a shop is picked or copied from the user.
	 */
	private int shopId;
	private SortComparator<Analyze> comparator = new SortComparator<Analyze>(5) {

		@Override
		protected Comparable<?> getSortValue(Analyze object) {
			// Type 0 sorts by name, 1 by count, 2 by new count, 3 by account money and 4 by money;
			// any other type gives null.
			return type == 0 ? object.getName() : type == 1 ? object
					.getCount() :type == 2 ?  object.getNewCount() : type == 3 ? object.getAccountMoney() : type == 4 ? object.getMoney()
					: null;
		}
	};
	private int[] radioIds = { R.id.radio1, R.id.radio2, R.id.radio3,
			R.id.radio4, R.id.radio5 };

	private void doAction(Shop shop) {
		shopId = shop.getId();
		aq.id(R.id.common_tv_shop_name).text(shop.getName());
		selDateView.init();
		doAction();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_employee_analyze);
		setTitle("员工绩效分析");
		adapter = new AnalyzeAdapter(this);
		setSelType(1);
		isInitAction = false;
		
		// This handler is attached for every user, but only type 2 users get a shopSpinner; for
		// other users the shop row that holds the button is hidden.
		aq.id(R.id.common_ib_shop_click).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shopSpinner.show(v);
			}
		});
		UserDetail user = Local.getUser();
		if (user.getUserType().intValue() == 2) { // 可选择店面
			shopSpinner = new PWShopWheel(this);
			shopSpinner.setOnOKListener(this);
		} else { // 固定为自己的店面
			aq.id(R.id.common_shop).gone();
			shopId = user.getShopId();
			isInitAction = true;
		}

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Integer tag = (Integer) view.getTag();
				if (tag != null) {
					comparator.setType(tag);
					// The direction flips on every click: after the default load (type 3,
					// descending), a click on radio1 sorts by name ascending.
					comparator.setDesc(!comparator.isDesc());
					comparator.setIcon(aq, radioIds);
					adapter.sort(comparator);
					adapter.notifyDataSetChanged();
				}
			}
		};
		for (int i = 0; i < radioIds.length; i++) {
			aq.id(radioIds[i]).clicked(clickListener).getView().setTag(i);

		}
	}

	@Override
	protected List<Analyze> getData(Date date) {
		return AnalyzeDao.getInstance().findEmployeeAnalyzeByMonth(shopId,
				date);
	}

	@Override
	protected void itemClicked(AdapterView<?> parent, View view, int position,
			Analyze item, long id) {
		Bundle bundle = new Bundle();
		bundle.putInt("userId", item.getId());
		bundle.putString("userName", item.getName());
		bundle.putSerializable("date", selDateView.getDate());
		GoPageUtil.goPage(this,EmployeeAnalyzeDetailActivity.class,bundle);
		UIUtils.anim2Left(this);
	}

	@Override
	public void onEvent(View v, EventAction<Integer> event) {
		// event.obj indexes the wheel's shop list.
		doAction(shopSpinner.getShops().get(event.obj));
	}

	@Override
	protected void notifyDataChange() {
		comparator.init();
		// In this five-column layout, type 3 is account money, the same field the customer screen
		// sorts by with type 2.
		comparator.setType(3);
		comparator.setDesc(true);
		comparator.setIcon(aq, radioIds);
		adapter.sort(comparator);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void doSomething(Bundle bundle) {
		super.doSomething(bundle);
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
	}
}
