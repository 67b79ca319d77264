/*
 * Registration step that stores a mobile number in the RegisterInfo passed between screens and
 * forwards it to the SMS-code screen. Two next buttons are swapped according to the text length,
 * and only register_tv_next_nor has a click handler. The user can therefore continue only when the
 * field holds exactly 11 characters and Strings.isMobileNO accepts the trimmed value.
 */
package com.raltavan.raltavan.activity.register;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.entity.RegisterInfo;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class AcRegisterMobile extends BaseAc {

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.register_mobile);
		
		final RegisterInfo info = (RegisterInfo) getIntent().getSerializableExtra("info");
		
		setTitle("填写手机号");
		aq.id(R.id.register_et_mobile).getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// At length 11 the active button replaces the inactive one; 10 or 12 characters
				// show register_tv_next again.
				if (arg0.length() == 11) {
					aq.id(R.id.register_tv_next).gone();
					aq.id(R.id.register_tv_next_nor).visible();
				}else {
					aq.id(R.id.register_tv_next).visible();
					aq.id(R.id.register_tv_next_nor).gone();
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
		
		aq.id(R.id.register_tv_next_nor).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = aq.id(R.id.register_et_mobile).getText().toString().trim();
				// Only a valid number is written into info; otherwise a toast is shown and the
				// screen stays.
				if(!Strings.isMobileNO(mobile)){
					UIUtils.showToast(getApplicationContext(), "请输入正确手机号！");
				}else {
					Bundle bundle = new Bundle();
					info.registerMobile = mobile;
					bundle.putSerializable("info", info);
					GoPageUtil.goPage(AcRegisterMobile.this, AcRegisterSmsCode.class, bundle);
					UIUtils.anim2Left(AcRegisterMobile.this);
				}
			}
		});
		
	}
	
	/**
	 * Entry point that wraps info under the key info, which initViews reads.
	 */
	public static void open(Activity ac, RegisterInfo info) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", info);
		GoPageUtil.goPage(ac, AcRegisterMobile.class, bundle);
	}

}
