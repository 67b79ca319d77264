/*
 * Shows coupons as rows of customer avatar, name, phone and a relative creation time, in two modes
 * chosen by setOneCouponTypesGotListItem. In the default mode each row also shows its coupon type
 * name, and tapping that name reports type 1 with the coupon type id to OnItemClickListener. After
 * the setter is called, the title is hidden. Tapping the phone number starts a call to the
 * displayed text.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.component.CircleImageView;
import com.raltavan.raltavan.model.Coupon;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

// 优惠券类型列表显示适配器
public class CouponListOfTypeAdapter extends BaseArrayAdapter<Coupon, CouponListOfTypeAdapter.ViewHolder> {

	public interface OnItemClickListener {
		/**
		 * type tells the caller which element was tapped; this adapter passes only 1.
		 */
		public void onItemClick(int type, int couponTypeId);
	}

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * True until setOneCouponTypesGotListItem is called; nothing here sets it back.
	 */
	private boolean isCouponTypesList = true;

	public CouponListOfTypeAdapter(Context context) {
		super(context, R.layout.coupon_type_of_company_item);
	}

	public void setOneCouponTypesGotListItem() {
		isCouponTypesList = false;
	}

	@Override
	protected ViewHolder initViewHolder(View view, ViewHolder viewHolder) {
		ViewHolder holder = new ViewHolder();
		holder.tvPhone = (TextView) view.findViewById(R.id.coupon_type_of_company_textview_phone);
		holder.tvName = (TextView) view.findViewById(R.id.coupon_type_of_company_textview_name);
		holder.tvTime = (TextView) view.findViewById(R.id.coupon_type_of_company_textview_time);
		holder.tvTitle = (TextView) view.findViewById(R.id.coupon_type_of_company_textview_title);
		holder.imgAvatar = (CircleImageView) view.findViewById(R.id.coupon_type_of_company_imageview_avatar);
		return holder;
	}

	@Override
	protected View initView(int position, ViewHolder holder, Coupon couponType, View convertView, ViewGroup parent) {
		// A missing creation time clears the text, so a recycled row does not keep the previous
		// item's time.
		if (couponType.getCreatedAt() != null) {
			holder.tvTime.setText(Strings.getFriendlyTime(couponType.getCreatedAt()));
		} else {
			holder.tvTime.setText("");
		}
		holder.tvName.setText(couponType.getCustomerName());

		holder.tvPhone.setText(couponType.getCustomerMobile());
		holder.tvPhone.setTextColor(Color.BLUE);
		holder.tvPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read back from the tapped view's text rather than from the item,
				// so the dialed number is whatever tvPhone displays.
				String tel = ((TextView)v).getText().toString();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +tel ));
				aq.getContext().startActivity(intent);
			}
		});

		if (isCouponTypesList) {
			holder.tvTitle.setVisibility(View.VISIBLE);
			holder.tvTitle.setText(couponType.getCouponTypeName());
			holder.tvTitle.setTag(couponType.getCouponTypeId());
			holder.tvTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(1, couponType.getCouponTypeId());
					}
				}
			});
		} else {
			holder.tvTitle.setVisibility(View.GONE);
		}

		// Avatars load at the view's current width with img_user_avatar as the fallback,
		// file-cached but not memory-cached; rows without an avatar URL show that drawable
		// directly.
		if (!Strings.isNull(couponType.getCustomerSmallAvatar())) {
			aq.id(holder.imgAvatar).image(couponType.getCustomerSmallAvatar(), false, true, holder.imgAvatar.getWidth(), R.drawable.img_user_avatar);
		} else {
			holder.imgAvatar.setImageResource(R.drawable.img_user_avatar);
		}

		return convertView;
	}

	public static final class ViewHolder {
		public TextView tvPhone;// 手机号码
		public TextView tvName;
		public TextView tvTime;// 时间
		public TextView tvTitle;// 二次点击
		public CircleImageView imgAvatar;
	}
}
