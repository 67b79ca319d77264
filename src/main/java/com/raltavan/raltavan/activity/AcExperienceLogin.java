/*
 * Screen for requesting a trial account with a mobile number and an SMS code. Typing exactly 11
 * characters swaps the placeholder for the tappable send-code view, which asks RegisterDao for a
 * code. Submit validates both fields, then calls LoginDao's trial login and opens
 * AcExperienceSelector when the result code is 0. Both requests go through aq.action, where
 * action() makes the call and callback() handles the outcome.
 */
package com.raltavan.raltavan.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.user.AcExperienceSelector;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.LoginDao;
import com.raltavan.raltavan.dao.RegisterDao;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class AcExperienceLogin extends BaseAc{

	
	/**
	 * Kept as fields so the Action's action() can read the values taken at submit time.
	 */
	private String userName;
	private String smsCode;
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.experience_login);
		setTitle("获取体验账号");
		aq.id(R.id.experience_et_mobile).getEditText().addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the length is checked here, so any 11 characters enable the send-code view;
				// the number format is checked only at submit.
				if(s.length() == 11){
					aq.id(R.id.experience_tv_smscode).gone();
					aq.id(R.id.experience_tv_smscode_nor).visible();
				}else{
					aq.id(R.id.experience_tv_smscode).visible();
					aq.id(R.id.experience_tv_smscode_nor).gone();
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		aq.id(R.id.experience_tv_smscode_nor).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is sent as typed, with no format check beyond the 11-character gate.
				final String mobile = aq.id(R.id.experience_et_mobile).getText().toString().trim();
				aq.action(new Action<String>(){
					@Override
					public String action() {
						return RegisterDao.getInstance().GetSmsCode(mobile);
					}

					@Override
					public void callback(int code, String url, String object,
							AjaxStatus status) {
						if(code == 0)
							UIUtils.showToast(AcExperienceLogin.this, "请求成功，请注意查收短信！");
					}
				});
			}
		});
		aq.id(R.id.experience_tv_submit_nor).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				userName = aq.id(R.id.experience_et_mobile).getText().toString().trim();
				smsCode = aq.id(R.id.experience_et_smscode).getText().toString().trim();
				// Checks run in order and the first failure shows a toast and stops: empty number,
				// bad number format, empty code.
				if(Strings.isNull(userName)){
					UIUtils.showToast(AcExperienceLogin.this, "请输入手机号");
				}else if(!Strings.isMobileNO(userName)){
					UIUtils.showToast(AcExperienceLogin.this, "请输入正确的手机号");
				}else if(Strings.isNull(smsCode)){
					UIUtils.showToast(AcExperienceLogin.this, "请输入验证码");
				}else{
					
					aq.action(new Action<String>() {

						@Override
						public String action() {

							return LoginDao.getInstance()
									.experienceLoginWithMobile(userName,smsCode);
						}

						@Override
						public void callback(int code, String url,
								String object, AjaxStatus status) {
							if (code == 0) {
								UIUtils.showToast(AcExperienceLogin.this, "获取体验账号成功");
								// This screen is not finished, so back navigation returns here.
								GoPageUtil.goPage(AcExperienceLogin.this,
										AcExperienceSelector.class);
								UIUtils.anim2Left(AcExperienceLogin.this);
								
							}
						}
					});
				}
			}
		});
	}

}
