/*
 * Login screen that signs in with the typed mobile number and password, or automatically when a
 * non-zero user id is stored. Both paths run through aq.action and end in loginCallback. That
 * method saves the user, id, token, login name and release level to Local, may start the push
 * service, and opens AcMainTab for user types 1 and 2. A failure whose error text matches the
 * user-not-found message offers to go to registration.
 */
package com.raltavan.raltavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.igexin.sdk.PushManager;
import com.raltavan.raltavan.activity.register.AcRegisterMobile;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.LoginDao;
import com.raltavan.raltavan.entity.RegisterInfo;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWPrompt;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * 登陆界面
 */
public class AcLogin extends BaseAc {
	
	private String userName;
	private String passWord;
	/**
	 * True while an auto-login request is in flight; cleared only in its callback.
	 */
	private boolean autoLoginPending;
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.login);
		
		setTitle("登录");
		
		setRightText("忘记密码");
		
		aq.id(R.id.login_et_mobile).text(Local.getLoginName());
		aq.id(R.id.btn_action).text("登录").clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startLogin();
			}
		});
		// A zero uid means no stored user, so auto-login is skipped.
		if (Local.getUid() != 0)
			autoLogin();
	}
	
	 
	@Override
	protected void onResume() {
		super.onResume();
		
		// initViews and onResume can both trigger auto-login for the same screen; autoLoginPending
		// keeps it to one request at a time.
		if (Local.getUid() != 0)
			autoLogin();
	}

	@Override
	public void onRightClick() {
		GoPageUtil.goPage(this, AcFindPassword.class);
		UIUtils.anim2Left(AcLogin.this);
	}
	
	@Override
	public void onLeftClick() {
		// Back goes to AcSplash and finishes this screen instead of popping the stack.
		GoPageUtil.goPage(this, AcSplash.class);
		UIUtils.anim2Down(AcLogin.this);
		finish();
	}
	
	/**
	 * 自动登陆
	 */
	private void autoLogin(){
		if (autoLoginPending)
			return;
		autoLoginPending = true;
		aq.action(new Action<UserDetail>() {
			@Override
			public UserDetail action() {
				return LoginDao.getInstance().autoLogin();
			}
			@Override
			public void callback(int code, String url, UserDetail userLogin, AjaxStatus status) {
				autoLoginPending = false;
				loginCallback(code, url, userLogin, status);
			}
		});
	}
	
	private void startLogin() {
		String strUserName = aq.id(R.id.login_et_mobile).getText().toString().trim();
		String strPassword = aq.id(R.id.login_et_password).getText().toString().trim();
		// Inputs are trimmed, and the first failing check shows a toast: empty number, bad format,
		// empty password.
		if(Strings.isNull(strUserName)){
			UIUtils.showToast(AcLogin.this, "请输入手机号");
		}else if(!Strings.isMobileNO(strUserName.trim())){
			UIUtils.showToast(AcLogin.this, "请输入正确的手机号");
		}else if(Strings.isNull(strPassword)){
			UIUtils.showToast(AcLogin.this, "请输入您的密码");
		}else {
			// Saved to fields so the Action's action() reads this click's values.
			userName = strUserName;
			passWord = strPassword;
			aq.action(new Action<UserDetail>() {
				@Override
				public UserDetail action() {
					return LoginDao.getInstance().Login(userName, passWord);
				}
				@Override
				public void callback(int code, String url, UserDetail userLogin, AjaxStatus status) {
					loginCallback(code, url, userLogin, status);
				}
			});
		}
	}
	
	private void loginCallback(int code, String url, UserDetail userLogin, AjaxStatus status){
		aq.id(R.id.btn_action).enabled(true);
		if (code == 0) {
			// A zero code with no user object ends silently.
			if (userLogin == null) {
				return;
			}
			Local.setUser(userLogin);
			String token = userLogin.getToken();
			// If the response carries no token, the previously stored token is kept.
			if (token == null)
				token = Local.getToken();
			
			// Read from the text field, which during auto-login still holds the stored login name
			// unless it was edited.
			String loginName = aq.id(R.id.login_et_mobile).getText().toString().trim();//手机号
			
			Local.updateUser(userLogin.getId(), token);
			Local.updateLoginName(loginName);
			Local.setReleaseLevel(userLogin.getReleaseLevel());
			
			// The push setting defaults to true, so push starts unless it was turned off.
			if(Local.getSPBoolData("if_open_tuisong", true))
				//初始化个推服务
		        PushManager.getInstance().initialize(getApplicationContext());
			// The user is already saved to Local, so other user types get a toast but stay stored.
			if (userLogin.getUserType() == 1 || userLogin.getUserType() == 2) {
				Intent intent = new Intent(AcLogin.this, AcMainTab.class);
				startActivity(intent);
				UIUtils.anim2Left(AcLogin.this);
				finish();
			} else {
				UIUtils.showToast(AcLogin.this, "暂不支持其他类型用户");
			}
		}else{
			String loginFail = status.getError();
			// Only an exact match on this error text opens the register prompt, which starts
			// AcRegisterMobile with user type 1.
			if("用户不存在".equals(loginFail)){
				new PWPrompt(this, "没有账号?", "点击确定后立即注册")
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Bundle bundle = new Bundle();
						RegisterInfo info = new RegisterInfo();
						info.regiestUserType = 1;
						bundle.putSerializable("info", info);
						GoPageUtil.goPage(AcLogin.this, AcRegisterMobile.class, bundle);
						UIUtils.anim2Left(AcLogin.this);
					}
				}).show();
			}
		}
		aq.id(R.id.btn_action).enabled(true);

	}
}
