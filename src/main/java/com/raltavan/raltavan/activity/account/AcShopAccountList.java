/*
 * Lists one day's shop account records of a given kind, with the date handling and loading
 * supplied by the date-list base class and data coming from getData. The intent's accountType and
 * actType pick both the title and the query filter. Tapping a row opens account detail. The
 * adapter's row action either loads the customer and opens the account form for debt records, or
 * voids a record after confirmation. Both paths reload the list when they succeed.
 */
package com.raltavan.raltavan.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.base.BaseAcSelDateCmnList;
import com.raltavan.raltavan.adapter.ShopAccountAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.dao.AccountDao;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.model.Account;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmInvalid;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.util.Date;
import java.util.List;

public class AcShopAccountList extends BaseAcSelDateCmnList<Account> implements
		ShopAccountAdapter.OnMyListItemClickListener {
	private static final int REQUEST_CODE = 101;
	private int accountType;

	private int actType;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_shop_account_list);
		// accountType 0 covers money records, whose actType picks top-up (0), debt repayment (1)
		// or refund (2). Any other accountType lists debts.
		accountType = getIntent().getIntExtra("accountType", 0);
		actType = getIntent().getIntExtra("actType", 0);

		if (accountType == 0) {
			if(actType==0){
				setTitle("充值记录");
			}else if(actType==1){
				setTitle("还欠款记录");
			}else if(actType==2){
				setTitle("退款记录");
			}
		} else {
			setTitle("欠款记录");
		}
		// The adapter field comes from the base class, so it is cast to reach the methods specific
		// to ShopAccountAdapter.
		adapter = new ShopAccountAdapter(this);
		((ShopAccountAdapter) adapter).setAccountType(accountType);
		((ShopAccountAdapter) adapter).setListItemClickListener(this);

	}

	@Override
	protected List<Account> getData(Date date) {
		return AccountDao.getInstance().findAccountsOfShopByDay(date,
				accountType, actType, actType);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the account form launched below returns RESULT_OK.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			doAction();
		}
	}

	@Override
	protected void itemClicked(AdapterView<?> parent, View view, int position,
			Account item, long id) {
		Bundle bundle = new Bundle();
		bundle.putInt("accountId", item.getId());
		GoPageUtil.goPage(this, AcAccountDetail.class, bundle);
		UIUtils.anim2Left(AcShopAccountList.this);
	}

	@Override
	protected boolean itemLongClicked(AdapterView<?> parent, View view,
			int position, Account item, long id) {

		return super.itemLongClicked(parent, view, position, item, id);

	}

	/**
	 * The type argument is not used. The branch is chosen by the screen's accountType.
	 */
	@Override
	public void setOnItemClick(final int type, final int position) {
		if (accountType == 1) {
			// AcAccountForm reads the record's Customer under "account"
			final Integer customerId = ((Account) adapter.getItem(position)).getCustomerId();
			// Fetches the full customer first, because the form is opened from a Customer rather
			// than from the list's Account.
			aq.action(new Action<Customer>() {
				@Override
				public Customer action() {
					return CustomerDao.getInstance().get(customerId);
				}

				@Override
				public void callback(int code, String url, Customer object, AjaxStatus status) {
					if (code == 0) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("account", object);
						// The isOwn flag tells the form to treat this as a debt repayment.
						bundle.putBoolean("isOwn", true);
						GoPageUtil.goPage(AcShopAccountList.this, AcAccountForm.class, bundle, REQUEST_CODE);
						UIUtils.anim2Up(AcShopAccountList.this);
					}
				}
			});
		} else {
			new PWConfirmInvalid(aq.getContext())
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 作废记录，并刷新列表。
							aq.action(new Action<String>() {
								@Override
								public String action() {
									// The record is read from the adapter by position when the
									// action runs.
									return AccountDao.getInstance().delete(
											(Account) adapter.getItem(position));
								}

								@Override
								public void callback(int code, String url,
										String object, AjaxStatus status) {
									if (code == 0) {
										UIUtils.showToast(
												AcShopAccountList.this, "作废成功");
										// Reloads the whole day's list instead of removing the row
										// locally.
										doAction();
									}
								}
							});

						}
					}).show();
		}

	}

}
