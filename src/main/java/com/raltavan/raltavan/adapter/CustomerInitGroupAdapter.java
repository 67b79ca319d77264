/*
 * Lays out a single customer's profile as an expandable list of five groups: a head row, phone
 * numbers, account, treatment cards and coupons. Group headers get fixed titles, and each child
 * row is rebuilt from a layout chosen by its group and child position, then filled from the
 * inherited customer field data. Tappable rows get a numeric code and the shared click listener
 * through setTypedClicked, so setOnClickListener should be called before rows are built.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class CustomerInitGroupAdapter extends BaseGroupListAdapter<Customer> {

	/**
	 * Handed to setTypedClicked for every tappable row. It stays null if setOnClickListener is
	 * never called.
	 */
	private View.OnClickListener	clickListener;

	public CustomerInitGroupAdapter(Context context) {
		super(context);
	}

	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getGroupCount() {
		// The group count is fixed at five once a customer is set, and zero before that, so an
		// empty adapter shows nothing.
		return data == null ? 0 : 5;
	}

	@Override
	public int getChildrenCount(int group) {
		// Group 0 has only the head row. Each other group has a detail row and a second row, which
		// is the alternate number in group 1 and an action row in groups 2 to 4.
		switch (group) {
		case 0:
			return 1;
		case 1:
			return 2;
		case 2:
			return 2;
		case 3:
			return 2;
		case 4:
			return 2;
		default:
			return 0;
		}
	}

	/**
	 * Code 0 hides both icons, 7 and 8 show a mobile or phone icon in the middle without the
	 * arrow, and any other code shows only the right arrow. The same code is then passed to
	 * setTypedClicked.
	 */
	private void setChildTexts(String title, View convertView, int postion) {
		if (postion == 0) {
			aq.id(R.id.middle_cell_img).gone();
			aq.id(R.id.right_cell_img).gone();
		} else if (postion == 7) {// 打手机
			aq.id(R.id.middle_cell_img).image(R.drawable.icon_round_mobile).visible();
			aq.id(R.id.right_cell_img).gone();
		} else if (postion == 8) {// 打电话
			aq.id(R.id.middle_cell_img).image(R.drawable.icon_round_phone).visible();
			aq.id(R.id.right_cell_img).gone();
		} else {
			aq.id(R.id.middle_cell_img).gone();
			aq.id(R.id.right_cell_img).visible();
		}
		setTypedClicked(convertView, postion, clickListener);
		aq.id(R.id.left_cell_text).text(title);
	}

	@Override
	public View initGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group 0 gets an empty title. Positions outside 0 to 4 leave the header view as it came
		// in.
		switch (groupPosition) {
		case 0:
			setGroupTexts("");
			break;
		case 1:
			setGroupTexts("手机");
			break;
		case 2:
			setGroupTexts("账户");
			break;
		case 3:
			setGroupTexts("疗程卡");
			break;
		case 4:
			setGroupTexts("优惠券");
			break;
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The passed convertView is replaced by a view from getView for the chosen layout on every
		// call. A child position outside 0 or 1 in groups 2 to 4 keeps the original convertView.
		if (groupPosition == 0) {
			convertView = getView(R.layout.n_item_customer_head_cell, null);
		} else if (groupPosition == 1) {
			convertView = getView(R.layout.n_item_customer_cell, null);
		} else if (groupPosition == 2) {
			if (childPosition == 0) {
				convertView = getView(R.layout.n_item_customer_money_cell, null);
			} else if (childPosition == 1) {
				convertView = getView(R.layout.n_item_customer_init_cell, null);
			}
		} else {
			if (childPosition == 0) {
				convertView = getView(R.layout.n_item_customer_cell, null);
			} else if (childPosition == 1) {
				convertView = getView(R.layout.n_item_customer_init_cell, null);
			}
		}

		switch (groupPosition) {
		case 0:
			// The head row is filled only when a customer is set, and otherwise the row stays as
			// built.
			if (childPosition == 0 && data != null) {
				aq.id(R.id.img_customer_head).gone();
				aq.id(R.id.middle_customer_cell_name).text(Strings.text(data.getCustomerName()));
				aq.id(R.id.left_customer_cell_img);
				// An avatar URL that Strings.isNull rejects falls back to the default image.
				// Otherwise the image is loaded at the current view width with the default as
				// fallback.
				if (!Strings.isNull(data.getSmallAvatar())) {
					aq.image(data.getSmallAvatar(), false, true, aq.getView().getWidth(), R.drawable.img_user_avatar);
				} else {
					aq.image(R.drawable.img_user_avatar);
				}

				StringBuilder sb = new StringBuilder();
				// 设置 性别
				if (data.getGender() == 1) {
					sb.append("男- ");
				} else {
					sb.append("女- ");
				}
				// 设置性别的图片
				aq.id(R.id.middle_gender_cell_img);
				if (data.getGender() == 1) {
					aq.image(R.drawable.icon_sex_man);
				} else {
					aq.image(R.drawable.icon_sex_women);
				}
				// 设置 分类
				if (data.getLevel() == 0) {
					sb.append("A类客户");
				} else if (data.getLevel() == 1) {
					sb.append("B类客户");
				} else if (data.getLevel() == 2) {
					sb.append("C类客户");
				}
				aq.id(R.id.middle_level_cell_text).text(sb.toString());
			}
			break;
		case 1:
			if (childPosition == 0) {
				setChildTexts("手机", convertView, 7);
				if (data != null) {
					aq.id(R.id.middle_cell_text).text(Strings.text(data.getMobile()));
				}
			} else if (childPosition == 1) {
				setChildTexts("电话", convertView, 8);
				if (data != null) {
					aq.id(R.id.middle_cell_text).text(Strings.text(data.getPhone()));
				}
			}
			break;
		case 2:
			if (childPosition == 0) {
				// The codes passed to setTypedClicked differ for each row: 7 and 8 for the phones,
				// 1 and 6 for account, 2 and 4 for cards, 3 and 5 for coupons.
				setTypedClicked(convertView, 1, clickListener);
				if (data != null) {
					aq.id(R.id.item_money).text(Strings.textMoney(data.getMoney()));
					aq.id(R.id.item_owe).text(Strings.textMoney(data.getOweMoney()));
					// Each discount is shown as its number with a percent sign, so a service
					// discount of 85 displays "85%".
					aq.id(R.id.item_rate).text(Strings.text(data.getServiceDiscount()) + "%");
					aq.id(R.id.item_product_rate).text(Strings.text(data.getItemDiscount()) + "%");
					aq.id(R.id.item_product_group_card_rate).text(Strings.text(data.getCardDiscount()) + "%");
				}
			} else if (childPosition == 1) {
				setTypedClicked(convertView, 6, clickListener);
				// Action rows set their fixed text even when data is null.
				aq.id(R.id.middle_init_cell_text).text("充值");
			}
			break;
		case 3:
			if (childPosition == 0) {
				setChildTexts("疗程卡", convertView, 2);
				if (data != null) {
					// The card and coupon counts are shown with a unit suffix, so 3 cards display
					// "3个".
					aq.id(R.id.middle_cell_text).text(Strings.text(data.getCardsCount()) + "个");
				}
			} else if (childPosition == 1) {
				setTypedClicked(convertView, 4, clickListener);
				aq.id(R.id.middle_init_cell_text).text("添加疗程卡");
			}
			break;
		case 4:
			if (childPosition == 0) {
				setChildTexts("优惠券", convertView, 3);
				if (data != null) {
					aq.id(R.id.middle_cell_text).text(Strings.text(data.getCouponsCount()) + "张");
				}
			} else if (childPosition == 1) {
				setTypedClicked(convertView, 5, clickListener);
				aq.id(R.id.middle_init_cell_text).text("添加优惠券");
			}
			break;
		}
		return convertView;
	}
}
