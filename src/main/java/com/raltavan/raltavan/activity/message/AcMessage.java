/*
 * Shows a list of message categories with their new-message counts, and opens the list for one
 * category when its row is tapped. initViews loads the count object through aq.action: action
 * calls the DAO, and callback builds a MessageAdapter from the result, with this activity as its
 * click listener. onClick reads the tapped row's type with ApplicationGroupAdapter.getType. It
 * passes one of the four TYPE_ constants to gotoMessageList, which starts AcMessageList with that
 * type as the "type" extra.
 */
package com.raltavan.raltavan.activity.message;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.adapter.ApplicationGroupAdapter;
import com.raltavan.raltavan.adapter.MessageAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.MessageDao;
import com.raltavan.raltavan.model.Message;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

/**
 * 消息列表
 */
public class AcMessage extends BaseAc implements View.OnClickListener {
	/**
	 * The codes run 1 to 4 and travel as the "type" extra, and AcMessageList indexes its count
	 * array with type - 1. They must stay contiguous and in this order: system, feed at, feed
	 * comment at, notification.
	 */
	public static final int TYPE_SYSTEM = 1;
	public static final int TYPE_FEED_AT = 2;
	public static final int TYPE_FEED_COMMENT_AT = 3;
	public static final int TYPE_NOTIFICATION = 4;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_group_list);
		setTitle("信息中心");
		aq.action(new Action<Message>() {
			@Override
			public Message action() {
				return MessageDao.getInstance().getNewMessageCount();
			}

			@Override
			public void callback(int what, String url, Message result,
					AjaxStatus status) {
				// The adapter is attached only when what is 0; any other result leaves the group
				// list empty.
				if (what == 0) {
					MessageAdapter adapter = new MessageAdapter(AcMessage.this);
					adapter.setMessagecount(result);
					adapter.setOnClickListener(AcMessage.this);
					aq.id(R.id.group_list).adapter(adapter);
				}
			}
		});
	}

	private void gotoMessageList(int type) {
		Bundle extras = new Bundle();
		extras.putInt("type", type);
		GoPageUtil.goPage(AcMessage.this, AcMessageList.class, extras);
		// The slide animation follows the page start so it applies to the transition just begun.
		UIUtils.anim2Left(AcMessage.this);
	}

	@Override
	public void onClick(View v) {
		int type = ApplicationGroupAdapter.getType(v);
		switch (type) {
		case AcMessage.TYPE_SYSTEM:
			gotoMessageList(AcMessage.TYPE_SYSTEM);
			break;
		case AcMessage.TYPE_FEED_AT:
			gotoMessageList(AcMessage.TYPE_FEED_AT);
			break;
		case AcMessage.TYPE_FEED_COMMENT_AT:
			gotoMessageList(AcMessage.TYPE_FEED_COMMENT_AT);
			break;
		case AcMessage.TYPE_NOTIFICATION:
			gotoMessageList(AcMessage.TYPE_NOTIFICATION);
			break;
		// Row types other than the four constants do nothing.
		default:
			break;
		}
	}
}
