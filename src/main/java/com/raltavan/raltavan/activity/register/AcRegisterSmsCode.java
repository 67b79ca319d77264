/*
 * Second registration step: on opening, it asks the server for an SMS code for the mobile number
 * in the "info" RegisterInfo extra, and lets the user type that code. A text watcher switches
 * between two next buttons so that the one with a click handler shows only while the field has
 * text. That handler writes the typed code into the same RegisterInfo and passes it on to the
 * password step. A separate icon opens a dialog, sized to the screen, about codes that do not
 * arrive.
 */
package com.raltavan.raltavan.activity.register;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.RegisterDao;
import com.raltavan.raltavan.entity.RegisterInfo;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

public class AcRegisterSmsCode extends BaseAc {

	/**
	 * Mobile number the SMS code was requested for, taken from the incoming RegisterInfo.
	 */
	private String userName;
	private AlertDialog mShopListDialog;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.register_smscode);
		setTitle("输入验证码");
		final RegisterInfo info = (RegisterInfo) getIntent().getSerializableExtra("info");
		aq.id(R.id.register_et_smscode).text("").getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only register_tv_next_nor has a click listener, so any non-empty code enables
				// moving on, and clearing the field hides that button again.
				if (s.length() != 0) {
					aq.id(R.id.register_tv_next).gone();
					aq.id(R.id.register_tv_next_nor).visible();
				} else {
					aq.id(R.id.register_tv_next_nor).gone();
					aq.id(R.id.register_tv_next).visible();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 取手机号
		if (!TextUtils.isEmpty(info.registerMobile)) {
			userName = info.registerMobile;
			aq.action(new Action<String>() {
				@Override
				public String action() {
					// Runs through aq.action; the callback gets a result code, and only rs 0 shows
					// the success toast.
					return RegisterDao.getInstance().GetSmsCode(userName);
				}

				@Override
				public void callback(int rs, String url, String object, AjaxStatus status) {
					if (rs == 0) {
						UIUtils.showToast(AcRegisterSmsCode.this, "请求成功，请注意查收短信！");
					}
				}
			});
		} else {
			UIUtils.showLoading(getApplicationContext(), "发送验证码请求失败！");
		}

		// 下一步
		aq.id(R.id.register_tv_next_nor).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The code is read at click time and stored in the RegisterInfo that came with the
				// intent, so the next screen receives the mobile number and code together.
				info.registerSmsCode = aq.id(R.id.register_et_smscode).getText().toString();
				bundle.putSerializable("info", info);
				GoPageUtil.goPage(AcRegisterSmsCode.this, AcRegisterPassword.class, bundle);
				UIUtils.anim2Left(AcRegisterSmsCode.this);
			}
		});
		// 没有收到验证码
		aq.id(R.id.register_iv_smscode_no).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 对话框
				if (mShopListDialog != null) {
					mShopListDialog.dismiss();
					mShopListDialog = null;
				}
				if (mShopListDialog == null) {
					mShopListDialog = new AlertDialog.Builder(AcRegisterSmsCode.this).create();
					if (!mShopListDialog.isShowing()) {
						mShopListDialog.show();
					}

					Window window = mShopListDialog.getWindow();
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

					int width = wm.getDefaultDisplay().getWidth();
					int height = wm.getDefaultDisplay().getHeight();
					// 设置宽高
					window.setLayout(width * 9 / 10, height * 7 / 18);
					window.setContentView(R.layout.no_sms_message_layout);
					window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				}
			}
		});
	}

}
