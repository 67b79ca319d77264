/*
 * Entry screen with two image buttons, one for the employer path and one for the hairdresser path,
 * each with its own listener attached through finder.
 */
package com.raltavan.raltavan.activity.register;

import android.os.Bundle;

import com.a.a_2;
import com.raltavan.raltavan.base.BaseAc;
import com.ty.raltavan.R;

public class AcEntrance extends BaseAc {

	@Override
	protected final void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_entrance);// 入口界面
		setTitleText("");
		// 雇主
		((a_2)finder.a(R.id.img_boss_entry)).a(new BossEntryListener(this));
		// 美发师
		((a_2)finder.a(R.id.img_hairdress_entry)).a(new HairdresserEntryListener(this));
	}
	
}
