/*
 * Lets the user pick one of four experience roles from a single-group list, then restarts into the
 * main tab screen. initViews loads the stored user's type and role, and the adapter compares them
 * with each row to show a check mark. A tap calls doAction, which either fetches an experience
 * user for the row's type in the background or goes straight to toLogin; toLogin saves the role
 * and closes the screens.
 */
package com.raltavan.raltavan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.AcMainTab;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.UserDao;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

/**
 * 体验角色选择
 */
public class AcExperienceSelector extends BaseAc {

	private MyAdapter adapter;
	/**
	 * Stored user type and switched role; both stay -1 when no user is stored, so no row matches
	 * and no check mark shows.
	 */
	private int type;
	private int role;
	/**
	 * True only when no user was stored at start; it makes doAction fetch an experience user
	 * whichever row is tapped.
	 */
	private boolean isGetUser;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_group_list);
		setTitle("选择要体验的角色");

		UserDetail userDetail = Local.getUser();
		if (userDetail == null) {
			isGetUser = true;
			type = -1;
			role = -1;
		} else {
			type = userDetail.getUserType();
			role = Local.getChageRole();
		}

		adapter = new MyAdapter(this);
		aq.id(R.id.group_list).adapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private class MyAdapter extends BaseGroupListAdapter<String> {

		public MyAdapter(Context acContext) {
			super(acContext);
		}
		
		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public int getChildrenCount(int section) {
			// Rows map to fixed (type, role) pairs: row 0 is (2, 0), rows 1 to 3 are (1, row).
			return 4;
		}

		@Override
		public View initGroupView(int section, boolean isExpanded,View convertView, ViewGroup parent) {
			aq.id(R.id.header);
			switch (section) {
			case 0:
				aq.text("");
				break;
			default:
				break;
			}
			return convertView;
		}

		@Override
		public View getChildView(final int section, final int row,boolean isLastChild, View convertView, ViewGroup parent) {

			convertView = getView(R.layout.item_common_single_sel, convertView);
			
			if (row == 0) {
				aq.clicked(new View.OnClickListener() {
					public void onClick(View v) {
						doAction(2, 0);
					}
				});
				aq.id(R.id.item_name).text("院长");
				// The first row is marked by user type, not role, so a stored type of 2 shows it
				// checked whatever role is saved.
				if (type == 2) {
					aq.id(R.id.item_action).visible();
				} else {
					aq.id(R.id.item_action).gone();
				}
			} else if (row == 1) {
				aq.clicked(new View.OnClickListener() {
					public void onClick(View v) {
						doAction(1, 1);
					}
				});
				aq.id(R.id.item_name).text("店长");
				if (role == 1) {
					aq.id(R.id.item_action).visible();
				} else {
					aq.id(R.id.item_action).gone();
				}
			} else if (row == 2) {
				aq.clicked(new View.OnClickListener() {
					public void onClick(View v) {
						doAction(1, 2);
					}
				});
				aq.id(R.id.item_name).text("前台");
				if (role == 2) {
					aq.id(R.id.item_action).visible();
				} else {
					aq.id(R.id.item_action).gone();
				}
			} else if (row == 3) {
				aq.clicked(new View.OnClickListener() {
					public void onClick(View v) {
						doAction(1, 3);
					}
				});
				aq.id(R.id.item_name).text("美容师");
				if (role == 3) {
					aq.id(R.id.item_action).visible();
				} else {
					aq.id(R.id.item_action).gone();
				}
			}
			return convertView;
		}
	}
	
	/**
	 * 角色切换
	 * @param type
	 * @param role
	 */
	private void doAction(final int type, final int role) {
		
		// Same as isGetUser or a different type: with stored type 1, tapping row 2 calls
		// doAction(1, 2) and goes straight to toLogin(2), while tapping row 0 calls doAction(2, 0)
		// and first loads the type-2 experience user.
		if (!(!isGetUser && type == this.type)) {

			aq.action(new Action<UserDetail>() {
				@Override
				public UserDetail action() {
					return UserDao.getInstance().getExperienceUser(type);
				}

				@Override
				public void callback(int url, String json, UserDetail object,AjaxStatus status) {
					// Only url 0 stores the user and continues; other values leave the screen as
					// it is.
					if (url == 0) {	
						Local.setUser(object);
						String token = object.getToken();
						// When the returned user has no token, the token already stored locally is
						// passed to updateUser.
						if(token == null) token = Local.getToken();
						Local.updateUser(object.getId(), token);
						toLogin(role);
					}
				}
			});
		} else {
			toLogin(role);
		}
	}
	
	/**
	 * 切换角色后
	 * @param role
	 */
	private void toLogin(int role) {
		// Saved first so the role is already stored when AcMainTab starts.
		Local.setChageRole(role);
		Intent intent = new Intent();
		intent.setClass(this, AcMainTab.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
		getApp().finishAllActivity();
	}
}
