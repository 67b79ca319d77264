/*
 * Employee home screen with four square tiles that open the new-customer, visit, order-list and
 * nurse-log pages, and a list of all customers below them. The list reloads on every resume, and
 * loadedData resets the sort to name, descending. Three sort buttons, tagged with their index,
 * re-sort the loaded rows by name, last trade time or last visit time through one shared
 * comparator. Each press flips the sort direction. The title-bar button opens the related-customer
 * list, and a row tap opens the customer profile.
 */
package com.raltavan.raltavan.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.raltavan.raltavan.activity.customer.AcCustomerForm;
import com.raltavan.raltavan.activity.customer.AcCustomerProfileDetail;
import com.raltavan.raltavan.activity.customer.AcRelatedCustomerList;
import com.raltavan.raltavan.activity.order.AcOrderList;
import com.raltavan.raltavan.activity.record.AcNurseLogForm;
import com.raltavan.raltavan.activity.visit.AcVisitForm;
import com.raltavan.raltavan.adapter.HomeCustomerListAdapter;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.base.SortComparator;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.util.Collections;
import java.util.List;

public class EmployeeMainFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * The four tile views; onClick tells them apart by identity.
	 */
	private RelativeLayout huifangRe, danganRe, yuyueRe, record;
	private XListView listView;
	private HomeCustomerListAdapter homeCustomerAdapter;
	private PagedListListener<Customer> pagedListListener;
	
	/**
	 * A button's position in this array is its sort type, because the loop below stores the index
	 * as each button's tag.
	 */
	private int[] radioIds = new int[] { R.id.radio1, R.id.radio2, R.id.radio3 };
	
	private SortComparator<Customer> comparator = new SortComparator<Customer>(3) {
		@Override
		protected Comparable<?> getSortValue(Customer object) {
			// The comparator's type picks the key: 0 customer name, 1 last trade time, 2 last
			// visit time; any other type gives null.
			return type == 0 ? object.getCustomerName() : type == 1 ? object.getLastTradeTime() : type == 2 ? object
					.getLastVisitTime() : null;
		}
	};

	public int initInflateView() {
		return R.layout.fr_employee_main;
	}

	@Override
	protected View initViews(View v, Bundle savedInstanceState) {
		setTitle("美容师首页");
		setRightText("相关档案");

		danganRe = (RelativeLayout) v.findViewById(R.id.newDangan);
		danganRe.setOnClickListener(this);
		huifangRe = (RelativeLayout) v.findViewById(R.id.huifangRe);
		huifangRe.setOnClickListener(this);
		yuyueRe = (RelativeLayout) v.findViewById(R.id.yuyueRe);
		yuyueRe.setOnClickListener(this);
		record = (RelativeLayout) v.findViewById(R.id.employee_main_record);
		record.setOnClickListener(this);

		// Each tile is a square a quarter of the screen width wide; for example, a 1080 px wide
		// screen gives 270 x 270 px tiles.
		int width = Local.getWidthPx() / 4;
		UIUtils.setViewSizeX(record, width);
		UIUtils.setViewSizeY(record, width);
		UIUtils.setViewSizeX(huifangRe, width);
		UIUtils.setViewSizeY(huifangRe, width);
		UIUtils.setViewSizeX(yuyueRe, width);
		UIUtils.setViewSizeY(yuyueRe, width);
		UIUtils.setViewSizeX(danganRe, width);
		UIUtils.setViewSizeY(danganRe, width);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Views without an Integer tag are ignored.
				Integer i = (Integer) v.getTag();
				if (i != null) {
					comparator.setType(i);
					// The direction flips on every press, even when the type changes; after the
					// name-descending load, a press on the second button sorts by last trade time
					// ascending.
					comparator.setDesc(!comparator.isDesc());
					comparator.setIcon(aq, radioIds);
					homeCustomerAdapter.sort(comparator);
					homeCustomerAdapter.notifyDataSetChanged();
				}
			}
		};
		for (int i = 0; i < radioIds.length; i++) {
			aq.id(radioIds[i]).clicked(clickListener).getView().setTag(i);
		}

		listView = (XListView) v.findViewById(R.id.listview);
		homeCustomerAdapter = new HomeCustomerListAdapter(getActivity());
		listView.setAdapter(homeCustomerAdapter);
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		listView.setPullRefreshEnable(true);
		// Pull-to-load is off because doLoad returns the whole customer list at once.
		listView.setPullLoadEnable(false);

		pagedListListener = new PagedListListener<Customer>(aq, listView, homeCustomerAdapter) {
			@Override
			protected List<Customer> doLoad(int curPage, int perPage) {
				// Both curPage and perPage are ignored, so each refresh fetches every customer.
				return CustomerDao.getInstance().findAll();
			}

			@Override
			protected void loadedData(List<Customer> object) {
				// The comparator is reset and the loaded list is sorted in place by name
				// descending, which matches the button icons set here.
				comparator.init();
				comparator.setType(0); // 默认姓名排序
				comparator.setDesc(true);
				comparator.setIcon(aq, radioIds);
				Collections.sort(object, comparator);
			}
		};

		listView.setOnItemClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first, then the tile is matched by reference; other views do
		// nothing here.
		super.onClick(v);
		if (v == danganRe) {
			GoPageUtil.goPage(getActivity(), AcCustomerForm.class);
			UIUtils.anim2Up(getActivity());
		} else if (v == huifangRe) {
			GoPageUtil.goPage(getActivity(), AcVisitForm.class);
			UIUtils.anim2Up(getActivity());
		} else if (v == yuyueRe) {
			GoPageUtil.goPage(getActivity(), AcOrderList.class);
			UIUtils.anim2Up(getActivity());
		} else if (v == record) {
			GoPageUtil.goPage(getActivity(), AcNurseLogForm.class);
			UIUtils.anim2Up(getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading on every resume refreshes the list after returning from any tile page, and the
		// sort goes back to name order.
		pagedListListener.startLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row object comes from the parent's getItemAtPosition and is passed straight to the
		// profile page.
		AcCustomerProfileDetail.open(getActivity(), (Customer) parent.getItemAtPosition(position));
		UIUtils.anim2Left(getActivity());
	}

	@Override
	protected void onRightClick(View v) {
		GoPageUtil.goPage(getActivity(), AcRelatedCustomerList.class);
		UIUtils.anim2Left(getActivity());
	}

}
