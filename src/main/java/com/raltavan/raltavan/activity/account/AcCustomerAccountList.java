/*
 * Shows one customer's account records as a paged list and lets the user open or void each record.
 * The paged-list listener fetches pages for the customer id taken from the intent, and
 * startLoadMore triggers the first fetch. A row tap opens the account, card or trade detail page
 * chosen by the record's type and linked ids. The adapter's delete callback shows a confirm popup,
 * calls the delete that matches the record, and on success drops the row locally.
 */
package com.raltavan.raltavan.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.card.AcCardDetail;
import com.raltavan.raltavan.activity.trade.AcTradeDetail;
import com.raltavan.raltavan.adapter.CustomerAccountAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.AccountDao;
import com.raltavan.raltavan.dao.CardDao;
import com.raltavan.raltavan.dao.TradeDao;
import com.raltavan.raltavan.model.Account;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.model.Trade;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmInvalid;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.util.List;

public class AcCustomerAccountList extends BaseAc implements CustomerAccountAdapter.OnMyListItemClickListener {

	private XListView listView = null;
	private CustomerAccountAdapter adapter;
	private int customerId;
	private boolean canDelete;

	/**
	 * Reads the customer id and the delete flag from the intent before the list is built, because
	 * the paged loader and the adapter both depend on them.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_customer_account_list);

		// A missing "id" extra gives 0, and the loader then queries customer 0.
		customerId = getIntent().getIntExtra("id", 0);
		canDelete = getIntent().getBooleanExtra("canDelete", false);

		setTitle("账户记录");
		listView = (XListView) findViewById(R.id.list);
		adapter = new CustomerAccountAdapter(this);
		adapter.setCanDelete(canDelete);
		adapter.setListItemClickListener(this);
		// The listener is never stored; it attaches itself to the list and adapter. doLoad passes
		// only the page number to the DAO.
		new PagedListListener<Account>(aq, listView, adapter) {
			@Override
			protected List<Account> doLoad(int curPage, int perPage) {
				return AccountDao.getInstance().findAccountsByCustomer(
						customerId, curPage);
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle bundle = new Bundle();
				Account account = (Account) parent.getItemAtPosition(position);

				// Type 0 records open account detail by account id. Type 1 records open card
				// detail when cardId is non-null and non-zero, and trade detail when tradeId is
				// non-null and non-zero. Any other type does nothing.
				if (account.getAccountType() == 0) {
					bundle.putInt("accountId", account.getId());
					GoPageUtil.goPage(AcCustomerAccountList.this,
							AcAccountDetail.class, bundle);
					UIUtils.anim2Left(AcCustomerAccountList.this);
				} else if (account.getAccountType() == 1) {
					if (account.getCardId() != null
							&& account.getCardId() != 0) {
						bundle.putInt("cardId", account.getCardId());
						GoPageUtil.goPage(AcCustomerAccountList.this,
								AcCardDetail.class,
								bundle);
						UIUtils.anim2Left(AcCustomerAccountList.this);
					} 
					if (account.getTradeId() != null
							&& account.getTradeId() != 0) {
						bundle.putInt("tradeId", account.getTradeId());
						GoPageUtil.goPage(AcCustomerAccountList.this,
								AcTradeDetail.class,
								bundle);
						UIUtils.anim2Left(AcCustomerAccountList.this);
					}
				}
			}
		});

		// Nothing shows until this first load-more call fetches page one.
		doAction();

	}

	private void doAction() {
		listView.startLoadMore();

	}

	/**
	 * Called from the adapter's row action. A null account returns before the confirm popup opens.
	 */
	@Override
	public void setOnItemClick(final Account account, final int position) {

		if (account == null) {
			return;
		}
		new PWConfirmInvalid(aq.getContext())
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						aq.action(new Action<String>() {

							@Override
							public String action() {

								String result = null;

								// Picks what to delete in order: the account itself for type 0,
								// then the linked trade, then the linked card. If no branch
								// matches, null is returned.
								if (account.getAccountType() == 0) {
									result = AccountDao.getInstance().delete(
											account);
								} else if (account.getTradeId() != null
										&& account.getTradeId() != 0) {
									Trade trade = new Trade();
									trade.setId(account.getTradeId());
									result = TradeDao.getInstance().delete(
											trade);
								} else if (account.getCardId() != null
										&& account.getCardId() != 0) {
									Card card = new Card();
									card.setId(account.getCardId());

									result = CardDao.getInstance()
											.delete(card);
								}

								return result;
							}

							@Override
							public void callback(int code, String url,
									String object, AjaxStatus status) {
								// Only code 0 counts as success; any other code leaves the list
								// unchanged.
								if (code == 0) {
									UIUtils.showToast(
											AcCustomerAccountList.this, "作废成功");
									// The row is removed locally rather than reloaded, using the
									// account passed in when the dialog opened.
									adapter.remove(account);
									adapter.notifyDataSetChanged();
								}
							}
						});

					}
				}).show();
	}

}
