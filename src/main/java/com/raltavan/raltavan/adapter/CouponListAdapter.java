/*
 * Lists coupons with their type name and money, marking the one whose id equals couponId.
 * setCouponId only stores the id, so the list must be rebound for the mark to move.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.Coupon;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class CouponListAdapter extends BaseArrayAdapter<Coupon, CouponListAdapter.ViewHolder> {
	/**
	 * A row is marked when its coupon id equals this value; it starts at 0.
	 */
	private int couponId;

	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

	public CouponListAdapter(Context context) {
		super(context, R.layout.item_coupon_list);
	}

	@Override
	protected ViewHolder initViewHolder(View convertView, ViewHolder holder) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.couponName = (TextView) convertView.findViewById(R.id.item_coupon_name);
		viewHolder.couponMoney = (TextView) convertView.findViewById(R.id.item_coupon_money);
		viewHolder.couponSelected = (ImageView) convertView.findViewById(R.id.imgCouponSelected);
		return viewHolder;
	}

	@Override
	protected View initView(int position, ViewHolder holder, Coupon item, View convertView, ViewGroup parent) {
		holder.couponName.setText(Strings.text(item.getCouponTypeName()));
		holder.couponMoney.setText(Strings.textMoney(item.getMoney()));
		// INVISIBLE rather than GONE keeps the mark's space, so names and amounts stay aligned
		// across rows.
		if (couponId == item.getId())
			holder.couponSelected.setVisibility(View.VISIBLE);
		else
			holder.couponSelected.setVisibility(View.INVISIBLE);

		return convertView;
	}

	public static final class ViewHolder {
		public TextView couponName;
		public TextView couponMoney;
		public ImageView couponSelected;
	}

}
