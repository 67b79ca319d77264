/*
 * Lists coupon types with title, amount, total count and claimed count. Taps on a row's modify,
 * preview and record buttons go to one OnClickedListener as UPDATE, PREVIEW or DETAIL_LIST. Each
 * button carries its CouponType as the view tag, and a shared ViewOnClickListener reads that tag
 * at click time. Users whose type equals 2 get the modify button wired; for other users it is
 * hidden.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.CouponType;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class CouponTypeListAdapter extends BaseArrayAdapter<CouponType, CouponTypeListAdapter.ViewHolder> {

	private OnClickedListener listener;

	public CouponTypeListAdapter(Context context) {
		super(context, R.layout.coupon_type_list_item);
	}

	@Override
	protected View initView(int position, ViewHolder holder, CouponType item, View convertView, ViewGroup parent) {

		// The amount goes through Strings.roundBigDecimal before being prefixed with its label.
		String money = Strings.roundBigDecimal(item.getMoney());
		holder.tvTitle.setText(Strings.text(item.getTitle()));
		holder.tvMoney.setText("金额：" + money);
		holder.tvCount.setText("总数：" + item.getCount());
		holder.tvUsedCount.setText("被领取数：" + item.getCouponsCount());

		if (Local.getUser().getUserType().equals(2)) {
			holder.linBtnBg.setVisibility(View.VISIBLE);

			// The tag is refreshed on every bind, which keeps a recycled button pointing at the
			// item its row now shows.
			holder.tvModify.setTag(item);
			holder.tvModify.setOnClickListener(new ViewOnClickListener(ClickedType.UPDATE));

			holder.tvPreview.setTag(item);
			holder.tvPreview.setOnClickListener(new ViewOnClickListener(ClickedType.PREVIEW));

			holder.tvRecord.setTag(item);
			holder.tvRecord.setOnClickListener(new ViewOnClickListener(ClickedType.DETAIL_LIST));
		} else {
			holder.linBtnBg.setVisibility(View.VISIBLE);
			holder.tvModify.setVisibility(View.GONE);

			holder.tvPreview.setTag(item);
			holder.tvPreview.setOnClickListener(new ViewOnClickListener(ClickedType.PREVIEW));

			holder.tvRecord.setTag(item);
			holder.tvRecord.setOnClickListener(new ViewOnClickListener(ClickedType.DETAIL_LIST));
		}

		return convertView;
	}

	@Override
	protected ViewHolder initViewHolder(View convertView, ViewHolder holder) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.coupon_type_list_title_text_view);
		viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.coupon_type_list_money_text_view);
		viewHolder.tvCount = (TextView) convertView.findViewById(R.id.coupon_type_list_count_text_view);
		viewHolder.tvUsedCount = (TextView) convertView.findViewById(R.id.coupon_type_list_usedcount_text_view);
		viewHolder.linBtnBg = (LinearLayout) convertView.findViewById(R.id.coupon_type_list_button_background_linear_layout);
		viewHolder.tvModify = (TextView) convertView.findViewById(R.id.coupon_type_list_modfiy_text_view);
		viewHolder.tvPreview = (TextView) convertView.findViewById(R.id.coupon_type_list_preview_text_view);
		viewHolder.tvRecord = (TextView) convertView.findViewById(R.id.coupon_type_list_record_text_view);
		return viewHolder;
	}

	public static final class ViewHolder {
		public TextView tvTitle;
		public TextView tvMoney;
		public TextView tvCount;
		public TextView tvUsedCount;
		public LinearLayout linBtnBg;
		public TextView tvModify;
		public TextView tvPreview;
		public TextView tvRecord;
	}

	/**
	 * One listener class serves all three buttons; the ClickedType fixed at construction tells the
	 * callback which button fired.
	 */
	private class ViewOnClickListener implements View.OnClickListener {
		private ClickedType type;

		ViewOnClickListener(ClickedType type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// Clicks made before setOnClickedListener is called are dropped.
			if (listener != null)
				listener.clicked(type, (CouponType) v.getTag());
		}

	}

	public enum ClickedType {
		UPDATE, PREVIEW, DETAIL_LIST
	}

	public void setOnClickedListener(OnClickedListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the button kind and the CouponType taken from the tapped view's tag.
	 */
	public interface OnClickedListener {
		void clicked(ClickedType type, CouponType coupon);
	}
}
