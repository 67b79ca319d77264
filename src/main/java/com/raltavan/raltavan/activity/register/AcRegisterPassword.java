/*
 * Final registration step. It adds a password to the mobile number, SMS code and user type
 * gathered in RegisterInfo, registers the account, then logs in with the same credentials. The two
 * server calls are chained: login starts only from the registration callback when that reports 0.
 * A successful login that returns a user stores the user, id, token and login name, opens the main
 * tab and finishes the other activities. The fields hold the submitted values so both anonymous
 * actions read the same ones.
 */
package com.raltavan.raltavan.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.igexin.sdk.PushManager;
import com.raltavan.raltavan.activity.AcMainTab;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.LoginDao;
import com.raltavan.raltavan.dao.RegisterDao;
import com.raltavan.raltavan.entity.RegisterInfo;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Logger;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class AcRegisterPassword extends BaseAc  {

	/**
	 * Set on each finish click so the nested register and login actions use the values that were
	 * checked.
	 */
	private String username;
	private String password;
	private String code;
	private int userType;
	private String invitationCode;
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.register_password);
		setTitle("输入密码");
		
		final RegisterInfo info = (RegisterInfo) getIntent().getSerializableExtra("info");
		
		aq.id(R.id.register_edt_password).getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The finish button is visible only while the field is non-empty;
				// register_tv_commit has no handler here.
				if (arg0.length() != 0) {
					aq.id(R.id.register_tv_commit).gone();
					aq.id(R.id.register_tv_finish).visible();
				}else {
					aq.id(R.id.register_tv_commit).visible();
					aq.id(R.id.register_tv_finish).gone();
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
		
		aq.id(R.id.register_tv_finish).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				username = info.registerMobile;
				password = aq.id(R.id.register_edt_password).getText().toString().trim();
				code = info.registerSmsCode;
				userType = info.regiestUserType;
				invitationCode = "";
				
				if (Strings.isNull(password)) {
					UIUtils.showToast(AcRegisterPassword.this, "请输入您的密码");
				}else if (password.length() < 6) {
					UIUtils.showToast(AcRegisterPassword.this, "密码至少为6位");
				}else {
				
					aq.action(new Action<String>() {

						@Override
						public String action() {
							return RegisterDao.getInstance().regiest(username, password, code, userType, invitationCode);
						}

						@Override
						public void callback(int code, String url, String object, AjaxStatus status) {
							
							// The int parameter code hides the field of the same name; here it is
							// the registration status, and 0 means success.
							if (code == 0) {
								//登录
								UIUtils.showToast(AcRegisterPassword.this, "恭喜你注册成功");
								aq.action(new Action<UserDetail>() {

									@Override
									public UserDetail action() {
										return LoginDao.getInstance().Login(username, password);
									}

									@Override
									public void callback(int code, String url,
											UserDetail userLogin, AjaxStatus status) {
										
										if (code == 0) {
											// Push is started unless the if_open_tuisong
											// preference is false; the default is true.
											if(Local.getSPBoolData("if_open_tuisong", true)){
												PushManager.getInstance().initialize(getApplicationContext());
												Logger.e("alex", "开启推送服务");
											}
											// Nothing is stored or opened when login returns no
											// user.
											if (userLogin != null) {
												Local.setUser(userLogin);
												Local.updateUser(userLogin.getId(), userLogin.getToken());
												Local.updateLoginName(userLogin.getMobile());
												
												final Intent intent = new Intent(AcRegisterPassword.this,
														AcMainTab.class);
												startActivity(intent);
												UIUtils.anim2Left(AcRegisterPassword.this);
												getApp().finishAllActivity();
												
											}
										}
										
									}
								});
								
							}
							
						}
					});
					
				}
				
				
			}
		});
		
	}
	
}
