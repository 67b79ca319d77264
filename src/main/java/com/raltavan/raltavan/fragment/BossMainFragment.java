/*
 * Lists shop statistics for a chosen date, either per day or per month, through the BaseFrSelDate
 * base, and opens a detail page for a tapped shop. Before that, check sends an unpaid user to
 * AcPay, or a user without a company id to AcCompanyForm. Each result comes back to
 * onActivityResult, which checks again and reloads. statisticType selects the DAO query in getData
 * and is also sent to the detail page.
 */
package com.raltavan.raltavan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.raltavan.raltavan.activity.company.AcCompanyForm;
import com.raltavan.raltavan.activity.pay.AcPay;
import com.raltavan.raltavan.activity.statistic.StatisticDetailActivity;
import com.raltavan.raltavan.adapter.StatisticAdapter;
import com.raltavan.raltavan.dao.ShopStatisticDao;
import com.raltavan.raltavan.model.Statistic;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.util.Date;
import java.util.List;

/**
 * 院长数据 & 院长首页
 */
public class BossMainFragment extends BaseFrSelDate<Statistic> {

	private static final int REQUEST_CODE = 0;
	private ShopStatisticDao statisticDao = ShopStatisticDao.getInstance();
	private RadioButton dayStatisticButton;
	private RadioButton monthStatisticButton;
	/**
	 * 2 means per day and 3 per month; any other value makes getData return null.
	 */
	private int statisticType = 2; // 默认按日统计
	
	@Override
	public int initInflateView() {
		return R.layout.trade_statistic;
	}

	@Override
	protected View initViews(View v, Bundle savedInstanceState) {
		// The payment and company checks run before the views are set up.
		check();
		setTitle("院长首页");
		// 按天
		dayStatisticButton = (RadioButton) v.findViewById(R.id.trade_rdobtn_day_statistic);
		dayStatisticButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statisticType = 2;
				// Resets the date picker and sets selection type 0 for days; the month button uses
				// 1.
				selDateView.init();
				setSelType(0);
			}
		});
		// 按月
		monthStatisticButton = (RadioButton) v.findViewById(R.id.trade_rdobtn_month_statistic);
		monthStatisticButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statisticType = 3;
				selDateView.init();
				setSelType(1);
			}
		});
		adapter = new StatisticAdapter(getActivity());
		return v;
	}
	
	private void check() {
		// 检测是否支付
		UserDetail user = Local.getUser();
		if(!user.isPayed()) {
			Intent intent = new Intent(getActivity(), AcPay.class);
			Bundle bundle = new Bundle();
			// The "Pay" extra is set to 1 for this launch.
			bundle.putInt("Pay", 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE);
		// 检测公司信息
		} else if(user.getCompanyId() == null) {
			Intent intent = new Intent(getActivity(), AcCompanyForm.class);
			startActivityForResult(intent, REQUEST_CODE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs on every result, whatever its code, so the user is sent back until both checks
		// pass; the list then reloads.
		check();
		doAction();
	}

	@Override
	protected List<Statistic> getData(Date selDate) {
		return statisticType == 2 ? statisticDao.findByDay(selDate) : statisticType == 3 ? statisticDao.findByMonth(selDate) : null;
	}

	@Override
	protected void itemClicked(AdapterView<?> parent, View view, int position, Statistic item, long id) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", statisticType);
		bundle.putInt("shopId", item.getShopId());
		// The detail page gets the date now shown in selDateView, so it covers the same day or
		// month.
		bundle.putSerializable("date", selDateView.getDate());
		GoPageUtil.goPage(getActivity(), StatisticDetailActivity.class, bundle);
		UIUtils.anim2Left(getActivity());
	}
}
