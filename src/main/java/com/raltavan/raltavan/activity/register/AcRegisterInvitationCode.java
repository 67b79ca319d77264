/*
 * Registration step that stores the text of the invitation field, trimmed, into the RegisterInfo
 * passed in the intent and forwards it to the password screen. The code is not checked, so an
 * empty field is passed on as an empty string.
 */
package com.raltavan.raltavan.activity.register;

import android.os.Bundle;
import android.view.View;

import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.entity.RegisterInfo;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

public class AcRegisterInvitationCode extends BaseAc {

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_register_invitation_code);
		setTitle("填写邀请码");
		
		final RegisterInfo info = (RegisterInfo) getIntent().getSerializableExtra("info");

		aq.id(R.id.img_register_next).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				
				info.registerInvitationCode = aq.id(R.id.ed_register_invitation).getText().toString().trim();
				bundle.putSerializable("info", info);
				GoPageUtil.goPage(AcRegisterInvitationCode.this, AcRegisterPassword.class, bundle);
				UIUtils.anim2Left(AcRegisterInvitationCode.this);
			}
		});
	}

}
