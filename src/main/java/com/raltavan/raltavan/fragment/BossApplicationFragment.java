/*
 * Runs the base setup first, then sets the adapter inherited from it to the boss group.
 */
package com.raltavan.raltavan.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * 院长的应用页
 */
public class BossApplicationFragment extends BaseFrApp {

	@Override
	protected View initViews(View view, Bundle savedInstanceState) {
		super.initViews(view, savedInstanceState);
		adapter.setGroupType(GROUP_TYPE_BOSS_APP);
		return view;
	}
}
