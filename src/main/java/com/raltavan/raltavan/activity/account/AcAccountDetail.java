/*
 * Shows one account record in a grouped list. The id comes from the "accountId" extra, aq.action
 * loads the Account through AccountDao, and the callback hands it to AccountDetailAdapter.
 */
package com.raltavan.raltavan.activity.account;

import android.os.Bundle;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.adapter.AccountDetailAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.AccountDao;
import com.raltavan.raltavan.model.Account;
import com.ty.raltavan.R;

public class AcAccountDetail extends BaseAc {

	private AccountDetailAdapter adapter;
	private int accountId;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.group_list_detail);
		setTitle("详情");
		// Defaults to 0 when the extra is absent, and that id is still looked up.
		accountId = getIntent().getIntExtra("accountId", 0);
		adapter = new AccountDetailAdapter(this);
		aq.id(R.id.group_list_detail).adapter(adapter).getView();
		
		aq.action(new Action<Account>() {

			@Override
			public Account action() {
				return AccountDao.getInstance().get(accountId);
			}

			@Override
			public void callback(int code, String url, Account object,
					AjaxStatus status) {
				// Any non-zero code leaves the adapter without data, so the list stays as first
				// built.
				if(code == 0) {
					adapter.setData(object);
					adapter.notifyDataSetChanged();
				}
			}
			
		});
		
	}

}
