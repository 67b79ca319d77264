/*
 * Builds a one-group expandable menu of marketing entries whose rows depend on the logged-in
 * user's type and on the group type set through setGroupType. getChildrenCount and initChildView
 * must agree on the row count: user type 2 gets three rows for group types 14 and 20 and two rows
 * otherwise, and every other user gets two rows. Each row is filled through setChildTexts, which
 * sets the icon and two texts and then hands a numeric click type and the shared listener to
 * setTypedClicked, so one listener can tell the rows apart.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

/**
 * 营销管理适配器
 * 
 * 
 */
public class MarketingAdapter extends BaseGroupListAdapter<Object> {
	private View.OnClickListener clickListener;
	/**
	 * Chooses which menu set is shown. It is read on every count and every bind, so the list must
	 * be redrawn after it changes.
	 */
	private int groupType;

	public MarketingAdapter(Context context) {
		super(context);
	}
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}
	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Example: user type 2 with groupType 20 gives 3 rows. The same user with groupType 15, or
		// any other user with any group type, gives 2 rows.
		if ((Local.getUser().getUserType() == 2 && groupType == 14)|| (Local.getUser().getUserType() == 2 && groupType == 20)) {
			return 3;
		} else {
			return 2;
		}
	}

	public void setChildTexts(int imgid, String text, String text2,
			int clickType, View tempsView) {
		// A zero image id leaves the icon and texts untouched, but the click type is still
		// attached.
		if (imgid != 0) {
			aq.id(R.id.group_list_item_img).image(imgid);
			aq.id(R.id.group_list_item_text).text(text);
			aq.id(R.id.group_list_item_text2).text(text2);
		}
		// The listener in use at bind time is attached, so setOnClickListener must be called
		// before the rows are drawn.
		setTypedClicked(tempsView, clickType, clickListener);
	}

	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	protected View initChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View tempsView = getView(R.layout.item_maktine_list, convertView);
		switch (groupPosition) {
		case 0:
			if (Local.getUser().getUserType() == 2) {
				if (groupType == 14) {// 门店红包
					if (childPosition == 0) {
						setChildTexts(R.drawable.icon_marking_redbag, "包个红包",
								"老客带新客，1个带10个", 15, tempsView);
					} else if (childPosition == 1) {
						setChildTexts(R.drawable.icon_markting_list, "红包列表",
								"查看可以发的红包", 16, tempsView);
					} else if (childPosition == 2) {
						setChildTexts(R.drawable.icon_markting_record,
								"红包领取记录", "掌握新客手机号", 17, tempsView);
					}
				} else if (groupType == 20) {// 邀请到店
					if (childPosition == 0) {
						setChildTexts(R.drawable.icon_deal_form, "发布限时优惠",
								"门店从此无淡季", 2, tempsView);
					} else if (childPosition == 1) {
						setChildTexts(R.drawable.icon_deal_list, "限时优惠列表",
								"查看有效的限时优惠", 1, tempsView);
					} else {
						setChildTexts(R.drawable.icon_deal_order_list,
								"限时优惠预约记录", "掌握新客的名字和手机号", 3, tempsView);
					}
				} else {// 微信吸粉
					if (childPosition == 0) {
						setChildTexts(R.drawable.icon_marking_hotpage, "微信热文",
								"朋友圈转发提高知名度", 18, tempsView);
					} else if (childPosition == 1) {
						setChildTexts(R.drawable.icon_marking_news, "美容知识",
								"每天给顾客转一篇", 19, tempsView);
					}
				}
			} else {
				if (groupType == 14) {
					if (childPosition == 0) {
						setChildTexts(R.drawable.icon_markting_list, "红包列表",
								"查看可以发的红包", 16, tempsView);
					} else if (childPosition == 1) {
						setChildTexts(R.drawable.icon_markting_record, "红包领取记录",
								"掌握新客手机号", 17, tempsView);
					}

				} else if (groupType == 15) {
					if (childPosition == 0) {
						setChildTexts(R.drawable.icon_marking_hotpage, "微信热文",
								"朋友圈转发提高知名度", 18, tempsView);
					} else if (childPosition == 1) {
						setChildTexts(R.drawable.icon_marking_news, "美容知识",
								"每天给顾客转一篇", 19, tempsView);
					}
				} else {
					if (childPosition == 0) {
						setChildTexts(R.drawable.icon_deal_list, "限时优惠列表",
								"查看有效的限时优惠", 1, tempsView);
					} else {
						setChildTexts(R.drawable.icon_deal_order_list,
								"限时优惠预约记录", "掌握新客的名字和手机号", 3, tempsView);
					}
				}
			}

			break;
		}
		return tempsView;
	}

}
