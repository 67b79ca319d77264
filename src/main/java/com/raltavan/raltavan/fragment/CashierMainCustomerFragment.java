/*
 * Shows the shop's customers in a searchable list that is grouped and indexed along a side bar,
 * with tabs that filter by customer level. The shop id is read from the logged-in user when the
 * views are built. doAction() loads customers for the current level and, only on success, calls
 * initDayStatistic() to fill today's totals. Loading runs on each resume, on each tab change and
 * when the left button reads "取消", so the list is refreshed after returning from the detail or
 * form screens.
 */
package com.raltavan.raltavan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.cashier.AcCashierLog;
import com.raltavan.raltavan.activity.customer.AcCustomerCashierDetail;
import com.raltavan.raltavan.activity.customer.AcCustomerForm;
import com.raltavan.raltavan.adapter.ShopCustomerAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.component.sidegroup.SideGroupListView;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.dao.ShopStatisticDao;
import com.raltavan.raltavan.entity.SortGroupEntity;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Statistic;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消费前台会员列表
 * 
 */
public class CashierMainCustomerFragment extends BaseFragment {

	private ShopCustomerAdapter customerAdapter;

	@SuppressLint("UseSparseArrays")
	private SideGroupListView groupListView;
	/**
	 * -1 means all levels; the tabs set 0, 1 or 2, which doAction() passes to findByShopId(shopId,
	 * level).
	 */
	private int level = -1;
	/**
	 * Stays null if no user is logged in when initViews runs, and is then passed to the DAO as
	 * null.
	 */
	private Integer shopId;
	private CustomerDao customerDao = CustomerDao.getInstance();
	/**
	 * Replaced whole by each successful load rather than changed in place.
	 */
	private List<Customer> customers = new ArrayList<Customer>();

	@Override
	public int initInflateView() {
		return R.layout.fr_cashier_customer;
	}

	@Override
	protected View initViews(final View v, Bundle savedInstanceState) {

		setTitle("前台首页");
		setRightText("添加档案");

		if (Local.getUser() != null) {
			shopId = Local.getUser().getShopId();
		}

		RadioGroup nav = (RadioGroup) v.findViewById(R.id.navigation_tab);
		nav.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab stores its level and reloads, so switching from radio_all to radio_b
				// sets level to 1 and queries that level only; other ids do nothing.
				switch (checkedId) {
				case R.id.radio_all:
					level = -1;
					doAction();
					break;
				case R.id.radio_a:
					level = 0;
					doAction();
					break;
				case R.id.radio_b:
					level = 1;
					doAction();
					break;
				case R.id.radio_c:
					level = 2;
					doAction();
					break;
				}
			}
		});

		// 会员分组
		groupListView = (SideGroupListView) v.findViewById(R.id.side_group_list);

		// 搜索
		groupListView.setOnFilterListener(new SideGroupListView.onFilterListener<Customer>() {
			@Override
			public boolean filterStr(String filterStr, Customer entity) {
				// && binds tighter than ||, so a customer matches if any non-null name, mobile or
				// owner name contains the filter text; indexOf makes it a case-sensitive substring
				// match.
				return entity.getCustomerName() != null && entity.getCustomerName().indexOf(filterStr) >= 0
						|| entity.getMobile() != null && entity.getMobile().indexOf(filterStr) >= 0
						|| entity.getOwnerName() != null && entity.getOwnerName().indexOf(filterStr) >= 0;
			}

			@Override
			public String getEntityName(Customer entity) {
				// The side-bar group key is the first pinyin letter of the customer name.
				return Tools.getFirstPinyinChar(entity.getCustomerName());
			}
		});

		aq.id(R.id.linDayCashier).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				// groupType 2 tells the log screen which group of records to open.
				bundle.putInt("groupType", 2);
				GoPageUtil.goPage(getActivity(), AcCashierLog.class, bundle);
				UIUtils.anim2Left(getActivity());
			}
		});

		customerAdapter = new ShopCustomerAdapter(getActivity());
		groupListView.setAdapter(customerAdapter);
		// Starts the adapter on the empty list so it has data before the first load finishes.
		customerAdapter.setInitData(customers);
		groupListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Adapter items are SortGroupEntity wrappers, so the wrapped Customer is unwrapped
				// and sent as Serializable under "item".
				bundle.putSerializable("item", (Serializable) ((SortGroupEntity) customerAdapter.getItem(position)).getEntity());
				GoPageUtil.goPage(getActivity(), AcCustomerCashierDetail.class, bundle);
				UIUtils.anim2Left(getActivity());
			}
		});
		customerAdapter.notifyDataSetChanged();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		doAction();
	}

	@Override
	public void onLeftClick() {
		if (aq.id(R.id.tv_lefticon).getText().toString().equals("取消")) {
			doAction();
		} 
	}

	@Override
	protected void onRightClick(View v) {
		// Request code 0 gets no special handling; the list is refreshed by onResume when the form
		// closes.
		GoPageUtil.goPage(this, AcCustomerForm.class, null, 0);
		UIUtils.anim2Up(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 当天详细
	 */
	private void initDayStatistic() {
		aq.action(new Action<Statistic>() {

			@Override
			public Statistic action() {
				return ShopStatisticDao.getInstance().getByDay(shopId, new Date());
			}

			@Override
			public void callback(int code, String url, Statistic object, AjaxStatus status) {
				// On a non-zero code the four labels keep whatever they showed before.
				if (code != 0) return;
				aq.id(R.id.dayAccountMoney).text(Strings.textMoney(object.getAccountMoney()));
				aq.id(R.id.dayMoney).text(Strings.textMoney(object.getMoney()));
				aq.id(R.id.dayCount).text(Strings.text(object.getCount()));
				aq.id(R.id.dayNewCount).text(Strings.text(object.getNewCount()));
			}
		});
	}

	/**
	 * 加载会员数据
	 */
	private void doAction() {
		aq.action(new Action<List<Customer>>() {

			@Override
			public List<Customer> action() {
				// The level filter is read when the load runs, so a tab change just before still
				// takes effect.
				return level == -1 ? customerDao.findByShopId(shopId) : customerDao.findByShopId(shopId, level);
			}

			@Override
			public void callback(int code, String url, List<Customer> object, AjaxStatus status) {
				if (code == 0) {
					customers = object;
					customerAdapter.setInitData(customers);
					customerAdapter.notifyDataSetChanged();
					// Today's statistics are reloaded after every successful customer load, so the
					// two always refresh together.
					initDayStatistic();
				}
			}
		});
	}
}
