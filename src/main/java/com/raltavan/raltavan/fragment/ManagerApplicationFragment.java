/*
 * Runs the base setup first, then sets the inherited adapter to the manager group.
 */
package com.raltavan.raltavan.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * 店长的应用页
 */
public class ManagerApplicationFragment extends BaseFrApp {

	@Override
	protected View initViews(View view, Bundle savedInstanceState) {
		super.initViews(view, savedInstanceState);
		adapter.setGroupType(GROUP_TYPE_MANAGER_APP);
		return view;
	}
}
