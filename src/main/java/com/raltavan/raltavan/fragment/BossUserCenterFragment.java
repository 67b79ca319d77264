/*
 * Supplies the personal-centre screen with a six-group expandable list whose rows come from
 * BaseUserCenterAdapter helpers. It adds a company-detail entry on top of the base click handling.
 * initViews assigns the adapter before handing over to the base setup.
 */
package com.raltavan.raltavan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.raltavan.activity.company.AcCompanyDetail;
import com.raltavan.raltavan.base.BaseHolderGroupListAdapter;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;

/**
 * 院长个人中心
 */
public class BossUserCenterFragment extends BaseFrUserCenter {

	/**
	 * onClick compares BaseHolderGroupListAdapter.getType of the clicked view with this value.
	 */
	public static final int TYPE_COMPANY = 31;

	protected class MyAdapter extends BaseUserCenterAdapter{

		public MyAdapter(Context context) {
			super(context);
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			// Groups 0 to 4 have one row each and group 5 has four; this must agree with
			// getGroupCount and with the cases in getChildView.
			switch(groupPosition) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				return 1;
			case 5:
				return 4;
			default: 
				return 0;
			}
		}

		@Override
		public int getGroupCount() {
			return 6;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Any position without a case returns convertView unchanged.
			switch(groupPosition) {
			case 0:
				switch(childPosition) {
				case 0:
					convertView = getHeadInfoView(convertView);
					break;
				}
				break;
			case 1:
				switch(childPosition) {
				case 0:
					convertView = getInitDetailView(convertView);
					break;
				}
				break;
			case 2:
				switch(childPosition) {
				case 0:
					convertView = getEditPassView(convertView);
					break;
				}
				break;
			case 3:
				switch(childPosition) {
				case 0:
					convertView = getShareCodeView(convertView);
					break;
				}
				break;
			case 4:
				switch(childPosition) {
				case 0:
					convertView = getClearCacheView(convertView);
					break;
				}
				break;
			case 5:
				switch(childPosition) {
				case 0:
					convertView = getHelpView(convertView);
					break;
				case 1:
					convertView = getAdviceView(convertView);
					break;
				case 2:
					convertView = getCustomerServiceView(convertView);
					break;
				case 3:
					convertView = getUpdateView(convertView);
					break;
				}
				break;
			}
			return convertView;
		}
		
	}
	
	@Override
	protected View initViews(View v, Bundle savedInstanceState) {
		// The adapter field is set before super.initViews runs.
		adapter = new MyAdapter(getActivity());
		super.initViews(v, savedInstanceState);
		return v;
	}
	
	@Override
	public void onClick(View v) {
		// The base handles its own types first; only the company type is added here.
		super.onClick(v);
		int type = BaseHolderGroupListAdapter.getType(v);
		switch(type) {
		case TYPE_COMPANY:
			GoPageUtil.goPage(getActivity(), AcCompanyDetail.class);
			UIUtils.anim2Left(getActivity());
			break;
		}
	}
	
}
