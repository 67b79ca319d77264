/*
 * Lists the commission records for one date and opens the account detail for a tapped row. getData
 * supplies the rows for a given date from AccountCommissionDao to the inherited date-selection
 * list code, which shows them through the AccountCommissionAdapter created in initViews.
 */
package com.raltavan.raltavan.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltavan.raltavan.activity.base.BaseAcSelDateCmnList;
import com.raltavan.raltavan.adapter.AccountCommissionAdapter;
import com.raltavan.raltavan.dao.AccountCommissionDao;
import com.raltavan.raltavan.model.AccountCommission;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.util.Date;
import java.util.List;

public class AcAccountCommissionList extends BaseAcSelDateCmnList<AccountCommission> {

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_account_commission_list);
		setTitle("业绩");
		adapter = new AccountCommissionAdapter(this);
	}

	@Override
	protected List<AccountCommission> getData(Date date) {
		return AccountCommissionDao.getInstance().findByDay(date);
	}

	@Override
	protected void itemClicked(AdapterView<?> parent, View view,
			int position, AccountCommission item, long id) {
		Bundle bundle = new Bundle();
		// Only the account id is passed on; AcAccountDetail loads the full record again from that
		// id.
		bundle.putInt("accountId", item.getAccountId());
		GoPageUtil.goPage(this, AcAccountDetail.class, bundle);
		UIUtils.anim2Left(this);
	}

	

}
