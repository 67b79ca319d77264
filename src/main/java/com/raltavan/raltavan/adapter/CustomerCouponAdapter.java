/*
 * Binds coupon records into swipeable rows that show the coupon type, amount and a date line. A
 * used coupon shows its used date in light gray, and an unused one shows its expiry date in normal
 * colors. The side-swipe button sends the coupon and its position to the listener from
 * setListItemClickListener. It is shown only for charge role 2 when setCanDelete has enabled
 * deletion.
 */
package com.raltavan.raltavan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.model.Coupon;
import com.raltavan.raltavan.ui.view.xlist.BaseSwipeAdapter;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class CustomerCouponAdapter extends BaseSwipeAdapter<Coupon, CustomerCouponAdapter.ViewHolder> {

	/**
	 * Starts false, and while false the swipe button is hidden regardless of role.
	 */
	private boolean	canDelete;

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public static final class ViewHolder {
		public TextView	timeText;
		public TextView	typeNameText;
		public TextView	moneyText;
		public TextView	swipEdit;
	}

	public CustomerCouponAdapter(Context c) {
		super(c, R.layout.item_customer_coupon);
	}

	/**
	 * Resources.getColor(int) resolves each color resource to an ARGB value before it is applied.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	protected View initView(final int position, ViewHolder holder, final Coupon item, View convertView, ViewGroup parent) {
		// Both branches set all three text colors, so a recycled row that showed a used coupon
		// does not keep its gray text after being rebound to an unused one.
		if (item.isUsed()) {
			holder.moneyText.setTextColor(aq.getContext().getResources().getColor(R.color.all_light_gray));
			holder.timeText.setTextColor(aq.getContext().getResources().getColor(R.color.all_light_gray));
			holder.typeNameText.setTextColor(aq.getContext().getResources().getColor(R.color.all_light_gray));
			// A used coupon shows the date it was used, and any other coupon shows its expiry
			// date, each with its own suffix.
			holder.timeText.setText(Strings.textDate(item.getUsedTime()) + "已用");
		} else {
			holder.moneyText.setTextColor(aq.getContext().getResources().getColor(R.color.all_color));
			holder.timeText.setTextColor(aq.getContext().getResources().getColor(R.color.black));
			holder.typeNameText.setTextColor(aq.getContext().getResources().getColor(R.color.black));
			holder.timeText.setText(Strings.textDate(item.getExpiredDate()) + "到期");
		}
		holder.typeNameText.setText(Strings.text(item.getCouponTypeName()));
		holder.moneyText.setText(Strings.textMoney(item.getMoney()));
		// The role check comes first, and the canDelete check below can still hide the button for
		// role 2.
		if (Local.getChageRole() == 2) {
			holder.swipEdit.setText("作废");
			holder.swipEdit.setOnTouchListener(new View.OnTouchListener() {// 侧拉作废
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// ACTION_DOWN is consumed and forwarded if a listener exists, and all
							// other touch actions return false.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								if (clickListener != null) {
									clickListener.setOnItemClick(item, position);
								}
								return true;
							}
							return false;
						}
					});
		} else {
			holder.swipEdit.setVisibility(View.GONE);
		}
		if (!canDelete) {
			holder.swipEdit.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	protected ViewHolder initViewHolder(View convertView, ViewHolder holder) {
		// A new holder is built from the row's views, whatever holder was passed in.
		holder = new ViewHolder();
		holder.timeText = (TextView) convertView.findViewById(R.id.item_time);
		holder.typeNameText = (TextView) convertView.findViewById(R.id.item_type_name);
		holder.moneyText = (TextView) convertView.findViewById(R.id.item_money);
		holder.swipEdit = (TextView) convertView.findViewById(R.id.common_swip_edit);
		return holder;
	}

	public void setListItemClickListener(OnMyListItemClickListener onCouponListItemClickListener) {
		clickListener = onCouponListItemClickListener;
	}

	private OnMyListItemClickListener	clickListener;

	public interface OnMyListItemClickListener {
		void setOnItemClick(Coupon coupon, int position);
	}
}
