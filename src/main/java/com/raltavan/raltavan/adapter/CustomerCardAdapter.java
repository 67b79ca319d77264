/*
 * Binds treatment-card records into swipeable rows that show the count, remaining count, product
 * name, amount and a returned or normal status. Each row's swipe button reports a press, with the
 * card and its position, to the listener set by setListItemClickListener. The button is hidden
 * when setCanDelete has not enabled deletion. Unlike the account and coupon adapters, no
 * charge-role check applies here.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.ui.view.xlist.BaseSwipeAdapter;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class CustomerCardAdapter extends BaseSwipeAdapter<Card, CustomerCardAdapter.ViewHolder> {

	/**
	 * False by default, which hides the swipe button in every row until setCanDelete(true) is
	 * called.
	 */
	private boolean	canDelete;

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public static final class ViewHolder {
		public TextView	countText;
		public TextView	productNameText;
		public TextView	remainText;
		public TextView	moneyText;
		public TextView	isReturn;
		public TextView	swipEdit;
	}

	public CustomerCardAdapter(Context c) {
		super(c, R.layout.item_customer_card);
	}

	@Override
	protected View initView(final int position, ViewHolder holder, final Card item, View convertView, ViewGroup parent) {
		holder.countText.setText(Strings.text(item.getCount()));
		holder.moneyText.setText(Strings.textMoney(item.getMoney()));
		holder.remainText.setText(Strings.text(item.getRemainCount()));
		holder.productNameText.setText(Strings.text(item.getProductName()));
		// The returned flag picks one of two fixed status labels.
		holder.isReturn.setText(item.isReturned() ? "已退" : "正常");
		holder.swipEdit.setText("作废");
		holder.swipEdit.setOnTouchListener(new View.OnTouchListener() {// 侧拉作废
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The listener fires only on ACTION_DOWN, and that event is consumed even
						// when no listener is set.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							if (clickListener != null) {
								clickListener.setOnItemClick(item, position);
							}
							return true;
						}
						return false;
					}
				});
		// Only hides the button and never makes it visible again, so whether a recycled row shows
		// it depends on the base adapter's layout handling.
		if (!canDelete) {
			holder.swipEdit.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	protected ViewHolder initViewHolder(View convertView, ViewHolder holder) {
		// The holder argument is replaced with a fresh holder filled from this row's views.
		holder = new ViewHolder();
		holder.countText = (TextView) convertView.findViewById(R.id.item_count);
		holder.productNameText = (TextView) convertView.findViewById(R.id.item_product_name);
		holder.remainText = (TextView) convertView.findViewById(R.id.item_remain);
		holder.moneyText = (TextView) convertView.findViewById(R.id.item_money);
		holder.isReturn = (TextView) convertView.findViewById(R.id.item_return);
		holder.swipEdit = (TextView) convertView.findViewById(R.id.common_swip_edit);
		return holder;
	}

	public void setListItemClickListener(OnMyListItemClickListener onCardListItemClickListener) {
		clickListener = onCardListItemClickListener;
	}

	private OnMyListItemClickListener	clickListener;

	public interface OnMyListItemClickListener {
		void setOnItemClick(Card card, int position);
	}
}
