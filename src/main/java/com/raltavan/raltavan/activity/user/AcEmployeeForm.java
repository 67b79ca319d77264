/*
 * Adds a family member to a shop. A two-section group list collects name and mobile in section 0
 * and three role switches in section 1, and a footer Save button validates and inserts. Text
 * watchers write straight into the user object and the switches flip the roleManager, roleCashier
 * and roleBeautician fields, so nothing is read back from the views at save time. The shop id
 * comes from the "shopId" extra and is attached only on save. The title-bar button instead opens
 * the contacts import screen, and a successful import is passed back as this screen's own result.
 */
package com.raltavan.raltavan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.customer.AcContacts;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BasePersistGroupListAdapter;
import com.raltavan.raltavan.component.GroupListView;
import com.raltavan.raltavan.dao.UserDao;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class AcEmployeeForm extends BaseAc {

	//常量RESULT 
	private static final int RESULT_CONTRAT = 1001;
	private MyAdapter adapter;
	private GroupListView listView;
	/**
	 * Created empty in initViews and filled field by field by the text watchers; the same object
	 * is inserted on save.
	 */
	private User user;
	private boolean roleCashier;
	private boolean roleManager;
	/**
	 * Becomes 0 when the extra is missing, since getIntExtra falls back to its default of 0.
	 */
	private int shopId;
	/**
	 * The only role on by default, so a form saved without touching the switches passes the
	 * at-least-one-role check as a beautician.
	 */
	private boolean roleBeautician = true;
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
	
		setContentView(R.layout.ac_group_list);
		setTitle("添加家人");
		setRightText("通讯录导入");
		shopId = getIntent().getIntExtra("shopId", 0);
		adapter = new MyAdapter(this);
		user = new User();
		listView = (GroupListView) aq.id(R.id.group_list).getListView();
		View footerButton = UIUtils.getFooterButton(this, "保存", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
				aq.id(R.id.divide0).getView().requestFocus();
				// Checks run in order and stop at the first failure: name (trimmed, so a name of
				// only spaces fails), mobile present, mobile format via Strings.isMobileNO, then
				// at least one role; the mobile is not trimmed before the format check.
				if (user.getName() == null || user.getName().trim().isEmpty()) {
					UIUtils.alert(AcEmployeeForm.this, "请添加家人姓名");
				} else if (user.getMobile() == null || user.getMobile().isEmpty()) {
					UIUtils.alert(AcEmployeeForm.this, "请输入手机号");
				} else if (!Strings.isMobileNO(user.getMobile())) {
					UIUtils.alert(AcEmployeeForm.this, "请输入正确的手机号");
				} else if (!roleBeautician && !roleCashier && !roleManager) {
					UIUtils.alert(AcEmployeeForm.this, "请至少设置一项权限");
				} else {
					// Role flags and shop id are copied onto user only after every check passes,
					// right before the insert.
					user.setRoleBeautician(roleBeautician);
					user.setRoleCashier(roleCashier);
					user.setRoleManager(roleManager);
					user.setShopId(shopId);
					aq.action(new Action<String>() {

						@Override
						public String action() {

						
							return UserDao.getInstance().insert(user);
						}

						@Override
						public void callback(int code, String url, String object, AjaxStatus status) {

							if (code == 0) {
								UIUtils.showToast(AcEmployeeForm.this, "添加成功");
								// Success is code 0; the list that opened this form reloads when
								// it sees RESULT_OK.
								setResult(RESULT_OK);
								onBackPressed();
								finish();
							}
						}
					});
				}
			}
		});

		listView.addFooterView(footerButton);

		aq.id(R.id.group_list).adapter(adapter);

	}

	public class MyAdapter extends BasePersistGroupListAdapter<String> {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {
			// Section 0 holds the name and mobile rows and section 1 the manager, cashier and
			// beautician switches, giving 2 and 3 children.
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupPosition == 0 ? 2 : 3;
		}

		@Override
		public View getChildView(int section, final int row, boolean isLastChild, View view, ViewGroup parent) {

			// A fresh row is inflated on every call instead of reusing the passed view, so each
			// watcher added below lands on a new EditText rather than piling up on a recycled one.
			switch (section) {
			case 0:
				view = getView(R.layout.item_common_edit, null);
				break;
			case 1:
				view = getView(R.layout.n_item_enabled_cell, null);
				break;
			}

			// Points the shared aq at this row so the id lookups that follow find this row's
			// widgets.
			aq.recycle(view);
			switch (section) {
			case 0:
				if (row == 0) {
					aq.id(R.id.item_name).text(UIUtils.showRedStar("姓名"));
					if (user.getName() != null) {
						// Refills the field from user whenever the row is rebuilt, for example
						// after a role toggle calls notifyDataSetChanged.
						aq.id(R.id.item_content).text(Strings.text(user.getName()));
					}
					aq.id(R.id.item_content).getEditText().setHint("请输入家人姓名");
					aq.id(R.id.item_content).getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
					aq.id(R.id.item_content).getEditText().addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

							// Clearing the field stores null rather than an empty string, so the
							// Save check treats it as missing.
							if (s == null || s.toString().isEmpty()) {

								user.setName(null);
								return;
							}
							user.setName(s.toString());

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

						}

					});
				} else if (row == 1) {
					aq.id(R.id.item_name).text(UIUtils.showRedStar("手机"));
					if (user.getMobile() != null) {
						aq.id(R.id.item_content).text(Strings.text(user.getMobile()));
					}
					aq.id(R.id.item_content).getEditText().setHint("请输入家人手机");
					// Number-only keyboard; the mobile format is still checked on save.
					aq.id(R.id.item_content).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
					aq.id(R.id.item_content).getEditText().addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

							if (s == null || s.toString().isEmpty()) {
								user.setMobile(null);
								return;
							}
							user.setMobile(s.toString());

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

						}

					});
				}
				break;
			case 1:
				if (row == 0) {

					aq.id(R.id.enabled_tv_text).text("店长");
					// The background is painted from the flag on each rebuild, so the flag, not
					// the last click, decides what is shown.
					if (roleManager) {
						aq.id(R.id.img_product_enable).background(R.drawable.btn_handle_true);
					}else{
						aq.id(R.id.img_product_enable).background(R.drawable.btn_handle_false);
					}


					aq.id(R.id.img_product_enable).clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (roleManager) {
                                roleManager=false;
								aq.id(R.id.img_product_enable).background(R.drawable.btn_handle_false);
							} else {
								roleManager=true;
								aq.id(R.id.img_product_enable).background(R.drawable.btn_handle_true);
							}
							 // Rebuilds all rows so every switch is repainted from its flag.
							 notifyDataSetChanged();
						
						}
					});
				} else if (row == 1) {
					aq.id(R.id.enabled_tv_text).text("前台");

					if (roleCashier) {
						aq.id(R.id.img_product_enable).background(R.drawable.btn_handle_true);
					}else{
						aq.id(R.id.img_product_enable).background(R.drawable.btn_handle_false);
					}
					
					aq.id(R.id.img_product_enable).clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (roleCashier) {
                                roleCashier=false;
								aq.id(R.id.img_product_enable).background(R.drawable.btn_handle_false);
							} else {
								roleCashier=true;
								aq.id(R.id.img_product_enable).background(R.drawable.btn_handle_true);
							}
							 notifyDataSetChanged();
						
						}
					});
				} else if (row == 2) {
					aq.id(R.id.enabled_tv_text).text("美容师");
					if (roleBeautician) {
						aq.id(R.id.img_product_enable).background(R.drawable.btn_handle_true);
					}else{
						aq.id(R.id.img_product_enable).background(R.drawable.btn_handle_false);
					}
					
					
					aq.id(R.id.img_product_enable).clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (roleBeautician) {
                                roleBeautician=false;
								aq.id(R.id.img_product_enable).background(R.drawable.btn_handle_false);
							} else {
								roleBeautician=true;  
								aq.id(R.id.img_product_enable).background(R.drawable.btn_handle_true);
							}
							 notifyDataSetChanged();
						
						}
					});

				}
				break;

			}

			return view;
		}

	}

	@Override
	public void onRightClick() {

		super.onRightClick();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putInt("shopId", shopId);
		// Opened for a result under RESULT_CONTRAT so onActivityResult can pick out the import
		// when it returns.
		GoPageUtil.goPage(this, AcContacts.class, bundle, RESULT_CONTRAT);
		UIUtils.anim2Left(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the contacts request is handled: its data becomes this screen's
		// result and the screen closes without going through Save.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case RESULT_CONTRAT:
				setResult(RESULT_OK,data);
				onBackPressed();
				break;
			}
			break;
		}

	}
}
