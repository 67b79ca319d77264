/*
 * Lists employees for selection, showing a check mark per row whose state lives in checkedMap, an
 * id-to-flag map the caller provides and shares. Tapping a row's check area flips that employee's
 * flag in the map, updates the mark at once, and posts an ACTION_CHECKED message carrying the User
 * to the optional Handler, so the caller learns of each change. initView rereads the map on each
 * bind so recycled rows show the right mark.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.Map;

/**
 * 员工 适配器
 */
public class EmployeeSelAdapter extends BaseArrayAdapter<User, EmployeeSelAdapter.ViewHolder> {
	private Handler handler;
	private Map<Integer, Boolean> checkedMap;

	public Map<Integer, Boolean> getCheckedMap() {
		return checkedMap;
	}

	public void setCheckedMap(Map<Integer, Boolean> checkedMap) {
		this.checkedMap = checkedMap;
	}

	/**
	 * handler may be null; clicks then only update the map and the mark.
	 */
	public EmployeeSelAdapter(Context context, Handler handler) {
		super(context, R.layout.item_employee);
		this.handler = handler;
	}

	@Override
	protected ViewHolder initViewHolder(View convertView, ViewHolder holder) {
		holder = new ViewHolder();
		holder.nameText = (TextView) convertView.findViewById(R.id.item_employee_name);
		holder.mobileText = (TextView) convertView.findViewById(R.id.item_employee_mobile);
		holder.checkedTrueImage = (ImageView) convertView.findViewById(R.id.item_employee_checked_true);
		holder.checkedLinear = (LinearLayout) convertView.findViewById(R.id.item_employee_checked);
		holder.toggleImage = (ImageView) convertView.findViewById(R.id.item_toggle_back);
		return holder;
	}

	@Override
	protected View initView(final int position, final ViewHolder holder, final User employee, View convertView,
			ViewGroup parent) {
		holder.nameText.setText(Strings.text(employee.getName()));
		holder.mobileText.setText(Strings.text(employee.getMobile()));
		holder.toggleImage.setVisibility(View.GONE);
		// 加载默认是否选中的状态
		for (int i = 0; i < checkedMap.size(); i++) {
			// Boolean.TRUE.equals counts a missing id or a null value as unchecked.
			if (Boolean.TRUE.equals(checkedMap.get(employee.getId()))) {
				holder.checkedTrueImage.setVisibility(View.VISIBLE);
			} else {
				holder.checkedTrueImage.setVisibility(View.INVISIBLE);
			}
		}
		// 点击效果
		holder.checkedLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the item by the position captured at bind time, which is the User bound to
				// this holder.
				final User client = getItem(position);
				final int clientId = client.getId();
				// An absent id starts unchecked, so the first tap stores true; a second tap stores
				// false rather than removing the key.
				final boolean bChecked = !Boolean.TRUE.equals(checkedMap.get(clientId));
				checkedMap.put(clientId, bChecked);
				if (bChecked) {
					holder.checkedTrueImage.setVisibility(View.VISIBLE);
				} else {
					holder.checkedTrueImage.setVisibility(View.INVISIBLE);
				}

				if (handler != null) {
					// what is ACTION_CHECKED and obj is the clicked User; the new checked state is
					// not in the message, only in checkedMap.
					handler.sendMessage(handler.obtainMessage(ACTION_CHECKED, client));
				}
			}
		});
		return convertView;
	}

	public static final class ViewHolder {
		public TextView nameText;
		public TextView mobileText;
		public ImageView toggleImage;
		public ImageView checkedTrueImage;
		public LinearLayout checkedLinear;
	}

	public static final int ACTION_CHECKED = 100;

}
