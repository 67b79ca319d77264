/*
 * Shows the shop manager's statistics for a chosen day or month on top of BaseFrSelDate, which
 * supplies the date selector, the adapter field and doAction. Two radio buttons switch
 * statisticType between day (2) and month (3) and reset the date selector. The base class then
 * asks getData for the list for a date. Tapping a row opens the detail screen for that shop with
 * the same type and date.
 */
package com.raltavan.raltavan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.raltavan.raltavan.activity.statistic.StatisticDetailActivity;
import com.raltavan.raltavan.adapter.StatisticAdapter;
import com.raltavan.raltavan.dao.ShopStatisticDao;
import com.raltavan.raltavan.model.Statistic;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.util.Date;
import java.util.List;

public class ManagerMainFragment extends BaseFrSelDate<Statistic> {

	private RadioButton dayStatisticButton;
	private RadioButton monthStatisticButton;
	
	/**
	 * Set only to 2 (day) or 3 (month) in this class; the same value is sent on to the detail
	 * screen as "type".
	 */
	private int statisticType = 2;
	
	private ShopStatisticDao statisticDao = ShopStatisticDao.getInstance();
	
	@Override
	public int initInflateView() {
		return R.layout.fr_manager_main;
	}

	@Override
	protected View initViews(View v, Bundle savedInstanceState) {
		setTitle("店长首页");
		
		dayStatisticButton = (RadioButton) v.findViewById(R.id.manager_main_day_statistic);
		dayStatisticButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				statisticType = 2;
				// The selector is reset before the type index is changed: 0 for day and 1 for
				// month.
				selDateView.init();
				setSelType(0);
			}
		});
		monthStatisticButton = (RadioButton) v.findViewById(R.id.manager_main_month_statistic);
		monthStatisticButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				statisticType = 3;
				selDateView.init();
				setSelType(1);
			}
		});
		
		adapter = new StatisticAdapter(getActivity());
		
		return v;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the list after any returning activity, whatever the request or result code.
		doAction();
	}

	@Override
	protected List<Statistic> getData(Date date) {
		if (statisticType==2) {
			return statisticDao.findByDay(date);
		} else if(statisticType==3) {
			return statisticDao.findByMonth(date);
		}
		
		// statisticType never holds another value in this class, so this branch is not reached
		// from here.
		return null;
	}

	@Override
	protected void itemClicked(AdapterView<?> parent, View view, int position,
			Statistic item, long id) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", statisticType);
		bundle.putInt("shopId", item.getShopId());
		// Sends the date currently shown in the selector, so the detail screen opens on the same
		// day or month.
		bundle.putSerializable("date", selDateView.getDate());
		GoPageUtil.goPage(getActivity(), StatisticDetailActivity.class, bundle);
		UIUtils.anim2Left(getActivity());
	}

}
