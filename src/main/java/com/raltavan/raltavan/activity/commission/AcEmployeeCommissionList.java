/*
 * Shows one employee's commission entries for a chosen month, opened with a userId and date from
 * the intent extras. The date-list base class calls getData with the selected date. Tapping an
 * entry opens the related trade or account detail, and an OK result from trade detail removes the
 * entry that opened it.
 */
package com.raltavan.raltavan.activity.commission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltavan.raltavan.activity.account.AcAccountDetail;
import com.raltavan.raltavan.activity.base.BaseAcSelDateCmnList;
import com.raltavan.raltavan.activity.trade.AcTradeDetail;
import com.raltavan.raltavan.adapter.CommissionAdapter;
import com.raltavan.raltavan.dao.CommissionDao;
import com.raltavan.raltavan.model.Commission;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.util.Date;
import java.util.List;

/**
 * 员工提成明细
 */
public class AcEmployeeCommissionList extends
		BaseAcSelDateCmnList<Commission> {
	/**
	 * Request code for trade detail; only results carrying this code remove an entry.
	 */
	private static final int RESULT_TRADE_DETAIL = 10;
	private CommissionDao commissionDao = CommissionDao.getInstance();
	private Integer userId;
	/**
	 * Last entry that opened trade detail, removed from the adapter when that screen returns OK.
	 */
	private Commission commission;
	private Date date;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_employee_commission_list);
		setTitle("绩效明细");
		setSelType(1);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, userId stays null when passed to findByMonth and setDate is not
			// called.
			userId = (Integer) bundle.getSerializable("userId");
			date = (Date) bundle.getSerializable("date");
			setDate(date);
		}
		adapter = new CommissionAdapter(this);
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getHeaderView() {
		View view = inflater.inflate(R.layout.item_commission_head, null);
		return view;
	}

	@Override
	protected List<Commission> getData(Date date) {
		return commissionDao.findByMonth(userId, date);
	}

	@Override
	protected void itemClicked(AdapterView<?> parent, View view, int position,
			Commission item, long id) {
		Bundle bundle = new Bundle();
		
		// Type 1 always goes to trade detail, with tradeId 0 when the entry has none.
		if (item.getCommissionType().intValue() == 1) {// 交易
			commission = item;
			bundle.putInt("tradeId", item.getTradeId() != null ? item.getTradeId() : 0);
			GoPageUtil.goPage(this, AcTradeDetail.class, bundle, RESULT_TRADE_DETAIL);
		} else if (item.getCommissionType().intValue() == 0) { // 账号
			// Type 0 goes to trade detail only when it has a nonzero tradeId. Otherwise it opens
			// account detail without a request code, so commission is not updated. Other types
			// open nothing, but the slide animation below still runs.
			if (item.getTradeId() != null && item.getTradeId().intValue() != 0) {
				commission = item;
				bundle.putInt("tradeId", item.getTradeId() != null ? item.getTradeId() : 0);
				GoPageUtil.goPage(this, AcTradeDetail.class, bundle, RESULT_TRADE_DETAIL);
			} else {
				bundle.putInt("accountId", item.getAccountId() != null ? item.getAccountId() : 0);
				GoPageUtil.goPage(this, AcAccountDetail.class, bundle);
			}
		}
		UIUtils.anim2Left(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the trade detail request removes an entry, and commission is the item stored when
		// that screen was opened.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_TRADE_DETAIL:
				if (commission != null) {
					adapter.remove(commission);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
