/*
 * Edits which roles a shop employee holds and can unbind the employee from the shop. initViews
 * takes the User from the item extra, copies its three role flags into fields and highlights the
 * matching buttons; each button then toggles its flag and background. Saving writes the flags back
 * into the user and sends it through UserDao in the background, while the unbind button asks for
 * confirmation before calling UserDao.unbind. Both paths call done on result code 0, returning
 * RESULT_OK to the caller.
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

/**
 * 修改门店员工角色
 */
public class AcEmployeeUpdateRole extends BaseAc {
	
	// member value
	private User user;
	/**
	 * Working copies of the user's roles; they change only on button taps and are written into the
	 * user on save.
	 */
	private boolean roleBeautician;
	private boolean roleCashier;
	private boolean roleManager;
	
	/**
	 * 设置背景
	 * @param view
	 * @param isSelect
	 */
	private void setBackground(View view, boolean isSelect) {
		if (isSelect) {
			view.setBackgroundResource(R.drawable.btn_handle_true);
		} else {
			view.setBackgroundResource(R.drawable.btn_handle_false);
		}
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_set_employee_role);
		setTitle("设置权限");
		setRightText("保存");
		
		aq.id(R.id.btn_action).text("解绑");
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			user = (User)extras.getSerializable("item");
			// Only held roles get their background set here; buttons for other roles keep the
			// background the layout gives them.
			if (user.isRoleBeautician()) {
				roleBeautician = true;
				aq.id(R.id.role_img_beautician).background(R.drawable.btn_handle_true);
			}
			if (user.isRoleCashier()) {
				roleCashier = true;
				aq.id(R.id.role_img_cashier).background(R.drawable.btn_handle_true);
			}
			if (user.isRoleManager()) {
				roleManager = true;
				aq.id(R.id.role_img_manager).background(R.drawable.btn_handle_true);
			}
		}
		
		aq.id(R.id.role_img_beautician).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Each tap flips the flag and swaps the background to match, so flag and highlight
				// stay in step.
				if (roleBeautician) {
					setBackground(aq.id(R.id.role_img_beautician).getView(), false);
					roleBeautician = false;
				} else {
					setBackground(aq.id(R.id.role_img_beautician).getView(), true);
					roleBeautician = true;
				}
			}
			
		});
		aq.id(R.id.role_img_cashier).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (roleCashier) {
					setBackground(aq.id(R.id.role_img_cashier).getView(), false);
					roleCashier = false;
				} else {
					setBackground(aq.id(R.id.role_img_cashier).getView(), true);
					roleCashier = true;
				}
			}
			
		});
		aq.id(R.id.role_img_manager).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (roleManager) {
					setBackground(aq.id(R.id.role_img_manager).getView(), false);
					roleManager = false;
				} else {
					setBackground(aq.id(R.id.role_img_manager).getView(), true);
					roleManager = true;
				}
			}
			
		});
		
		//解绑点击事件
		aq.id(R.id.btn_action).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The unbind request runs only after the prompt's button is pressed.
				new PWPrompt(AcEmployeeUpdateRole.this, "解绑", "确认与" + user.getName() + "解绑?").setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						aq.action(new Action<String>() {

							@Override
							public String action() {
								// The action returns null, so success is judged only by the result
								// code in the callback.
								UserDao.getInstance().unbind(user.getId());
								return null;
							}

							@Override
							public void callback(int code, String msg, String object,AjaxStatus status) {
								// On code 0 a toast confirms the unbind and the screen closes with
								// RESULT_OK.
								if (code == 0) {
									UIUtils.showToast(AcEmployeeUpdateRole.this,"解绑成功");
									done();
								}
							}
							
						});
					}
				}).show();
			}
			
		});
	}

	@Override
	public void onRightClick() {
		// At least one role must stay selected; with all three off nothing is sent and a toast
		// says so.
		if (!roleManager && !roleCashier && !roleBeautician) {
			UIUtils.showToast(AcEmployeeUpdateRole.this, "至少需要设置一个角色");
		} else {
			// The flags go into the same User object that is then sent, so the request carries the
			// edited roles.
			user.setRoleManager(roleManager);
			user.setRoleCashier(roleCashier);
			user.setRoleBeautician(roleBeautician);
			aq.action(new Action<String>() {

				@Override
				public String action() {
					return UserDao.getInstance().updateEmployeeRole(user);
				}

				@Override
				public void callback(int code, String msg, String object, AjaxStatus status) {
					if (code == 0) {
						done();
					}
				}
				
			});
		}
	}
	
	public void done() {
		// RESULT_OK is set without a data intent.
		setResult(RESULT_OK);
		finish();
	}

}
