/*
 * Runs the base setup first, then sets the inherited adapter to the employee group.
 */
package com.raltavan.raltavan.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * 美容师的应用页
 */
public class EmployeeApplicationFragment extends BaseFrApp {

	@Override
	protected View initViews(View view, Bundle savedInstanceState) {
		super.initViews(view, savedInstanceState);
		adapter.setGroupType(GROUP_TYPE_EMPLOYEE_APP);
		return view;
	}
}
