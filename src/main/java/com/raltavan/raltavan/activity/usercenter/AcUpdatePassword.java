/*
 * Lets the user change the password. On the Save action the three fields are trimmed and checked,
 * then the old and new passwords are sent to the server in the background, and on success the
 * screen shows a toast and closes.
 */
package com.raltavan.raltavan.activity.usercenter;

import android.os.Bundle;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.RegisterDao;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * 修改密码；原密码由服务器核对，不符时 422 的提示由 AQ 弹出
 */
public class AcUpdatePassword extends BaseAc {

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_ac_update_password);
		setTitle("修改密码");
		setRightText("保存");
	}

	@Override
	public void onRightClick() {
		final String oldPass = aq.id(R.id.update_pass_old).getText().toString().trim();
		final String newPass = aq.id(R.id.update_pass_new).getText().toString().trim();
		String confirm = aq.id(R.id.update_pass_confirm).getText().toString().trim();
		// The checks run in order and stop at the first failure, so only one toast shows. For
		// example, a new password of "abc12" with a confirmation of "x" reports the length rule,
		// not the mismatch.
		if (Strings.isNull(oldPass)) {
			UIUtils.showToast(this, "请输入原密码");
		} else if (Strings.isNull(newPass)) {
			UIUtils.showToast(this, "请输入新密码");
		} else if (newPass.length() < 6) {
			UIUtils.showToast(this, "密码至少为6位");
		} else if (!newPass.equals(confirm)) {
			UIUtils.showToast(this, "两次输入的新密码不一致");
		} else {
			aq.action(new Action<String>() {
				@Override
				public String action() {
					return RegisterDao.getInstance().UpdatePass(oldPass, newPass);
				}

				@Override
				public void callback(int code, String url, String object, AjaxStatus status) {
					// A non-zero code keeps the screen open with the typed fields intact.
					if (code == 0) {
						UIUtils.showToast(AcUpdatePassword.this, "密码修改成功");
						onBackPressed();
					}
				}
			});
		}
	}
}
