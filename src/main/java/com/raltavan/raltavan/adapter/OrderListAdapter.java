/*
 * Binds appointment rows in a swipe list: customer name, friendly time, product, employee and
 * avatar, plus delete and edit buttons revealed by swiping. The mode set through setType only
 * changes the text colour. Both buttons report to the single OnMyListItemClickListener with
 * TYPE_DELETE or TYPE_EDIT and the row position, and the caller decides what each action does.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavan.raltavan.model.Order;
import com.raltavan.raltavan.ui.view.xlist.BaseSwipeAdapter;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * 预约列表适配器
 * 
 * 
 */
public class OrderListAdapter extends
		BaseSwipeAdapter<Order, OrderListAdapter.ViewHolder> {
	public static final int TYPE_DELETE = 0;
	public static final int TYPE_EDIT = 1;
	/**
	 * Starts as TYPE_DELETE, so rows are gray until setType(TYPE_EDIT) is called. Any value other
	 * than TYPE_EDIT also shows gray.
	 */
	private int type = TYPE_DELETE;
	private OnMyListItemClickListener clickListener;

	public OrderListAdapter(Context context) {
		super(context, R.layout.item_order_list);
	}

	public void setType(int type) {
		this.type = type;
	}

	public static final class ViewHolder {
		private TextView nameTv;
		private ImageView headImg;
		private TextView timeTv;
		private TextView typeTv;
		private TextView employeeTv;
		private TextView doDelete;
		private TextView common_swip_edit;
	}

	@Override
	protected ViewHolder initViewHolder(View view, ViewHolder viewHolder) {
		viewHolder = new ViewHolder();
		viewHolder.nameTv = (TextView) view.findViewById(R.id.nameTv);
		viewHolder.headImg = (ImageView) view.findViewById(R.id.headImg);
		viewHolder.timeTv = (TextView) view.findViewById(R.id.timeTv);
		viewHolder.typeTv = (TextView) view.findViewById(R.id.typeTv);
		viewHolder.employeeTv = (TextView) view
				.findViewById(R.id.orderListEmployees);
		viewHolder.doDelete = (TextView) view
				.findViewById(R.id.common_swip_delete);
		viewHolder.common_swip_edit = (TextView) view
				.findViewById(R.id.common_swip_edit);
		return viewHolder;

	}

	@Override
	protected View initView(final int position, ViewHolder viewHolder,
			Order item, View view, ViewGroup parent) {
		viewHolder.nameTv.setText(Strings.text(item.getCustomerName()));
		viewHolder.timeTv.setText(Strings.getFriendlyTime(item.getTime()));
		viewHolder.typeTv.setText(Strings.text(item.getProductName()));
		viewHolder.employeeTv.setText(Strings.text(item.getUserName()));
		String avatar = item.getAvatar();// 头像地址
		// An empty avatar URL shows the default avatar directly. Otherwise the avatar loads with
		// file cache only and falls back to the same default if loading fails.
		if (!Strings.isNull(avatar)) {
			aq.id(viewHolder.headImg).image(avatar, false, true,
					viewHolder.headImg.getWidth(), R.drawable.img_user_avatar);
		} else {
			viewHolder.headImg.setImageResource(R.drawable.img_user_avatar);
		}

		// Every colour is set in both branches, so a recycled row never keeps the other mode's
		// colour.
		if (type == TYPE_EDIT) {
			viewHolder.timeTv.setTextColor(getContext().getResources().getColor(
					R.color.mpink_normal));
			viewHolder.typeTv.setTextColor(getContext().getResources().getColor(
					R.color.mpink_normal));
			viewHolder.employeeTv.setTextColor(getContext().getResources()
					.getColor(R.color.mpink_normal));
			viewHolder.nameTv.setTextColor(getContext().getResources().getColor(
					R.color.mpink_normal));
		} else {
			viewHolder.timeTv.setTextColor(getContext().getResources().getColor(
					R.color.gray));
			viewHolder.typeTv.setTextColor(getContext().getResources().getColor(
					R.color.gray));
			viewHolder.employeeTv.setTextColor(getContext().getResources()
					.getColor(R.color.gray));
			viewHolder.nameTv.setTextColor(getContext().getResources().getColor(
					R.color.gray));
		}
		viewHolder.doDelete.setVisibility(View.VISIBLE);
		// Fires on ACTION_DOWN and returns true to consume the event, even when no listener is
		// set. All other actions return false.
		viewHolder.doDelete.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (null != clickListener) {
						clickListener.setOnItemClick(TYPE_DELETE, position);
					}
					return true;
				}
				return false;
			}
		});

		// Uses the same pattern as the delete button but reports TYPE_EDIT with the row position.
		viewHolder.common_swip_edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (null != clickListener) {
						clickListener.setOnItemClick(TYPE_EDIT, position);
					}
					return true;
				}
				return false;
			}
		});
		return view;
	}

	/**
	 * Only one listener is kept, and a later call replaces the earlier one.
	 */
	public void setListItemClickListener(OnMyListItemClickListener onOderListItemClickListener) {
		clickListener = onOderListItemClickListener;
	}

	/**
	 * The arguments come in the order (type, position), the reverse of RecordListAdapter's
	 * listener.
	 */
	public interface OnMyListItemClickListener {
		public void setOnItemClick(int type, int position);
	}

}
