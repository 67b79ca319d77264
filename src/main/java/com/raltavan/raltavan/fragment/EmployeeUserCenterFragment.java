package com.raltavan.raltavan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.raltavan.activity.AcMainTab;
import com.raltavan.raltavan.activity.usercenter.AcBindBoss;
import com.raltavan.raltavan.base.BaseHolderGroupListAdapter;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

/**
 * 员工(店长/前台/美容师)个人中心: the boss's rows without 基础资料设置, plus the employee's salon
 * (bind or leave it, AcBindBoss) and the role switch.
 */
public class EmployeeUserCenterFragment extends BaseFrUserCenter {

	/**
	 * Matched against BaseHolderGroupListAdapter.getType(v) in onClick.
	 */
	public static final int TYPE_BIND_BOSS = 32;
	public static final int TYPE_CHANGE_ROLE = 33;

	protected class MyAdapter extends BaseUserCenterAdapter {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {
			return 6;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Must agree with getChildView: group 1 has two rows, group 5 four, the others one.
			return groupPosition == 1 ? 2 : groupPosition == 5 ? 4 : 1;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			switch (groupPosition) {
			case 0:
				return getHeadInfoView(convertView);
			case 1:
				// An employee without a salon sees 绑定美容院; AcBindBoss shows either case.
				if (childPosition == 0) {
					return setViewTexts(R.drawable.icon_shop_analyze, Local.getUser().getCompanyId() == null ? "绑定美容院" : "我的美容院", convertView, TYPE_BIND_BOSS);
				}
				return setViewTexts(R.drawable.icon_employee_analyze, "切换角色", convertView, TYPE_CHANGE_ROLE);
			case 2:
				return getEditPassView(convertView);
			case 3:
				return getShareCodeView(convertView);
			case 4:
				return getClearCacheView(convertView);
			default:
				switch (childPosition) {
				case 0:
					return getHelpView(convertView);
				case 1:
					return getAdviceView(convertView);
				case 2:
					return getCustomerServiceView(convertView);
				default:
					return getUpdateView(convertView);
				}
			}
		}
	}

	@Override
	protected View initViews(View v, Bundle savedInstanceState) {
		// adapter is set before super.initViews, which binds it to the list.
		adapter = new MyAdapter(getActivity());
		super.initViews(v, savedInstanceState);
		return v;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (BaseHolderGroupListAdapter.getType(v)) {
		case TYPE_BIND_BOSS:
			GoPageUtil.goPage(getActivity(), AcBindBoss.class);
			UIUtils.anim2Left(getActivity());
			break;
		case TYPE_CHANGE_ROLE:
			((AcMainTab) getActivity()).changeRole();
			break;
		}
	}
}
