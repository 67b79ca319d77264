/*
 * Shows a fixed menu of four rows in one group: system, share, comment and reminder messages. Each
 * row's subtitle is the matching count from the Message set through setMessagecount, and each row
 * passes click type 1 to 4 to the shared listener through setTypedClicked.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.model.Message;
import com.ty.raltavan.R;

/**
 * 消息列表适配器
 * 
 * 
 */
public class MessageAdapter extends BaseGroupListAdapter<Object> {
	private View.OnClickListener clickListener;
	/**
	 * Must be set before the list draws its children, because every child row reads its count from
	 * it.
	 */
	Message messagecount;

	public void setMessagecount(Message messagecount) {
		this.messagecount = messagecount;
	}

	public MessageAdapter(Context context) {
		super(context);
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 4;
	}

	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	private void setChildTexts(int imgid, String text, String text2,
			int clickType, View tempsView) {
		if (imgid != 0) {
			aq.id(R.id.group_list_item_img).image(imgid);
			aq.id(R.id.group_list_item_text).text(text);
			aq.id(R.id.group_list_item_text2).text(text2);
		}
		setTypedClicked(tempsView, clickType, clickListener);
	}

	@Override
	protected View initChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View tempsView = getView(R.layout.item_maktine_list, convertView);
		// Example: childPosition 2 shows the comment count after the "共有" prefix and reports click
		// type 3. Any position from 3 upward becomes the reminder row.
		if (childPosition == 0) {
			setChildTexts(R.drawable.icon_marking_redbag, "系统信息", "共有"
					+ messagecount.getSystemCount(), 1, tempsView);
		} else if (childPosition == 1) {
			setChildTexts(R.drawable.icon_markting_list, "分享信息", "共有"
					+ messagecount.getFeedAtCount(), 2, tempsView);
		} else if (childPosition == 2) {
			setChildTexts(R.drawable.icon_markting_record, "评论信息", "共有"
					+ messagecount.getFeedCommentAtCount(), 3, tempsView);
		} else {
			setChildTexts(R.drawable.icon_markting_record, "提醒信息", "共有"
					+ messagecount.getNotificationCount(), 4, tempsView);
		}

		return tempsView;
	}

}
