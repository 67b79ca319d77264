/*
 * Shows one list of choices, picked by the "groupType" extra (gender, payment method, basic data,
 * role switch, blood type or type), and highlights the current value given in the "callback"
 * extra. Taps are sent back to onClick by the adapter's tag id. Value choices store the picked
 * value in callbackType and return it as the "data" extra. Basic-data items open other screens,
 * and role items pass a permission check and a confirm dialog before the role changes.
 */
package com.raltavan.raltavan.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raltavan.raltavan.adapter.GroupListAdapter;
import com.raltavan.raltavan.adapter.ViewIds;
import com.raltavan.raltavan.activity.AcMainTab;
import com.raltavan.raltavan.activity.commission.AcCommissionRateForm;
import com.raltavan.raltavan.activity.company.AcCompanyForm;
import com.raltavan.raltavan.activity.product.AcProductList;
import com.raltavan.raltavan.activity.shop.AcShopList;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseApp;
import com.raltavan.raltavan.util.IntentUtil;
import com.raltavan.raltavan.util.SessionManager;
import com.raltavan.raltavan.ui.dialog.ConfirmDialog;
import com.raltavan.raltavan.ui.ToastUtil;
import com.ty.raltavan.R;

/**
 * 选择性别、付费方式、基础资料、切换角色、血型、类型
 *
 */
public class BaseAcSelPublic extends BaseAc implements View.OnClickListener {

	/**
	 * Holds the incoming current value on entry and the picked value on exit: 0–1 for gender and
	 * payment, 0–3 for blood type, 0–2 for type.
	 */
	private int callbackType = 0;
	
	/**
	 * Stays 0 when no extras arrive, so the adapter then shows the gender group with no title and
	 * no preselected item.
	 */
	private int groupType = 0;	//分组类型，0:性别 1:付费方式 2:基础资料 3:切换角色 4:血型 5:类型
	
	private GroupListAdapter groupAdapter;	//List适配器
	
	
	/**
	 * Choosing the role already held only shows a toast and opens no dialog; otherwise the
	 * dialog's listener is built with the target role.
	 */
	private void confirmSwitchRole(final int role, String roleName){
		if(SessionManager.getRole() == role){
			ToastUtil.show("已经是"+roleName+"角色！");
			return;
		}
		
		new ConfirmDialog(this, "切换角色", "切换到"+roleName+"角色？")
			.setOnConfirmListener(new RoleSwitchListener(this, role)).show();
	}
	
	//切换角色后重新进入主界面
	void switchRole(int role) {
		// The role is stored before AcMainTab starts, so the new main screen is built for that
		// role.
		SessionManager.setRole(role);
		Intent intent = new Intent();
		intent.setClass(this, AcMainTab.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// This screen finishes, then the application is asked to clear its activity stack, so
		// older screens from the previous role do not stay behind the new main screen.
		finish();
		((BaseApp) getApplication()).clearActivityStack();
	}
	
	private void finishWithResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("data", callbackType);
		intent.putExtras(bundle);
		// setResult must run before onBackPressed closes the screen, or the caller receives no
		// data.
		setResult(RESULT_OK, intent);
		onBackPressed();
	}
	
	@Override
	protected final void initView(Bundle savedInstanceState) {
		
		this.setContentView(R.layout.n_ac_select_public);
		
		groupAdapter = new GroupListAdapter(this);
		
		//根据组别和类型显示标题和内容
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			// getInt yields 0 for a missing key, so a missing "groupType" falls back to gender.
			this.groupType= bundle.getInt("groupType");
			this.callbackType = bundle.getInt("callback");
			
			if(this.groupType==0){
				this.setHeaderTitle("选择性别");
				// Maps the value to the tag id to highlight: gender 1 highlights item 12, and any
				// other value highlights 13.
				if(this.callbackType==1){
					groupAdapter.setSelectedItem(12);
				}else{
					groupAdapter.setSelectedItem(13);
				}
			}else if(this.groupType==1){
				this.setHeaderTitle("付费方式");
				if(this.callbackType==0){
					groupAdapter.setSelectedItem(10);
				}else{
					groupAdapter.setSelectedItem(11);
				}
			}else if(this.groupType==2){
				this.setHeaderTitle("基础资料");
			}else if(this.groupType==3){	//切换角色
				this.setHeaderTitle("切换角色");
				// The highlight comes from the session role, not from "callback": role 1
				// highlights 20, 2 highlights 19 and 3 highlights 18; any other role highlights
				// nothing.
				if(SessionManager.getRole()==1){
					groupAdapter.setSelectedItem(20);
				}
				if(SessionManager.getRole()==2){
					groupAdapter.setSelectedItem(19);
				}
				if(SessionManager.getRole()==3){
					groupAdapter.setSelectedItem(18);
				}
			}else if(this.groupType==4){	//血型
				this.setHeaderTitle("选择血型");
				// Value 3 maps to tag 28, and values outside 0–3 highlight nothing; onClick uses
				// the same mapping in reverse.
				switch (this.callbackType) {
					case 0: groupAdapter.setSelectedItem(24); break;
					case 1: groupAdapter.setSelectedItem(25); break;
					case 2: groupAdapter.setSelectedItem(26); break;
					case 3: groupAdapter.setSelectedItem(28); break;
				}
			}else if(this.groupType==5){	//类型
				this.setHeaderTitle("选择类型");
				switch (this.callbackType) {
					case 0: groupAdapter.setSelectedItem(21); break;
					case 1: groupAdapter.setSelectedItem(22); break;
					case 2: groupAdapter.setSelectedItem(23); break;
				}
			}
		}
		
		// The group type is set before the adapter is attached and refreshed, so the first draw
		// shows the right list.
		groupAdapter.setGroupType(this.groupType);
		query.a(R.id.group_list).a(groupAdapter);
		groupAdapter.notifyDataSetChanged();
		
		groupAdapter.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Ids 10–13 and 21–28 return a value, 14–17 open a screen and leave this one open, and
		// 18–20 switch role; any other id does nothing.
		switch (ViewIds.getTagId(view)) {
			case 10: {	//付费方式
				this.callbackType = 0;
				this.finishWithResult();
				break;
			}
			case 11: {	//付费方式
				this.callbackType = 1;
				this.finishWithResult();
				break;
			}
			case 12: {	//性别
				this.callbackType = 1;
				this.finishWithResult();
				break;
			}
			case 13: {	//性别
				this.callbackType = 0;
				this.finishWithResult();
				break;
			}
			case 14: {	//基础资料-公司信息
				IntentUtil.startActivity(this, AcCompanyForm.class);
				ToastUtil.applyEnterAnimation(this);
				break;
			}
			case 15: {	//基础资料-门店信息
				IntentUtil.startActivity(this, AcShopList.class);
				ToastUtil.applyEnterAnimation(this);
				break;
			}
			case 16: {	//基础资料-产品列表
				Bundle bundle = new Bundle();
				// The product list is opened with "ifBoss" set to true.
				bundle.putBoolean("ifBoss", true);
				IntentUtil.startActivity(this, AcProductList.class, bundle);
				ToastUtil.applyEnterAnimation(this);
				break;
			}
			case 17: {	//基础资料-提成设置
				IntentUtil.startActivity(this,AcCommissionRateForm.class);
				ToastUtil.applyEnterAnimation(this);
				break;
			}
			case 18: {	//角色切换-美容师
				// A user without this role gets a toast and no dialog; only users who have the
				// role reach confirmSwitchRole.
				if (!SessionManager.getUser().hasBeauticianRole()) {
					ToastUtil.show("需要老板给您设置美容师角色后才能切换");
					break;
				}
				confirmSwitchRole(3, "美容师");
				break;
			}
			case 19: {	//角色切换-前台
				if (!SessionManager.getUser().hasFrontDeskRole()) {
					ToastUtil.show("需要老板给您设置前台角色后才能切换");
					break;
				}
				confirmSwitchRole(2, "前台");
				break;
			}
			case 20: {	//角色切换-店长
				if (!SessionManager.getUser().hasShopManagerRole()) {
					ToastUtil.show("需要老板给您设置店长角色后才能切换");
					break;
				}
				confirmSwitchRole(1, "店长");
				break;
			}
			case 24: {	//血型
				this.callbackType = 0;
				this.finishWithResult();
				break;
			}
			case 25: {	//血型
				this.callbackType = 1;
				this.finishWithResult();
				break;
			}
			case 26: {	//血型
				this.callbackType = 2;
				this.finishWithResult();
				break;
			}
			// Tag 28 returns 3, matching the blood-type mapping used when the screen opens.
			case 28: {	//血型
				this.callbackType = 3;
				this.finishWithResult();
				break;
			}
			case 21: {	//类型
				this.callbackType = 0;
				this.finishWithResult();
				break;
			}
			case 22: {	//类型
				this.callbackType = 1;
				this.finishWithResult();
				break;
			}
			case 23: {	//类型
				this.callbackType = 2;
				this.finishWithResult();
				break;
			}
				
		}
	}
	
}
