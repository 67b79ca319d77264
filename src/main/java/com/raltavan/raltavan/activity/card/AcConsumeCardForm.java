/*
 * Builds a trade that consumes several of one customer's cards at once. Each selected card becomes
 * a trade item whose count and employees are edited through sub-screens, and the trade is then
 * saved with a signature file. Screens open from onClick and report back in onActivityResult,
 * which uses the index field saved by the last click to know which item to change. cards and
 * tradeItems are parallel lists and are replaced together. Group 0 of the list shows the customer,
 * and group 1 has two rows per item plus a final card-picker row.
 */
package com.raltavan.raltavan.activity.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.cashier.AcConfirmSigner;
import com.raltavan.raltavan.activity.common.AcCommonInput;
import com.raltavan.raltavan.activity.user.AcEmployeeListByShop;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.TradeDao;
import com.raltavan.raltavan.model.BaseTrade;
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
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 批量划卡: consumes several of the customer's cards (extra "customer") in one signed trade (trade_type 2).
 */
public class AcConsumeCardForm extends BaseAc implements View.OnClickListener {

	private static final int REQUEST_CODE_CARD = 1001;
	private static final int REQUEST_CODE_COUNT = 1002;
	private static final int REQUEST_CODE_EMPLOYEE = 1003;
	private static final int REQUEST_CODE_SIGN = 1004;

	private Customer customer;
	/** cards.get(i) is the card of tradeItems.get(i) */
	private List<Card> cards = new ArrayList<Card>();
	private ArrayList<TradeItem> tradeItems = new ArrayList<TradeItem>();
	/**
	 * Item index of the last tapped row, row / 2; the count and employee results apply to this
	 * item.
	 */
	private int index;
	private MyAdapter adapter;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_group_list);
		setTitle("批量划卡");
		setLeftText("取消");
		setRightText("划卡");
		customer = (Customer) getIntent().getSerializableExtra("customer");
		adapter = new MyAdapter(this);
		aq.id(R.id.group_list).adapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int row = BaseGroupListAdapter.getRowType(v);
		// Rows in group 1 pair up per item: with 2 items, rows 0 and 1 belong to item 0, rows 2
		// and 3 to item 1, and row 4 opens the card picker.
		index = row / 2;
		if (row == tradeItems.size() * 2) {
			// The result replaces the whole selection in onActivityResult.
			AcCardSelector.open(this, REQUEST_CODE_CARD, tradeItems, customer.getId());
			UIUtils.anim2Left(this);
		} else if (row % 2 == 0) {
			// Even rows edit the count, prefilled with the current count as text and using the
			// number input type.
			UIUtils.openInputDialog(this, REQUEST_CODE_COUNT, "划卡次数", Strings.text(tradeItems.get(index).getCount()),
					AcCommonInput.TYPE_NUMBER);
		} else {
			TradeItem item = tradeItems.get(index);
			ArrayList<User> users = new ArrayList<User>();
			// Only filled slots are passed to the picker, in slot order.
			addUser(users, item.getEmployee1Id(), item.getEmployee1Name(), item.getEmployee1Rate());
			addUser(users, item.getEmployee2Id(), item.getEmployee2Name(), item.getEmployee2Rate());
			addUser(users, item.getEmployee3Id(), item.getEmployee3Name(), item.getEmployee3Rate());
			AcEmployeeListByShop.open(this, REQUEST_CODE_EMPLOYEE, users, 0);
			UIUtils.anim2Up(this);
		}
	}

	private void addUser(List<User> users, Integer id, String name, Integer rate) {
		if (id != null) {
			User user = new User();
			user.setId(id);
			user.setName(name);
			user.setRate(rate);
			users.add(user);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results change nothing, and the list refresh below is skipped as
		// well.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_CARD:
			List<Card> selCards = AcCardSelector.onResult(data);
			ArrayList<TradeItem> items = new ArrayList<TradeItem>();
			// The order of the result sets the order of the items. A card already in the list
			// keeps its item, so its count and employees survive reselection; new cards get
			// default items.
			for (Card card : selCards) {
				TradeItem item = null;
				for (TradeItem old : tradeItems) {
					// If several old items share this card id, the last one wins.
					if (card.getId().equals(old.getCardId())) {
						item = old;
					}
				}
				items.add(item != null ? item : newTradeItem(card));
			}
			// Both lists are swapped together so that cards.get(i) still matches
			// tradeItems.get(i).
			cards = selCards;
			tradeItems = items;
			break;
		case REQUEST_CODE_COUNT:
			int count = Strings.parseInt(data.getStringExtra("data"));
			Card card = cards.get(index);
			// The count must be from 1 up to the card's remaining count; rejected input keeps the
			// old count and money.
			if (count <= 0) {
				UIUtils.showToast(this, "划卡次数不能为0");
			} else if (count > card.getRemainCount()) {
				UIUtils.showToast(this, "划卡次数不能大于剩余次数");
			} else {
				tradeItems.get(index).setCount(count);
				// Money is the unit money times the count; for example, 30.00 × 3 = 90.00.
				tradeItems.get(index).setMoney(card.getUnitMoney().multiply(new BigDecimal(count)));
			}
			break;
		case REQUEST_CODE_EMPLOYEE:
			List<User> users = AcEmployeeListByShop.onResult(data);
			TradeItem item = tradeItems.get(index);
			// Up to three picked employees fill slots 1 to 3 in order. Slots without a pick are
			// overwritten from a new User, and picks beyond three are dropped.
			User u = users.size() > 0 ? users.get(0) : new User();
			item.setEmployee1Id(u.getId());
			item.setEmployee1Name(u.getName());
			item.setEmployee1Rate(u.getRate());
			u = users.size() > 1 ? users.get(1) : new User();
			item.setEmployee2Id(u.getId());
			item.setEmployee2Name(u.getName());
			item.setEmployee2Rate(u.getRate());
			u = users.size() > 2 ? users.get(2) : new User();
			item.setEmployee3Id(u.getId());
			item.setEmployee3Name(u.getName());
			item.setEmployee3Rate(u.getRate());
			break;
		case REQUEST_CODE_SIGN:
			// The file extra from the signer screen; consume accepts null and then skips deleting
			// it.
			consume((File) data.getSerializableExtra("file"));
			break;
		}
		// Refreshes after every accepted result, even when the count was rejected.
		adapter.notifyDataSetChanged();
	}

	/** 划一次, 默认由顾客的负责人获得全部提成 */
	private TradeItem newTradeItem(Card card) {
		TradeItem item = new TradeItem();
		item.setCardId(card.getId());
		item.setCategoryId(card.getCategoryId());
		item.setProductId(card.getProductId());
		item.setProductName(card.getProductName());
		item.setPrice(card.getUnitMoney());
		// A new item starts at one use, priced at one unit.
		item.setCount(1);
		item.setDiscount(card.getDiscount());
		item.setMoney(card.getUnitMoney());
		item.setCommissionRate(card.getCommissionRate());
		item.setRemainCount(card.getRemainCount());
		item.setUnitHandworkMoney(card.getHandworkMoney());
		// Without an owner, the item starts with no employees.
		if (customer.getOwnerId() != null) {
			item.setEmployee1Id(customer.getOwnerId());
			item.setEmployee1Name(customer.getOwnerName());
			item.setEmployee1Rate(100);
		}
		return item;
	}

	@Override
	public void onRightClick() {
		// At least one card is needed before signing; the sign result then calls consume.
		if (tradeItems.size() == 0) {
			UIUtils.alert(this, "请选择疗程卡");
		} else {
			GoPageUtil.goPage(this, AcConfirmSigner.class, REQUEST_CODE_SIGN);
		}
	}

	private void consume(final File file) {
		final Trade trade = new Trade();
		trade.setCustomerId(customer.getId());
		trade.setTradeType(BaseTrade.TRADE_TYPE_CONSUME_CARD);
		trade.setTradeItems(tradeItems);
		aq.action(new Action<String>() {
			@Override
			public String action() {
				return TradeDao.getInstance().insert(trade, file);
			}

			@Override
			public void callback(int code, String url, String object, AjaxStatus status) {
				// On any other code the form stays open and keeps its items.
				if (code == 0) {
					UIUtils.showToast(AcConsumeCardForm.this, "划卡成功");
					if (file != null) {
						// The local signature file is removed only after a successful save.
						file.delete();
					}
					setResult(RESULT_OK);
					onBackPressed();
				}
			}
		});
	}

	private class MyAdapter extends BaseGroupListAdapter<Trade> {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Group 1 has two rows per item plus the picker row; for example, 2 items give 5 rows.
			return groupPosition == 0 ? 1 : tradeItems.size() * 2 + 1;
		}

		@Override
		protected View initGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			setGroupTexts(groupPosition == 0 ? "顾客" : "疗程卡");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int row, boolean isLastChild, View convertView, ViewGroup parent) {
			// Odd rows before the picker row are employee rows. This test must match getChildType
			// so that recycled views have the right layout.
			if (groupPosition == 1 && row < tradeItems.size() * 2 && row % 2 == 1) {
				convertView = getView(R.layout.n_item_employee_cell, convertView);
				TradeItem item = tradeItems.get(row / 2);
				StringBuilder sb = new StringBuilder();
				if (item.getEmployee1Id() != null) {
					// Slots are joined with no separator; for example, two slots at 60 and 40 show
					// name1(60%)name2(40%).
					sb.append(item.getEmployee1Name()).append("(").append(item.getEmployee1Rate()).append("%)");
				}
				if (item.getEmployee2Id() != null) {
					sb.append(item.getEmployee2Name()).append("(").append(item.getEmployee2Rate()).append("%)");
				}
				if (item.getEmployee3Id() != null) {
					sb.append(item.getEmployee3Name()).append("(").append(item.getEmployee3Rate()).append("%)");
				}
				aq.id(R.id.employeeName).text(sb.toString());
			} else {
				convertView = getView(R.layout.item_common_sel, convertView);
				if (groupPosition == 0) {
					aq.id(R.id.item_name).text("顾客");
					aq.id(R.id.item_content).text(customer == null ? "" : customer.getCustomerName());
					aq.id(R.id.item_action).gone();
					// The customer row returns before setTypedClicked and has its listener
					// cleared, so tapping it does nothing.
					convertView.setOnClickListener(null);
					return convertView;
				}
				aq.id(R.id.item_action).visible();
				if (row == tradeItems.size() * 2) {
					aq.id(R.id.item_name).text("选择疗程卡");
					aq.id(R.id.item_content).text("");
				} else {
					TradeItem item = tradeItems.get(row / 2);
					aq.id(R.id.item_name).text(Strings.text(item.getProductName()));
					// The remaining count comes from the card at the same index in the parallel
					// list.
					aq.id(R.id.item_content).text(String.format("划%d次(剩余%d次)", item.getCount(),
							cards.get(row / 2).getRemainCount()));
				}
			}
			// Hands group 1 rows to onClick, which recovers the row with getRowType.
			setTypedClicked(convertView, groupPosition, row, AcConsumeCardForm.this);
			return convertView;
		}

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			// Type 1 marks employee rows and type 0 every other row; getChildTypeCount returns 2
			// to match.
			return groupPosition == 1 && childPosition < tradeItems.size() * 2 && childPosition % 2 == 1 ? 1 : 0;
		}

		@Override
		public int getChildTypeCount() {
			return 2;
		}
	}
}
