package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.List;
import java.util.Map;

/**
 * A customer's cards with single-card consumption (划卡). The row of the card flagged in
 * cardConsuming opens the count, employee and confirm controls; while a card is being consumed no
 * row offers 退卡 or 划卡. Every control reports to the listener with a type: 0 退卡, 1 确认划卡,
 * 2 取消, 3 选择员工, 4 划卡, 5 次数加一, 6 次数减一, 7 count field touched.
 */
public class FrCustomerCardAdapter extends BaseArrayAdapter<Card, Object> {

	private OnMyListItemClickListener clickListener;
	private Customer customer;
	private List<User> listUser;
	private Map<Integer, Boolean> cardConsuming;
	private boolean hasConsuming;
	private int consumeCount;

	public FrCustomerCardAdapter(Context context) {
		super(context, R.layout.item_fr_customer_card);
	}

	@Override
	protected Object initViewHolder(View view, Object holder) {
		// One watcher per row view, so binding again does not add more. Text that is not a number
		// counts as 0.
		((EditText) view.findViewById(R.id.consume_card_tv_count)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Integer count = Strings.parseInt(s.toString());
				consumeCount = count == null ? 0 : count;
			}
		});
		return holder;
	}

	@Override
	protected View initView(int position, Object holder, Card card, View convertView, ViewGroup parent) {
		aq.id(R.id.item_product_name).text(Strings.text(card.getProductName()));
		aq.id(R.id.item_remain).text("剩余" + Strings.text(card.getRemainCount()) + "/" + Strings.text(card.getCount()) + "次");
		boolean open = !card.isReturned() && !hasConsuming;
		aq.id(R.id.item_return).text(card.isReturned() ? "已退" : "退卡").clicked(open ? typed(card, position, 0) : null);
		aq.id(R.id.btn_action).text("划卡").visibility(open ? View.VISIBLE : View.GONE).clicked(typed(card, position, 4));
		if (hasConsuming && Boolean.TRUE.equals(cardConsuming.get(card.getId()))) {
			aq.id(R.id.consume_layout).visible();
			aq.id(R.id.consume_card_tv_count).text(String.valueOf(consumeCount)).clicked(typed(card, position, 7));
			aq.id(R.id.consume_minus).clicked(typed(card, position, 6));
			aq.id(R.id.consume_plus).clicked(typed(card, position, 5));
			StringBuilder names = new StringBuilder();
			if (listUser != null) {
				for (User user : listUser) {
					names.append(names.length() > 0 ? "、" : "").append(Strings.text(user.getName()));
				}
			}
			aq.id(R.id.item_employee_name).text(names.length() > 0 ? names.toString() : "选择员工").clicked(typed(card, position, 3));
			aq.id(R.id.btn_cancel).clicked(typed(card, position, 2));
			aq.id(R.id.btn_ok).clicked(typed(card, position, 1));
		} else {
			aq.id(R.id.consume_layout).gone();
		}
		return convertView;
	}

	private View.OnClickListener typed(final Card card, final int position, final int type) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.setOnItemClick(v, card, position, type);
				}
			}
		};
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setListUser(List<User> listUser) {
		this.listUser = listUser;
	}

	/**
	 * Card id to "being consumed"; only a card mapped to true shows the consumption controls.
	 */
	public void setCardConsuming(Map<Integer, Boolean> cardConsuming) {
		this.cardConsuming = cardConsuming;
	}

	public boolean isHasConsuming() {
		return hasConsuming;
	}

	public void setHasConsuming(boolean hasConsuming) {
		this.hasConsuming = hasConsuming;
	}

	public int getConsumeCount() {
		return consumeCount;
	}

	public void setConsumeCount(int consumeCount) {
		this.consumeCount = consumeCount;
	}

	public void setListItemClickListener(OnMyListItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface OnMyListItemClickListener {
		void setOnItemClick(View v, Card card, int position, int type);
	}
}
