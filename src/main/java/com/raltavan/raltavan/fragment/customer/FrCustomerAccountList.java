/*
 * Shows one customer's account records as a paged list loaded through AccountDao by customer id,
 * with the customer taken from the "customer" fragment argument. Tapping a row opens the account,
 * card or trade detail screen depending on the account type. Coming back with RESULT_OK from trade
 * detail reloads from the first page. The adapter's delete button asks for confirmation, then
 * deletes the underlying account, trade or card in the background, drops the row locally and tells
 * an optional refresh listener.
 */
package com.raltavan.raltavan.fragment.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.account.AcAccountDetail;
import com.raltavan.raltavan.activity.card.AcCardDetail;
import com.raltavan.raltavan.activity.trade.AcTradeDetail;
import com.raltavan.raltavan.adapter.CustomerAccountAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.AccountDao;
import com.raltavan.raltavan.dao.CardDao;
import com.raltavan.raltavan.dao.TradeDao;
import com.raltavan.raltavan.model.Account;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Trade;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmInvalid;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.util.List;

public class FrCustomerAccountList extends BaseFragment implements
		CustomerAccountAdapter.OnMyListItemClickListener {
	
	/**
	 * Optional listener, set by setRefreshClickListener, that is told after each successful void
	 * so the host can refresh its customer data.
	 */
	private OnMyRefreshClickListener refreshListener;

	/**
	 * Request code for the trade detail screen, matched again in onActivityResult.
	 */
	private static final int RESULT_TRADE_DETAIL = 10;

	private XListView listView = null;

	private CustomerAccountAdapter adapter;

	private int customerId;

	private PagedListListener<Account> listener;

	private Customer customer;

	@Override
	public int initInflateView() {
		return R.layout.common_xlistview;
	}

	@Override
	protected View initViews(View v, Bundle savedInstanceState) {
		aq.id(R.id.common_xlistview_title).gone();

		Bundle bundle = getArguments();
		customer = (Customer) bundle.getSerializable("customer");
		// A missing customer argument yields id 0, which is still used for the paged query.
		customerId = customer == null ? 0 : customer.getId();

		listView = (XListView) v.findViewById(R.id.common_xlistview);
		adapter = new CustomerAccountAdapter(getActivity());
		adapter.setCanDelete(true);
		adapter.setListItemClickListener(this);

		// The paged loader asks AccountDao for one page by customer id; perPage is ignored.
		listener = new PagedListListener<Account>(aq, listView, adapter) {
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

				// Type 0 opens account detail and type 1 opens card and/or trade detail; any other
				// type does nothing. For type 1 both screens open if both ids are non-zero, and
				// the shared bundle then carries cardId into the trade screen as well.
				if (account.getAccountType() == 0) {
					bundle.putInt("accountId", account.getId());

					GoPageUtil.goPage(getActivity(), AcAccountDetail.class,
							bundle);
					UIUtils.anim2Left(getActivity());
				} else if (account.getAccountType() == 1) {
					if (account.getCardId() != null
							&& account.getCardId() != 0) {
						bundle.putInt("cardId", account.getCardId());
						GoPageUtil.goPage(getActivity(), AcCardDetail.class,
								bundle);
						UIUtils.anim2Left(getActivity());
					}
					if (account.getTradeId() != null
							&& account.getTradeId() != 0) {
						bundle.putInt("tradeId", account.getTradeId());
						// Only the trade screen is started for a result, so only it can trigger a
						// reload.
						GoPageUtil.goPage(FrCustomerAccountList.this,
								AcTradeDetail.class, bundle,
								RESULT_TRADE_DETAIL);
						UIUtils.anim2Left(getActivity());
					}
				}

			}

		});

		doAction();
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_TRADE_DETAIL:
				// Resets paging to page 1 before starting a load, so the list is fetched again
				// from the start.
				listener.setCurPage(1);
				listView.startLoadMore();
				break;
			default:
				break;
			}
		}
	}

	private void doAction() {
		listView.startLoadMore();
	}

	@Override
	public void setOnItemClick(final Account account, final int position) {
		if (account != null) {
			new PWConfirmInvalid(aq.getContext())
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							aq.action(new Action<String>() {
								@Override
								public String action() {
									// Type 0 deletes the account itself; otherwise a trade id
									// takes precedence over a card id, and with neither the action
									// returns null.
									if (account.getAccountType() == 0) {
										return AccountDao.getInstance().delete(
												account);
									} else {
										if (account.getTradeId() != null
												&& account.getTradeId() != 0) {
											// Only the id is set, so the DAO delete needs no other
											// trade or card fields.
											Trade trade = new Trade();
											trade.setId(account.getTradeId());
											return TradeDao.getInstance()
													.delete(trade);
										} else if (account.getCardId() != null
												&& account.getCardId() != 0) {
											Card card = new Card();
											card.setId(account.getCardId());

											return CardDao.getInstance()
													.delete(card);
										}
									}
									return null;
								}

								@Override
								public void callback(int method, String url,
										String object, AjaxStatus status) {
									// Only method 0 counts as success. The account passed in when
									// delete was tapped is removed locally, without reloading.
									if (method == 0) {
										UIUtils.showToast(getActivity(), "作废成功");
										adapter.remove(account);
										adapter.notifyDataSetChanged();
										if(refreshListener!=null){
											refreshListener.setOnRefreshCustomer();
										}
									}
								}
							});
						}
					}).show();
		}
	}
	
	/**
	 * Must be called before a void succeeds for the host to hear about it.
	 */
	public void setRefreshClickListener(OnMyRefreshClickListener refreshListener) {
		this.refreshListener = refreshListener;

	}



	/**
	 * 刷新客户档案列表数据项
	 */
	public interface OnMyRefreshClickListener {
		/**
		 * 刷新客户档案dataList
		 */
		void setOnRefreshCustomer();
	}

}
