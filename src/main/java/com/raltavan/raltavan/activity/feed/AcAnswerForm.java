/*
 * Reply form for a feed item, where the user writes text with emoticons and @mentions. Typing a
 * lone "@" or tapping the @ button opens AcChooseAt. When a pick comes back, onActivityResult
 * merges the new names into atedUsers and writes "@name " tokens into the text. The save button
 * sends the text and the accumulated mentions through FeedDao in a background action. On success,
 * it returns the item position to the caller and also posts it on EventBus.
 */
package com.raltavan.raltavan.activity.feed;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.emoji.EmoticonKeyboard;
import com.raltavan.emoji.util.EmoticonHelper;
import com.raltavan.emoji.view.EmoticonEditText;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.FeedDao;
import com.raltavan.raltavan.model.Comment;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.EventCommon;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AcAnswerForm extends BaseAc implements EmoticonEditText.OnTextChangedListener,
		EmoticonKeyboard.OnKeyBoardStateChangedListener {
	public static final int REQUEST_AT_CODE = 100;

	private int feedId;
	private int position;// 处理评论条数修改

	private EmoticonKeyboard emoticonKeyboard;
	private EmoticonEditText mCommentContent;

	/**
	 * Maps each mentioned name to the Integer the chooser returned with it. It grows across
	 * several picks and is sent whole with the reply.
	 */
	private HashMap<String, Integer> atedUsers = new HashMap<String, Integer>(0);

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.feed_answer);
		setTitle("回复");
		setRightText("保存");
		// Defaults to 0 when the caller passes no "feedId" extra.
		feedId = getIntent().getIntExtra("feedId", 0);
		position = getIntent().getIntExtra("postion", 0);
		mCommentContent = (EmoticonEditText) aq.id(R.id.feed_answer_tv_content)
				.getEditText();
		mCommentContent.setOnTextChangedListener(this);
		emoticonKeyboard = (EmoticonKeyboard) aq.id(R.id.feed_comment_root)
				.getView();
		emoticonKeyboard.setBuilder(EmoticonHelper.getBuilder(this));
		emoticonKeyboard.addFixedDelToolView();
		// Binding the keyboard to the edit text makes emoticon and delete keys act on
		// mCommentContent.
		emoticonKeyboard.setEditText(mCommentContent);
		emoticonKeyboard.setOnKeyBoardStateChangedListener(this);

		aq.id(R.id.feed_comment_tv_at_bottom).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoPageUtil.goPage(AcAnswerForm.this, AcChooseAt.class, null,
						AcAnswerForm.REQUEST_AT_CODE);
				UIUtils.anim2Left(AcAnswerForm.this);
			}
		});

		aq.id(R.id.feed_comment_tv_emoji_bottom).clicked(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						emoticonKeyboard.toggleEmoticonsKeyboard();
					}
				});

	}

	@Override
	public void onTextChanged(CharSequence input) {
		String inputStr = input == null ? "" : input.toString();
		// The chooser opens only when the entire input is exactly "@". An "@" typed after other
		// text does not open it.
		if ("@".equals(inputStr)) {
			GoPageUtil.goPage(AcAnswerForm.this, AcChooseAt.class, null,
					AcAnswerForm.REQUEST_AT_CODE);
			UIUtils.anim2Left(AcAnswerForm.this);
		}
	}

	@Override
	public void onKeyBoardStateChanged(int state, int height) {
		// State 103 gives the toggle button the emoji drawable and 102 the keyboard drawable.
		// Other states leave the button as it is.
		if (state == 103) {
			aq.id(R.id.feed_comment_tv_emoji_bottom).background(
					R.drawable.bg_feed_emoji_btn);
		} else if (state == 102) {
			aq.id(R.id.feed_comment_tv_emoji_bottom).background(
					R.drawable.ic_action_keyboard);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_AT_CODE && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				@SuppressWarnings("unchecked")
				HashMap<String, Integer> choosedAtUsers = (HashMap<String, Integer>) bundle
						.getSerializable("choosedAts");
				if (choosedAtUsers != null && !choosedAtUsers.isEmpty()) {
					// Drops names already mentioned, so each name is inserted once. For example,
					// if atedUsers holds "Li" and the pick is {"Li","Wang"}, only "@Wang " is
					// added.
					Iterator<String> keyIter = choosedAtUsers.keySet()
							.iterator();
					while (keyIter.hasNext()) {
						String key = keyIter.next();
						if (this.atedUsers.containsKey(key)) {
							keyIter.remove();
						}
					}
					this.atedUsers.putAll(choosedAtUsers);
					// After pruning, the pick may be empty, in which case the text is left
					// untouched.
					if (!choosedAtUsers.isEmpty()) {
						StringBuffer atStringBuffer = new StringBuffer();
						Set<Map.Entry<String, Integer>> set = choosedAtUsers
								.entrySet();
						Iterator<Map.Entry<String, Integer>> iter = set.iterator();
						while (iter.hasNext()) {
							atStringBuffer.append("@")
									.append(iter.next().getKey()).append(" ");
						}
						Editable appendEditable = mCommentContent
								.getText();
						String appendString = appendEditable.toString();
						int lastAdIndex = appendString.lastIndexOf("@");
						// When the text ends with the "@" that opened the chooser, that "@" is
						// replaced by the tokens. So "hi @" becomes "hi @Wang " rather than "hi
						// @@Wang ". Otherwise the tokens are appended.
						if (lastAdIndex != -1
								&& lastAdIndex == appendString.length() - 1) {
							appendEditable
									.replace(appendString.lastIndexOf("@"),
											appendString.length(),
											atStringBuffer.toString());
						} else {
							appendEditable.append(atStringBuffer.toString());
						}
					}
				}
			}
		}
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		String contentStr = aq.id(R.id.feed_answer_tv_content).getText().toString();
		// When Strings.isNull reports the content as empty, only a prompt toast is shown and
		// nothing is sent.
		if (Strings.isNull(contentStr)) {
			UIUtils.showToast(this, "请输入回复内容");
		} else {
			Comment.Content content = new Comment.Content();
			content.setText(contentStr);
			content.setAts(atedUsers);
			doAction(content);
		}
	}

	private void doAction(final Comment.Content content) {
		aq.action(new Action<String>() {
			@Override
			public String action() {
				// Runs inside aq.action, and the reply travels as the JSON form of the content
				// object.
				return FeedDao.getInstance().insertFeedComment(feedId, content.toJson());
			}

			@Override
			public void callback(int code, String url, String object,
								 AjaxStatus status) {
				// Only code 0 counts as success. Any other code leaves the form open with the text
				// intact.
				if (code == 0) {
					UIUtils.showToast(AcAnswerForm.this, "回复成功");
					Intent intent = new Intent();
					Bundle bundle=new Bundle();
					// The position goes into both the result Intent and the EventBus post. That
					// way the starting screen and any subscriber both learn which item got the
					// reply.
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					setResult(RESULT_OK,intent);
					EventBus.getDefault().post(new EventCommon(1, position));
					AcAnswerForm.this.onBackPressed();
					finish();
				}
			}
		});
	}
}
