/*
 * Feeds an expandable list with one customer's profile in three groups: basic data, records and a
 * remark. The children are drawn from the customer held in data. Each clickable row is tagged with
 * one of FrCustomerDetail's type constants and wired to a single listener set from outside, which
 * decides what the tap does.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.fragment.customer.FrCustomerDetail;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.util.MyCalendar;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * 顾客档案 rows of FrCustomerDetail: basic data (手机, 电话, 生日), the customer's records (疗程,
 * 回访, 日志) and the remark. Rows carry FrCustomerDetail's click types.
 */
public class FrCustomerGroupAdapter extends BaseGroupListAdapter<Customer> {

	/**
	 * Every clickable row shares this listener, and setChildTexts attaches whatever listener is
	 * set when a row is drawn, so set it before the list shows.
	 */
	private View.OnClickListener clickListener;

	public FrCustomerGroupAdapter(Context context) {
		super(context);
	}

	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getGroupCount() {
		// Nothing is shown until a customer is set.
		return data == null ? 0 : 3;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group 2 holds only the remark row, and groups 0 and 1 have three rows each.
		return groupPosition == 2 ? 1 : 3;
	}

	@Override
	protected View initGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group 2, the remark group, gets an empty title.
		setGroupTexts(groupPosition == 0 ? "基础资料" : groupPosition == 1 ? "档案记录" : "");
		return convertView;
	}

	/**
	 * Mobile and phone rows show a call icon, other clickable rows an arrow, NO_CLICK rows neither.
	 */
	private void setChildTexts(String title, String content, View convertView, int type) {
		// Both icons are hidden first because row views are reused. Without this, a recycled
		// mobile row would keep its call icon, for example on the birthday row.
		aq.id(R.id.middle_cell_img).gone();
		aq.id(R.id.right_cell_img).gone();
		if (type == FrCustomerDetail.CUSTOMER_MOBILE || type == FrCustomerDetail.CUSTOMER_PHONE) {
			aq.id(R.id.middle_cell_img).image(type == FrCustomerDetail.CUSTOMER_MOBILE ? R.drawable.icon_round_mobile : R.drawable.icon_round_phone).visible();
		} else if (type != FrCustomerDetail.NO_CLICK) {
			aq.id(R.id.right_cell_img).visible();
		}
		// The type travels with the view so that the shared listener can tell the rows apart.
		setTypedClicked(convertView, type, clickListener);
		aq.id(R.id.left_cell_text).text(title);
		aq.id(R.id.middle_cell_text).text(content);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (groupPosition == 2) {
			// The remark row uses a separate note layout and gets no click type.
			convertView = getView(R.layout.n_item_note_cell, convertView);
			aq.id(R.id.remark_left_cell_text).text("备注");
			aq.id(R.id.remark_cell_text).text(Strings.text(data.getRemark()));
			return convertView;
		}
		convertView = getView(R.layout.n_item_customer_cell, convertView);
		if (groupPosition == 0) {
			if (childPosition == 0) {
				setChildTexts("手机", Strings.text(data.getMobile()), convertView, FrCustomerDetail.CUSTOMER_MOBILE);
			} else if (childPosition == 1) {
				setChildTexts("电话", Strings.text(data.getPhone()), convertView, FrCustomerDetail.CUSTOMER_PHONE);
			} else {
				// Stays empty when no birthday is stored.
				String birthday = "";
				if (data.getBirthday() != null) {
					MyCalendar cal = new MyCalendar(data.getBirthday());
					// Birthday type 1 is shown as a lunar date, anything else as a solar one.
					birthday = data.getBirthdayType() != null && data.getBirthdayType() == 1 ? "农历 " + cal.getChineseDateString() : "阳历 " + Strings.textDate(cal.getTime());
				}
				setChildTexts("生日", birthday, convertView, FrCustomerDetail.NO_CLICK);
			}
		} else {
			if (childPosition == 0) {
				// The record rows show no value text, only the arrow, and serve purely as links to
				// their screens.
				setChildTexts("疗程", "", convertView, FrCustomerDetail.CUSTOMER_ORDER);
			} else if (childPosition == 1) {
				setChildTexts("回访", "", convertView, FrCustomerDetail.CUSTOMER_VISIT);
			} else {
				setChildTexts("日志", "", convertView, FrCustomerDetail.CUSTOMER_RECORD);
			}
		}
		return convertView;
	}
}
