/*
 * Shows one family member passed in under the "item" extra, lets the operator toggle a single
 * checked flag, and then either saves that flag or unbinds the member. The toggle lives in the
 * checked field and is mirrored on the image's background through setBackground. The title-bar
 * save copies it onto the user and sends it through UserDao.updateEmployeeChecked. Unbinding waits
 * for a PWPrompt confirmation, and both paths reach done() only when the action callback reports
 * code 0, so the caller sees RESULT_OK and can reload.
 */
package com.raltavan.raltavan.activity.user;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.UserDao;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWPrompt;
import com.ty.raltavan.R;

public class AcEmployeeCheck extends BaseAc {

	private User user;
	/**
	 * Starts false on every open, so the toggle begins unselected whatever the passed user holds;
	 * only the image click flips it.
	 */
	private boolean checked;

	
	/**
	 * 设置背景图片
	 * 
	 * @param v
	 * @param isSelect
	 */
	private void setBackground(View v, boolean isSelect) {

		if (isSelect) {
			v.setBackgroundResource(R.drawable.btn_handle_true);
		} else {
			v.setBackgroundResource(R.drawable.btn_handle_false);
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_employee_check);
		setTitle("验证家人");
		setRightText("保存");
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			user = (User) bundle.getSerializable("item");
			aq.id(R.id.employee_img_check).background(R.drawable.btn_handle_false);

		}

		aq.id(R.id.employee_img_check).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (checked) {
					setBackground(aq.id(R.id.employee_img_check).getView(), false);
					checked = false;
				} else {
					setBackground(aq.id(R.id.employee_img_check).getView(), true);
					checked = true;
				}
			}
		});

		aq.id(R.id.btn_action).text("解绑").clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The unbind runs only after the prompt's own button is pressed, with the member's
				// name shown in the question.
				new PWPrompt(AcEmployeeCheck.this, "解绑", "确认与" + user.getName() + "解绑?").setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						aq.action(new Action<String>() {

							@Override
							public String action() {

								UserDao.getInstance().unbind(user.getId());
								// The unbind result is not returned, so the callback judges
								// success from the code alone.
								return null;

							}

							@Override
							public void callback(int code, String url, String object, AjaxStatus status) {
								if (code == 0) {
									UIUtils.showToast(AcEmployeeCheck.this, "解绑成功");
									done();
								}
							}
						});

					}
				}


				).show();
			}
		});

	}

	@Override
	public void onRightClick() {
		// 保存信息
		user.setChecked(checked);
		// The flag is copied onto user before the action so the update carries the current toggle;
		// the screen closes only when the callback code is 0, otherwise it stays open.
		aq.action(new Action<String>() {

			@Override
			public String action() {

				return UserDao.getInstance().updateEmployeeChecked(user);
			}

			@Override
			public void callback(int code, String url, String object, AjaxStatus status) {
				if (code == 0) {
					done();
				}

			}
		});
	}

	/**
	 * Shared exit for save and unbind; RESULT_OK makes the opening list reload.
	 */
	public void done() {
		setResult(RESULT_OK);
		finish();
	}

}
