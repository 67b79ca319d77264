/*
 * Shows a month's per-customer analysis rows for one shop in a sortable list, and opens a detail
 * screen when a customer is tapped. The shop comes from a wheel picker for user type 2, or else
 * from the logged-in user's own shop. Choosing a shop stores shopId, resets the date view and
 * reloads through the base class, whose getData fetches rows for shopId and the selected month.
 * Each new result is first sorted by account money, descending, and the four header radios then
 * re-sort it through one shared comparator.
 */
package com.raltavan.raltavan.activity.analyze;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltavan.raltavan.activity.base.BaseAcSelDateCmnList;
import com.raltavan.raltavan.adapter.CustomerAnalyzeAdapter;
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

public class AcCustomerAnalyze extends
		BaseAcSelDateCmnList<Analyze> implements
		OnEventListener<Integer> {

	private PWShopWheel shopSpinner;
	private Integer shopId;
	
	/**
	 * Header radios in column order; each one's index is stored as its view tag and becomes the
	 * comparator type.
	 */
	private int[] radioIds = { R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4};

	private SortComparator<Analyze> comparator = new SortComparator<Analyze>(4) {

		@Override
		protected Comparable<?> getSortValue(Analyze object) {
			// Type 0 sorts by name, 1 by count, 2 by account money and 3 by money; any other type
			// gives null.
			return type == 0 ? object.getName() : type == 1 ? object
					.getCount() :type == 2 ? object.getAccountMoney() : type == 3 ? object.getMoney()
					: null;
		}
	};

	private void doAction(Shop shop) {
		shopId = shop.getId();
		aq.id(R.id.common_tv_shop_name).text(shop.getName());
		selDateView.init();
		doAction();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.customer_analyze);
		setTitle("档案分析");
		setSelType(1);
		adapter = new CustomerAnalyzeAdapter(this);
		UserDetail user = Local.getUser();
		if (user.getUserType().intValue() == 2) { // 可选择店面
			// shopId stays null on this path until a shop is picked in the wheel, which calls
			// onEvent and then doAction(Shop).
			isInitAction = false;
			shopSpinner = new PWShopWheel(this);
			shopSpinner.setOnOKListener(this);
			aq.id(R.id.common_ib_shop_click).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shopSpinner.show(v);
				}
			});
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
					// The direction flips on every click, even when the column changes: after the
					// default load (type 2, descending), a click on radio1 sorts by name
					// ascending.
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
		return AnalyzeDao.getInstance().findCustomerAnalyzeByMonth(shopId,
				date);
	}

	@Override
	protected void itemClicked(AdapterView<?> parent, View view, int position,
			Analyze item, long id) {
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("date", selDateView.getDate());
		bundle.putInt("CustomerId", item.getId());
		bundle.putString("CustomerName", item.getName());
		
		GoPageUtil.goPage(this, CustomerAnalyzeDetailActivity.class,bundle);
		UIUtils.anim2Left(this);

	}

	@Override
	public void onEvent(View v, EventAction<Integer> event) {
		// event.obj is the picked position in the wheel's shop list.
		doAction(shopSpinner.getShops().get(event.obj));
	}
	@Override
	protected void notifyDataChange() {
		// Resets the comparator so each fresh load starts from account money, descending, whatever
		// column was chosen before.
		comparator.init();
		comparator.setType(2);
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
