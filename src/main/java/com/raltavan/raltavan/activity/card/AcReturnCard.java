/*
 * First step of returning a customer's treatment card: the user picks a customer and one of that
 * customer's cards, sees the remaining visits and the refund, then moves on to
 * AcConfirmReturnCardForm. The customer and card fields are shared by the row adapter, the
 * pickers' results and the next step's bundle. A passed-in customer is reloaded from CustomerDao
 * so its name can show. The activity result is set to OK with the chosen pair when the confirm
 * step opens, and onResume resets it to cancelled whenever this screen is back in front.
 */
package com.raltavan.raltavan.activity.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.customer.AcSelCustomer;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.TradeItem;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 退疗程卡: extras "customer" and "card" (both optional). AcConfirmReturnCardForm returns the card and
 * finishes this screen, which then reports RESULT_OK with the card under "card".
 */
public class AcReturnCard extends BaseAc implements View.OnClickListener {

	private static final int REQUEST_CODE_CUSTOMER = 1001;
	private static final int REQUEST_CODE_CARD = 1002;

	/**
	 * Row labels indexed by row type: 0 customer, 1 card, then the three read-only card figures
	 * 2..4.
	 */
	private static final String[] NAMES = {"顾客", "疗程卡", "剩余次数", "单次金额", "退款金额"};

	private Customer customer;
	private Card card;
	private MyAdapter adapter;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_group_list);
		setTitle("退疗程卡");
		setLeftText("取消");
		setRightText("下一步");
		customer = (Customer) getIntent().getSerializableExtra("customer");
		card = (Card) getIntent().getSerializableExtra("card");
		adapter = new MyAdapter(this);
		aq.id(R.id.group_list).adapter(adapter);
		// 调用方可能只带顾客id
		if (customer != null) {
			aq.action(new Action<Customer>() {
				@Override
				public Customer action() {
					return CustomerDao.getInstance().get(customer.getId());
				}

				@Override
				public void callback(int code, String url, Customer object, AjaxStatus status) {
					if (code == 0 && object != null) {
						customer = object;
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/** The result stays OK only while the confirm step is on top; coming back here cancels it. */
	@Override
	protected void onResume() {
		super.onResume();
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		// The customer row, or any row while no customer is chosen, opens the customer picker; the
		// card row needs a customer because the card picker is limited to that customer's id.
		if (BaseGroupListAdapter.getType(v) == 0 || customer == null) {
			AcSelCustomer.open(this, REQUEST_CODE_CUSTOMER, customer);
		} else {
			AcCardSelector.open(this, REQUEST_CODE_CARD, new ArrayList<TradeItem>(), customer.getId());
		}
		UIUtils.anim2Left(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_CODE_CUSTOMER) {
			customer = AcSelCustomer.onResult(data);
			// A new customer clears the card, since the old card belongs to the previous customer;
			// the card group then shrinks back to one row.
			card = null;
		} else if (requestCode == REQUEST_CODE_CARD) {
			List<Card> cards = AcCardSelector.onResult(data);
			if (cards != null && cards.size() > 0) {
				card = cards.get(0);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRightClick() {
		if (customer == null) {
			UIUtils.delayAlert(this, "请先选择顾客!");
			AcSelCustomer.open(this, REQUEST_CODE_CUSTOMER, null);
		} else if (card == null) {
			UIUtils.alert(this, "请选择疗程卡");
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("customer", customer);
			bundle.putSerializable("card", card);
			// The result is set before the confirm step starts, so it is already in place if that
			// step finishes this screen; onResume replaces it with RESULT_CANCELED if the user
			// comes back here instead.
			setResult(RESULT_OK, new Intent().putExtras(bundle));
			GoPageUtil.goPage(this, AcConfirmReturnCardForm.class, bundle);
			UIUtils.anim2Left(this);
		}
	}

	private class MyAdapter extends BaseGroupListAdapter<Card> {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Group 1 shows only the card picker row until a card is chosen, then four rows (types
			// 1..4); this keeps types 2..4, which read card fields, from being built while card is
			// null.
			return groupPosition == 0 ? 1 : card == null ? 1 : 4;
		}

		@Override
		protected View initGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			setGroupTexts(groupPosition == 0 ? "顾客" : "疗程卡");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			int type = groupPosition == 0 ? 0 : childPosition + 1;
			convertView = getView(R.layout.item_common_sel, convertView);
			aq.id(R.id.item_name).text(NAMES[type]);
			// Only the customer and card rows (types 0 and 1) show the action mark and get the
			// click listener; the figure rows pass a null listener.
			aq.id(R.id.item_action).visibility(type < 2 ? View.VISIBLE : View.GONE);
			setTypedClicked(convertView, type, type < 2 ? AcReturnCard.this : null);
			String content;
			switch (type) {
			case 0:
				// A customer passed in with just an id has no name until the reload in initViews
				// returns, so it shows as unchosen until then.
				content = customer == null || customer.getCustomerName() == null ? "请选择" : customer.getCustomerName();
				break;
			case 1:
				content = card == null ? "请选择" : card.getProductName();
				break;
			case 2:
				// Shown as remaining over total, e.g. 3 visits left on a 10-visit card reads
				// "3/10".
				content = card.getRemainCount() + "/" + card.getCount();
				break;
			case 3:
				content = Strings.textMoney(card.getUnitMoney());
				break;
			default:
				// The refund is the unit amount times the remaining visits, e.g. 50.00 per visit
				// with 3 left gives 150.00.
				content = Strings.textMoney(card.getUnitMoney().multiply(new BigDecimal(card.getRemainCount())));
				break;
			}
			aq.id(R.id.item_content).text(content);
			return convertView;
		}
	}
}
