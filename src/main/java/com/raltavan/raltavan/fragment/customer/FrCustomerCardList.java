/*
 * Lists a customer's cards page by page and drives the consume and return flows on them. The
 * adapter reports its button taps to setOnItemClick with a type code: 4 puts one card into consume
 * mode, 5 and 6 change the count, 3 opens the employee picker, 1 validates the count and opens the
 * signer screen, and 2 cancels. The signature file that comes back under SIGN_CODE starts
 * consumeCard, which posts a trade and updates the row in place. The flow relies on shared state:
 * checkedConsume, selectedUsers, the adapter's consume count, and the card and position saved
 * before the signer screen opens. Returning a card goes through AcReturnCard, and on success the
 * row is marked returned and the refresh listener is called.
 */
package com.raltavan.raltavan.fragment.customer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.card.AcCardDetail;
import com.raltavan.raltavan.activity.card.AcConsumeCardForm;
import com.raltavan.raltavan.activity.card.AcReturnCard;
import com.raltavan.raltavan.activity.cashier.AcConfirmSigner;
import com.raltavan.raltavan.activity.user.AcEmployeeListByShop;
import com.raltavan.raltavan.adapter.FrCustomerCardAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.CardDao;
import com.raltavan.raltavan.dao.TradeDao;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Trade;
import com.raltavan.raltavan.model.TradeItem;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrCustomerCardList extends BaseFragment implements
		FrCustomerCardAdapter.OnMyListItemClickListener {

	private XListView listView = null;

	private PagedListListener<Card> listener = null;

	private int customerId;

	private Customer customer;

	private FrCustomerCardAdapter adapter;

	/**
	 * The three request codes 0, 2 and 1 are distinct so that onActivityResult can tell the
	 * picker, signer and return screens apart.
	 */
	private static final int REQUEST_CODE_EMPLOYEE = 0;
	
	private static final int SIGN_CODE=2;

	/**
	 * Employees credited on a consume trade. Reset to the customer's owner by initSelectedUsers,
	 * and replaced by the picker's result.
	 */
	private List<User> selectedUsers = new ArrayList<User>();

	/**
	 * Maps card id to whether that card is in consume mode. Case 4 keeps a single entry, so only
	 * one card consumes at a time.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Boolean> checkedConsume = new HashMap<Integer, Boolean>();

	private static final int REFRESH_CARD = 1;

	/**
	 * Adapter position of the card sent to the return screen, read when REFRESH_CARD comes back to
	 * mark that row returned.
	 */
	private int returnCardPostion = -1;
	
	private FrCustomerAccountList.OnMyRefreshClickListener refreshListener;
	/**
	 * The card and position saved in case 1, because the signer screen returns asynchronously and
	 * consumeCard needs them afterwards.
	 */
	private Card card;
	private int position;

	@Override
	protected View initViews(View v, Bundle savedInstanceState) {

		Bundle bundle = getArguments();

		aq.id(R.id.common_xlistview_title).gone();
		aq.id(R.id.common_xlistview_relative_layout).visible();

		customer = (Customer) bundle.getSerializable("customer");
		customerId = customer == null ? 0 : customer.getId();

		adapter = new FrCustomerCardAdapter(getActivity());
		adapter.setCustomer(customer);
		adapter.setListItemClickListener(this);

		listView = (XListView) v.findViewById(R.id.common_xlistview);

		// Both init calls push state into the adapter, so they must run after it is created.
		// initSelectedUsers also reads customer.getOwnerId(), so a customer argument is required
		// here.
		initSelectedUsers();
		initCheckedConsume();

		listener = new PagedListListener<Card>(aq, listView, adapter) {
			@Override
			protected List<Card> doLoad(int curPage, int perPage) {
				return CardDao.getInstance().findAllByCustomerId(customerId,
						curPage);
			}
		};

		listView.requestFocus();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Card card = (Card) parent.getItemAtPosition(position);

				// With no card in consume mode a tap opens card detail. Otherwise only a tap on
				// the checked card moves focus to its count field.
				if (!adapter.isHasConsuming()) {
					Bundle bundle = new Bundle();
					bundle.putInt("cardId", card.getId());
					GoPageUtil
							.goPage(getActivity(), AcCardDetail.class, bundle);
					UIUtils.anim2Left(getActivity());
				} else {
					if (checkedConsume.containsKey(card.getId())
							&& checkedConsume.get(card.getId())) {
						listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);  //让子控件优先获取焦点
						EditText edit =(EditText)view.findViewById(R.id.consume_card_tv_count);
						if(edit!=null){
							edit.requestFocus();
						}
					}
				}

			}
		});

		aq.id(R.id.common_xlistview_text_view).text("批量划卡")
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("customer", customer);
						GoPageUtil.goPage(getActivity(),
								AcConsumeCardForm.class, bundle);
						UIUtils.anim2Up(getActivity());
					}
				});
		doAction();
		return v;
	}

	private void doAction() {
		listener.setCurPage(1);
		listView.startLoadMore();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = (data == null) ? null : data.getExtras();
			switch (requestCode) {
			case REQUEST_CODE_EMPLOYEE:
				if (bundle != null) {
					// Replaces the whole selection with the picker's result.
					selectedUsers = (List<User>) bundle.getSerializable("item");
					adapter.setListUser(selectedUsers);
					adapter.notifyDataSetChanged();
				}
				break;
			case REFRESH_CARD:
				if (bundle != null) {
					// Leaves consume mode and restores the default employee before marking the
					// returned card's row.
					initCheckedConsume();
					initSelectedUsers();
					
					adapter.getItem(returnCardPostion).setReturned(true);
					adapter.notifyDataSetChanged();
				}
				// Runs on any RESULT_OK, even without extras.
				if(refreshListener!=null){
					refreshListener.setOnRefreshCustomer();
				}
				break;
			case SIGN_CODE:
				if(bundle!=null){
					File file=(File) bundle.getSerializable("file");
					// Without extras no file arrives and no trade is posted.
					consumeCard(file);
				}
				
				break;
			}

		}
	}
	
	@Override
	public void setOnItemClick(View v, Card card, int position, int type) {
		switch (type) {
		case 0: // 退卡
			if (card != null) {
				returnCardPostion = position;
				Bundle bundle = new Bundle();
				Customer customer = new Customer();
				customer.setId(customerId);
				bundle.putSerializable("customer", customer);
				bundle.putSerializable("card", card);
				GoPageUtil.goPage(FrCustomerCardList.this, AcReturnCard.class,
						bundle, REFRESH_CARD);
			}
			break;

		case 1: // 划卡
			// The count must be between 1 and the remaining count. For example, with 3 remaining a
			// count of 4 is rejected.
			if (adapter.getConsumeCount() == 0) {
				UIUtils.showToast(getActivity(), "划卡次数不能为0");
			} else if (adapter.getConsumeCount() > card.getRemainCount()) {
				UIUtils.showToast(getActivity(), "划卡次数不能大于剩余次数");
			} else {
				this.card=card;
				this.position =position;
				GoPageUtil.goPage(this, AcConfirmSigner.class, null, SIGN_CODE);
			}

			break;

		case 2: // 取消划卡
			initCheckedConsume();
			initSelectedUsers();
			adapter.notifyDataSetChanged();
			break;

		case 4: // 选中划卡
			// Clearing first keeps consume mode on one card, and the count restarts at 1.
			checkedConsume.clear();
			checkedConsume.put(card.getId(), true);
			adapter.setCardConsuming(checkedConsume);
			adapter.setHasConsuming(true);
			adapter.setConsumeCount(1);
			adapter.notifyDataSetChanged();
			break;

		case 3: // 选择员工
			showEmployeeSelector();
			break;

		case 5: // 次数加一
			// With 2 remaining and a count of 2, the next step would be 3, which is over 2, so it
			// is refused.
			if (adapter.getConsumeCount() + 1 > card.getRemainCount()) {
				UIUtils.showToast(getActivity(), "划卡次数不能大于剩余次数");
			} else {
				adapter.setConsumeCount(adapter.getConsumeCount() + 1);
				adapter.notifyDataSetChanged();
			}
			break;

		case 6: // 次数减一
			// From a count of 1 the next step would be 0, so the count never drops below 1.
			if (adapter.getConsumeCount() - 1 <= 0) {
				UIUtils.showToast(getActivity(), "划卡次数不能等于0");
			} else {
				adapter.setConsumeCount(adapter.getConsumeCount() - 1);
				adapter.notifyDataSetChanged();
			}
			break;
		case 7: // 获取焦点
			// Lets the tapped child view, such as the count field, take focus instead of the list.
			listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);  //让子控件优先获取焦点
			v.requestFocus();
			break;
		default:
			break;

		}
	}
	
	private void consumeCard(final File file){
		final Trade trade = new Trade();
		List<TradeItem> lstTradeItem = new ArrayList<TradeItem>();
		TradeItem tradeItem = new TradeItem();

		// 卡信息
		tradeItem.setCardId(card.getId());
		tradeItem.setCategoryId(card.getCategoryId());
		tradeItem.setProductId(card.getProductId());
		tradeItem.setProductName(card.getProductName());
		tradeItem.setPrice(card.getUnitMoney());
		tradeItem.setCount(adapter.getConsumeCount());
		tradeItem.setDiscount(card.getDiscount());
		// Money is unit money times count, for example 30 × 2 = 60. The discount is stored on the
		// item but does not enter this product.
		tradeItem.setMoney(card.getUnitMoney().multiply(new BigDecimal(adapter.getConsumeCount())));
		tradeItem.setCommissionRate(card.getCommissionRate());
		tradeItem.setRemainCount(card.getRemainCount());
		tradeItem.setUnitHandworkMoney(card.getHandworkMoney());

		// Rates are split over the chosen employees: one gets 100, two get 50 and 50, three get
		// 33, 33 and 34, so each case totals 100. With none or more than three, no employee is
		// set.
		if (selectedUsers.size() == 1) {
			tradeItem.setEmployee1Id(selectedUsers.get(0).getId());
			tradeItem.setEmployee1Name(selectedUsers.get(0).getName());
			tradeItem.setEmployee1Rate(100);
		} else if (selectedUsers.size() == 2) {
			tradeItem.setEmployee1Id(selectedUsers.get(0).getId());
			tradeItem.setEmployee1Name(selectedUsers.get(0).getName());
			tradeItem.setEmployee1Rate(50);

			tradeItem.setEmployee2Id(selectedUsers.get(1).getId());
			tradeItem.setEmployee2Name(selectedUsers.get(1).getName());
			tradeItem.setEmployee2Rate(50);

		} else if (selectedUsers.size() == 3) {
			tradeItem.setEmployee1Id(selectedUsers.get(0).getId());
			tradeItem.setEmployee1Name(selectedUsers.get(0).getName());
			tradeItem.setEmployee1Rate(33);

			tradeItem.setEmployee2Id(selectedUsers.get(1).getId());
			tradeItem.setEmployee2Name(selectedUsers.get(1).getName());
			tradeItem.setEmployee2Rate(33);

			tradeItem.setEmployee3Id(selectedUsers.get(2).getId());
			tradeItem.setEmployee3Name(selectedUsers.get(2).getName());
			tradeItem.setEmployee3Rate(34);
		}

		lstTradeItem.add(tradeItem);
		// trade info
		trade.setCustomerId(customerId);
		trade.setTradeType(2);
		trade.setTradeItems(lstTradeItem);

		aq.action(new Action<String>() {

			@Override
			public String action() {
				// Posts the trade together with the signature file in the background.
				return TradeDao.getInstance().insert(trade,file);
			}

			@Override
			public void callback(int method, String url, String object,
					AjaxStatus status) {
				if (method == 0) {
					UIUtils.showToast(getActivity(), "划卡成功");
					// The local signature file is deleted only after a successful post.
					if (file!=null) {
						file.delete();
					}
					// Subtracts the consumed count from the row before initCheckedConsume resets
					// the count to 1. For example, 5 remaining minus 2 leaves 3.
					adapter.getItem(position).setRemainCount(
							adapter.getItem(position).getRemainCount()
									- adapter.getConsumeCount());
					initCheckedConsume();
					initSelectedUsers();

					adapter.notifyDataSetChanged();
				}
			}
		});
		
	}

	private void showEmployeeSelector() {
		Bundle bundle = new Bundle();
		// Passes the current selection to the picker, whose result returns under
		// REQUEST_CODE_EMPLOYEE.
		bundle.putInt("showEmployeeRate", 100);
		bundle.putSerializable("Employees", (Serializable) selectedUsers);
		GoPageUtil.goPage(this, AcEmployeeListByShop.class, bundle,
				REQUEST_CODE_EMPLOYEE);
		UIUtils.anim2Up(getActivity());
	}


	@Override
	public int initInflateView() {
		return R.layout.common_xlistview;
	}

	private void initSelectedUsers() {
		selectedUsers.clear();

		// The customer's owner becomes the default employee at rate 100. With no owner, the list
		// stays empty.
		if (customer.getOwnerId() != null) {
			User user = new User();
			user.setId(customer.getOwnerId());
			user.setName(Strings.text(customer.getOwnerName()));
			user.setRate(100);
			selectedUsers.add(user);
		}
		adapter.setListUser(selectedUsers);
	}

	private void initCheckedConsume() {
		checkedConsume.clear();
		// The only entry is -1 mapped to false, so the containsKey check for any card id fails and
		// no card is marked.
		checkedConsume.put(-1, false);
		adapter.setHasConsuming(false);
		adapter.setCardConsuming(checkedConsume);
		adapter.setConsumeCount(1);
	}
	
	public void setRefreshClickListener(FrCustomerAccountList.OnMyRefreshClickListener refreshListener) {
		this.refreshListener = refreshListener;

	}

	/**
	 * Does the same as case 0 of the four-argument overload, without a view or type.
	 */
	public void setOnItemClick(Card card, int position) {
		if (card != null) {
			returnCardPostion = position;
			Bundle bundle = new Bundle();
			Customer customer = new Customer();
			customer.setId(customerId);
			bundle.putSerializable("customer", customer);
			bundle.putSerializable("card", card);
			GoPageUtil.goPage(FrCustomerCardList.this, AcReturnCard.class,
					bundle, REFRESH_CARD);
		}
		
	}
}
