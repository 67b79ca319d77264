/*
 * Collects free-text feedback and submits it from the title bar's right button. onRightClick
 * checks the text and fills the feedback field, then doAction inserts it through FeedbackDao in
 * the background, showing a toast and going back on success.
 */
package com.raltavan.raltavan.activity.usercenter;

import android.os.Bundle;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.FeedbackDao;
import com.raltavan.raltavan.model.Feedback;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class AcAdvice extends BaseAc {
	
	private static final int ACTION_INSERT = 0;
	private FeedbackDao feedbackDao = FeedbackDao.getInstance();
	/**
	 * Set in onRightClick before doAction and read by the background insert.
	 */
	private Feedback feedback;

	private void doAction(int action) {
		aq.action(new Action<String>() {
			@Override
			public String action() {
				return feedbackDao.insert(feedback);
			}

			@Override
			public void callback(int url, String json, String object, AjaxStatus status) {
				// Success is recognised by url matching ACTION_INSERT, which is 0.
				if (url == ACTION_INSERT) {
					UIUtils.showToast(AcAdvice.this, "反馈意见成功");		
					onBackPressed();
				}
			}
		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.advice);
		setTitle("意见反馈");
		setRightText("保存");
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		String content = aq.id(R.id.feedback_form_content).getText().toString();
		// Blank input only shows a prompt and sends nothing.
		if (Strings.isNull(content)) {
			UIUtils.showToast(this, "请输入您的意见");
		} else {
			feedback = new Feedback();
			feedback.setUserId(Local.getUid());
			feedback.setContent(content);

			doAction(ACTION_INSERT);
		}
	}
}
