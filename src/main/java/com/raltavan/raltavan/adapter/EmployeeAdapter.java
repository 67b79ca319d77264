/*
 * Shows one employee per list row with name, mobile, avatar and a role summary, and in unbind mode
 * a per-row checkbox. Row state comes from the User item and from checkedMap, a map from employee
 * id to a selected flag that the owner supplies through setCheckedMap before rows are drawn; this
 * adapter only reads it. initViewHolder looks up the row views once, and initView rewrites every
 * field on each call so recycled rows carry no stale values. setUnbind switches whether the
 * checkbox strip is shown.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.raltavan.raltavan.activity.record.AcImageShower;
import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 员工 个人信息Adapter
 */
public class EmployeeAdapter extends BaseArrayAdapter<User, EmployeeAdapter.ViewHolder> {
	private boolean isUnbind;//是否是解绑界面:true-是
	/**
	 * Keyed by User id and read on every bind; this adapter never writes to it.
	 */
	private Map<Integer, Boolean> checkedMap;
	
	public Map<Integer, Boolean> getCheckedMap() {
		return checkedMap;
	}

	public void setCheckedMap(Map<Integer, Boolean> checkedMap) {
		this.checkedMap = checkedMap;
	}
	
	public EmployeeAdapter(Context context) {
		super(context, R.layout.item_unbind_employee);
	}
	
	public void setUnbind(boolean flag){
		this.isUnbind = flag;
	}
	
	public boolean isUnbind(){
		return this.isUnbind;
	}
	
	@Override
	protected ViewHolder initViewHolder(View convertView, ViewHolder holder) {
		// The holder argument is replaced by a fresh ViewHolder filled from convertView's
		// children.
		holder = new ViewHolder();
		holder.nameText = (TextView) convertView.findViewById(R.id.item_employee_name);
		holder.mobileText = (TextView) convertView.findViewById(R.id.item_employee_mobile);
		holder.img = (ImageView) convertView.findViewById(R.id.item_shop_employee_avatar);
		holder.linUnbindCheck = (LinearLayout) convertView.findViewById(R.id.lin_unbind_check);
		holder.tbUnbindCheck = (ToggleButton) convertView.findViewById(R.id.tb_unbind_check);
		holder.roleText = (TextView) convertView.findViewById(R.id.item_employee_role);
		return holder;
	}

	@Override
	protected View initView(int position, ViewHolder holder, final User employee, View convertView,
			ViewGroup parent) {
		holder.nameText.setText(Strings.text(employee.getName()));
		holder.mobileText.setText(Strings.text(employee.getMobile()));
		String avatar = employee.getSmallAvatar();
		aq.id(holder.img).image(avatar, false, true, holder.img.getWidth(), R.drawable.img_user_avatar);
		
		// Tapping opens AcImageShower with a one-item list holding the middle-size avatar URL
		// under the key "lstLargeUrl", while the row itself shows the small avatar.
		aq.clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				List<String> lstStrLargeUrl = new ArrayList<String>();
				lstStrLargeUrl.add(0,employee.getMiddleAvatar());
				bundle.putSerializable("lstLargeUrl", (Serializable)lstStrLargeUrl);
				GoPageUtil.goPage(getContext(), AcImageShower.class,bundle);
			}
		});
		
		// Unverified employees get the fixed "未验证" label instead of roles. For a verified manager
		// who is also a beautician, the builder holds "店长,美容师," and the trailing comma is removed
		// to give "店长,美容师"; with no role flags the label is empty.
		if (employee.isChecked()) {
			StringBuilder sb = new StringBuilder();
			if (employee.isRoleManager()) {
				sb.append("店长,");
			}
			if (employee.isRoleCashier()) {
				sb.append("前台,");
			}
			if (employee.isRoleBeautician()) {
				sb.append("美容师,");
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			holder.roleText.setText(sb.toString());
		} else {
			holder.roleText.setText("未验证");
		}
		
		// Both branches set visibility explicitly because a recycled row view may still carry the
		// previous row's setting.
		if(isUnbind){
			holder.linUnbindCheck.setVisibility(View.VISIBLE);
		}else{
			holder.linUnbindCheck.setVisibility(View.GONE);
		}
		
		// The toggle is reset from checkedMap on every bind, since a recycled row would otherwise
		// keep the last employee's checkbox state.
		if(Strings.isTrue(checkedMap.get(employee.getId()))){
			holder.tbUnbindCheck.setChecked(true);
		}else{
			holder.tbUnbindCheck.setChecked(false);
		}
		
		//阻止子控件获取焦点
		parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		return convertView;
	}

	public static final class ViewHolder {
		public TextView nameText;
		public TextView mobileText;
		public ImageView img;
		public LinearLayout checkedLinear;
		public LinearLayout linUnbindCheck;
		public ImageView checkedTrueImage;
		public TextView roleText;
		public ToggleButton tbUnbindCheck;
	}
	
	public static final int ACTION_CHECKED = 100;

}
