package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * A customer's cards (疗程), each with a 预约 button that reports type 2 to the listener. It shares
 * the row layout of FrCustomerCardAdapter, without the consumption controls.
 */
public class FrCustomerOrderAdapter extends BaseArrayAdapter<Card, Object> {

	private OnMyListItemClickListener clickListener;

	public FrCustomerOrderAdapter(Context context) {
		super(context, R.layout.item_fr_customer_card);
	}

	@Override
	protected View initView(final int position, Object holder, final Card card, View convertView, ViewGroup parent) {
		aq.id(R.id.item_product_name).text(Strings.text(card.getProductName()));
		aq.id(R.id.item_remain).text("剩余" + Strings.text(card.getRemainCount()) + "/" + Strings.text(card.getCount()) + "次");
		aq.id(R.id.item_return).text(card.isReturned() ? "已退" : "");
		aq.id(R.id.consume_layout).gone();
		// A returned card cannot be booked.
		aq.id(R.id.btn_action).text("预约").visibility(card.isReturned() ? View.GONE : View.VISIBLE).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.setOnItemClick(card, position, 2);
				}
			}
		});
		return convertView;
	}

	public void setListItemClickListener(OnMyListItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface OnMyListItemClickListener {
		void setOnItemClick(Card card, int position, int type);
	}
}
