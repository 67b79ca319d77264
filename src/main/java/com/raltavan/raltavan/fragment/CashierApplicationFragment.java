/*
 * Runs the base setup first, then sets the inherited adapter to the cashier group.
 */
package com.raltavan.raltavan.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * 前台的应用页
 */
public class CashierApplicationFragment extends BaseFrApp {

	@Override
	protected View initViews(View view, Bundle savedInstanceState) {
		super.initViews(view, savedInstanceState);
		adapter.setGroupType(GROUP_TYPE_CASHIER_APP);
		return view;
	}
}
