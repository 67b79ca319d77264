/*
 * Shows the count for the one message category named by the "type" extra. It loads the same count
 * object as AcMessage, picks one of its four counts in the callback, and shows it as a single text
 * row in the pull-enabled list.
 */
package com.raltavan.raltavan.activity.message;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.MessageDao;
import com.raltavan.raltavan.model.Message;
import com.ty.raltavan.R;

/**
 * 消息列表
 */
public class AcMessageList extends BaseAc {

	private XListView xListView;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.common_xlistview);
		setTitle("账号信息");
		// With no extra, the page falls back to the system category.
		final int type = getIntent().getIntExtra("type", AcMessage.TYPE_SYSTEM);
		xListView = (XListView) aq.id(R.id.common_xlistview).getView();
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		aq.action(new Action<Message>() {
			@Override
			public Message action() {
				return MessageDao.getInstance().getNewMessageCount();
			}

			@Override
			public void callback(int what, String url, Message m, AjaxStatus status) {
				// A failed load or a null result leaves the list without an adapter.
				if (what == 0 && m != null) {
					// The array follows the TYPE_ order, so type 1 reads index 0 (system) and type
					// 4 reads index 3 (notification). type must be 1 to 4 for the index to be in
					// range.
					Integer[] counts = { m.getSystemCount(), m.getFeedAtCount(), m.getFeedCommentAtCount(), m.getNotificationCount() };
					xListView.setAdapter(new ArrayAdapter<String>(AcMessageList.this, android.R.layout.simple_list_item_1, new String[] { "共有" + counts[type - 1] }));
				}
			}
		});
	}

}
