/*
 * Shows either the bind form or the current shop, depending on whether the stored user has a
 * company id. From the bind form, a phone search lists shops through FindBossDao and opens
 * AcCommonSingleSel; the chosen shop comes back in onActivityResult, is confirmed in a prompt and
 * bound, and the app then returns to login. From the shop view, the unbind link confirms, unbinds
 * the user, resets the switched role to 0 and calls reloginPay.
 */
package com.raltavan.raltavan.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.AcLogin;
import com.raltavan.raltavan.activity.common.AcCommonSingleSel;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.FindBossDao;
import com.raltavan.raltavan.dao.UserDao;
import com.raltavan.raltavan.model.Shop;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWPrompt;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.List;

/**
 * 绑定美容院
 */
public class AcBindBoss extends BaseAc {
	private static final int REQUEST_CODE = 0;
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.bind_boss);
		
		// Read once; the handlers below capture this reference, so the unbind prompt and request
		// use the user as loaded when the screen opened.
		final UserDetail user = Local.getUser();
		// A null company id means not yet bound: the shop panel is hidden; otherwise the search
		// panel is hidden and the bound shop and company names are shown.
		if(user.getCompanyId() == null){
			setTitle("绑定美容院");
			aq.id(R.id.bindboss_lin_shop).gone();

		}else{
			setTitle("我的美容院");
			aq.id(R.id.bindboss_lin_boss).gone();
			aq.id(R.id.bindboss_lin_shop_name).text(user.getBindShopName());
			aq.id(R.id.bindboss_lin_company_name).text(user.getCompanyName());
		}
		
		aq.id(R.id.unbind_boss_text_view).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PWPrompt(AcBindBoss.this, "解绑", "确认与"+user.getCompanyName()+"解绑?").setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						aq.action(new Action() {
							@Override
							public String action() {
								UserDao.getInstance().unbindSelf(user.getId());
								return null;
							}

							@Override
							public void callback(int url, String json, Object object, AjaxStatus status) {
								// Only url 0 counts as success; the switched role is then reset to
								// 0 before reloginPay.
								if(url == 0){
									UIUtils.showToast(AcBindBoss.this, "解绑成功!");
									Local.setChageRole(0);
									UIUtils.reloginPay(AcBindBoss.this);
								}
							}
						});						
					}
				}).show();
			}
		});
		
		aq.id(R.id.bindboss_tv_find).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed before the empty check, so surrounding spaces are not sent.
				final String phone = aq.id(R.id.bindboss_edt_phone).getText().toString().trim();

				if(Strings.isNull(phone)){
					UIUtils.showToast(AcBindBoss.this, "请输入手机号");
				}else{
					aq.action(new Action<List<Shop>>() {
						@Override
						public List<Shop> action() {
							return FindBossDao.getInstance().FindBossMobile(phone);
						}
						@Override
						public void callback(int url, String json, List<Shop> object, AjaxStatus status) {
							if(url == 0){
								List<Shop> lstShop = object;
								// A null or empty list shows a toast instead of opening the
								// picker.
								if(lstShop == null || lstShop.size() == 0){
									UIUtils.showToast(AcBindBoss.this, "未找到门店");
								}else{
									AcCommonSingleSel.open(AcBindBoss.this, "选择门店", lstShop, null, REQUEST_CODE);
									UIUtils.anim2Left(AcBindBoss.this);
								}
							}
						}
					});	
				}				
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is checked: any RESULT_OK result is read as the shop picked in
		// AcCommonSingleSel; other codes do nothing.
		switch (resultCode) {
		
		case RESULT_OK:
			final Shop shop = (Shop) AcCommonSingleSel.getData(data);
			new PWPrompt(this, "确认绑定", "绑定门店："+shop.getName()+"?").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					aq.action(new Action<String>() {
						@Override
						public String action() {
							// Binds using both the shop's company id and its own id.
							return FindBossDao.getInstance().BindBossShop(shop.getCompanyId(), shop.getId());
						}
						
						@Override
						public void callback(int url, String json, String object,AjaxStatus status) {
							if(url==0){
								//绑定成功
								UIUtils.showToast(AcBindBoss.this, "绑定成功！");
								// After binding, the login screen is opened and the other
								// activities and this one are closed.
								GoPageUtil.goPage(AcBindBoss.this, AcLogin.class);
								getApp().finishAllActivity();
								finish();
							}
						}
					});
				}
			}).show();
			break;
		}
	}
}
