/*
 * Builds the user center screen as an abstract fragment. It shows a grouped list whose rows come
 * from an inner adapter, and each row's tap is routed back to this fragment's onClick by a type
 * code attached to the row view. The current user is reloaded in the background when the view is
 * set up and again whenever a launched screen returns RESULT_OK. The loaded user is pushed into
 * the adapter, which draws the header with avatar and a profile-completion percentage. The adapter
 * field must already be set when initViews runs, because it is bound to the list there and
 * dereferenced in later load callbacks.
 */
package com.raltavan.raltavan.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.raltavan.raltavan.activity.AcMainTab;
import com.raltavan.raltavan.activity.AcWebView;
import com.raltavan.raltavan.activity.company.AcCompanyDetail;
import com.raltavan.raltavan.activity.usercenter.AcAdvice;
import com.raltavan.raltavan.activity.usercenter.AcPersonInfo;
import com.raltavan.raltavan.activity.usercenter.AcShareCore;
import com.raltavan.raltavan.activity.usercenter.AcUpdatePassword;
import com.raltavan.raltavan.activity.usercenter.InitDetailActivity;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.base.BaseHolderGroupListAdapter;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.dao.UserDao;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Config;
import com.raltavan.raltavan.util.GetImg;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

public abstract class BaseFrUserCenter extends BaseFragment implements OnClickListener {

	/**
	 * Row type codes. Each row view stores one of these through setTypedClicked, and onClick
	 * switches on it, so the values must stay distinct from one another.
	 */
	public final static int TYPE_INIT_DETAIL = 8;
	public final static int TYPE_DETAIL = 9;
	public final static int TYPE_HEAD_INFO = 10;
	public final static int TYPE_HELP = 5;
	public final static int TYPE_EDIT_PASS = 2;
	public final static int TYPE_ADVICE = 6;
	public final static int TYPE_CUSTOMER_SERVICE = 12;
	public final static int TYPE_UPDATE = 7;
	public final static int TYPE_CLEAR_CACHE = 11;
	public final static int TYPE_SHARE_CORE = 3;
	public final static int TYPE_SHOP = 14;
	public final static int TYPE_SHARE_BIGIMG = 15;

	/**
	 * Request code for the profile screen. onActivityResult ignores it and reloads on any
	 * RESULT_OK.
	 */
	public final static int REQUEST_UPDATE_INFO = 20;
	public final static int GROUP_TYPE_EMPLOYEE_CENTER = 1;
	public final static int GROUP_TYPE_BOSS_CENTER = 2;

	protected BaseUserCenterAdapter adapter;
	protected GetImg getImg;
	/**
	 * Stays null until the first background load succeeds, so every reader must tolerate null.
	 */
	private User user;

	@Override
	protected View initViews(final View v, Bundle savedInstanceState) {
		setTitle("我");
		ListView listView = aq.id(R.id.group_list).getListView();

		// The footer is added before the adapter is set, because older Android ListView versions
		// reject addFooterView after setAdapter.
		listView.addFooterView(UIUtils.getFooterButton(getActivity(), "注销登录", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UIUtils.logout(getActivity());
			}
		}));
		aq.adapter(adapter);

		getImg = new GetImg(getActivity());

		/** 体验功能 */
		UserDetail u = Local.getUser();
		// The experience bar is shown only for a stored experience account; otherwise it keeps the
		// visibility set in the layout.
		if (u != null) {
			if (u.isExperience()) {
				aq.id(R.id.lin_experience).visible();
			}
		}
		aq.id(R.id.experienceLogout).clicked(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UIUtils.logout(getActivity());
			}
		});
		aq.id(R.id.experienceChange).clicked(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((AcMainTab) getActivity()).changeExperienceRole();
			}
		});
		userGetAction();

		return v;
	};

	public int initInflateView() {
		return R.layout.boss_user_center;
	}

	protected void userGetAction() {
		// 重获当前用户信息
		aq.action(new Action<User>() {

			@Override
			public User action() {
				// Looks up the current uid through the DAO; the result is handed to callback
				// below.
				return UserDao.getInstance().get(Local.getUid());
			}

			@Override
			public void callback(int id, String url, User result, AjaxStatus status) {
				// Only id 0 with a non-null user counts as success. Any other outcome leaves the
				// previous user and the adapter contents unchanged.
				if (id == 0 && result != null) {
					user = result;
					adapter.setData(user);
					adapter.notifyDataSetChanged();
				}

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any screen started from here that returns RESULT_OK triggers a full reload, whatever its
		// request code.
		if (resultCode == Activity.RESULT_OK) {
			userGetAction();
		}
	}

	public void onClick(final View v) {
		Bundle bundle = new Bundle();
		// getType reads back the code that setTypedClicked stored on the tapped view.
		switch (BaseHolderGroupListAdapter.getType(v)) {
			case TYPE_HEAD_INFO:
				// May still be null if the first load has not finished yet.
				bundle.putSerializable("user", user);
				GoPageUtil.goPage(this, AcPersonInfo.class, bundle, REQUEST_UPDATE_INFO);
				UIUtils.anim2Left(getActivity());
				break;
			case TYPE_EDIT_PASS:
				GoPageUtil.goPage(getActivity(), AcUpdatePassword.class);
				UIUtils.anim2Left(getActivity());
				break;
			case TYPE_HELP:
				bundle.putString("url", Config.HELP_PATH);
				GoPageUtil.goPage(getActivity(), AcWebView.class, bundle);
				UIUtils.anim2Left(getActivity());
				break;
			case TYPE_ADVICE:
				GoPageUtil.goPage(getActivity(), AcAdvice.class);
				UIUtils.anim2Left(getActivity());
				break;
			case TYPE_SHOP:
				GoPageUtil.goPage(getActivity(), AcCompanyDetail.class);
				UIUtils.anim2Left(getActivity());
				break;
			case TYPE_SHARE_BIGIMG:
				// the user is loaded asynchronously and may not be there yet
				if (user != null) {
					UIUtils.getBigImg(user.getMiddleAvatar(), getActivity());
				}
				break;
			case TYPE_UPDATE:
				Tools.checkUpdate(aq, new OnEventListener<Object>() {

					@Override
					public void onEvent(View v, EventAction<Object> e) {
						// A null event means the check found nothing newer.
						if (e == null)
							UIUtils.showToast(getActivity(), "当前版本已是最新");
					}
				});
				break;
			case TYPE_CUSTOMER_SERVICE:
				try {
					// The catch covers devices with no activity able to handle ACTION_DIAL.
					Uri uri = Uri.parse("tel:400-000-0000");
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				} catch (Exception e) {
					UIUtils.showToast(getActivity(), "此设备不支持电话服务");
				}
				break;
			case TYPE_CLEAR_CACHE:
				aq.action(new Action<String>() {

					@Override
					public String action() {
						// The cleanup finishes before this returns, so the callback reads the size
						// after the files are removed.
						AQUtility.cleanCache(AQUtility.getCacheDir(getActivity()), 0, 0);
						return null;
					}

					@Override
					public void callback(int id, String url, String object, AjaxStatus status) {
						UIUtils.showToast(getActivity(), "清除成功");
						// Rewrites only the tapped row's text instead of rebinding the list.
						// recountCacheSize also refreshes the cached string, so a later rebind
						// shows the same size.
						aq.id(v.findViewById(R.id.group_list_item_text)).text("清除本地缓存(" + adapter.recountCacheSize() + ")");
					}
				});

				break;
			case TYPE_SHARE_CORE:
				GoPageUtil.goPage(getActivity(), AcShareCore.class);
				UIUtils.anim2Left(getActivity());
				break;

			case TYPE_INIT_DETAIL:
				GoPageUtil.goPage(getActivity(), InitDetailActivity.class);
				UIUtils.anim2Left(getActivity());
				break;
		}
	}

	public abstract class BaseUserCenterAdapter extends BaseGroupListAdapter<User> {

		/**
		 * Every row shares the enclosing fragment as its click listener, so all taps end in
		 * BaseFrUserCenter.onClick.
		 */
		private OnClickListener clickListener = BaseFrUserCenter.this;

		/**
		 * Formatted cache size. It is computed in the constructor and by recountCacheSize, and
		 * read when the clear-cache row is built.
		 */
		private String strCacheSize;

		public BaseUserCenterAdapter(Context context) {
			super(context);
			recountCacheSize();
		}

		/**
		 * Stores and returns the new size in one step, so the field and the caller's text always
		 * match.
		 */
		public String recountCacheSize() {
			return (strCacheSize = Tools.getAutoFileOrFilesSize(Local.getCachePath()));
		}

		protected View setViewTexts(int resid, String name, View convertView, int type) {
			convertView = getView(R.layout.group_list_item, convertView);
			setTexts(resid, name, convertView, type);
			return convertView;
		}

		protected void setTexts(int resid, String name, View convertView, int type) {
			// With resid 0, the image and the text are left as the recycled view had them, but the
			// click type is still attached.
			if (resid != 0) {
				aq.id(R.id.group_list_item_img).image(resid);
				aq.id(R.id.group_list_item_text).text(name);
			}
			setTypedClicked(convertView, type, clickListener);
		}

		protected View getHeadInfoView(View convertView) {
			convertView = getView(R.layout.n_item_usercenter_head, convertView);
			// Before the user loads, the header is neither bound nor tappable as profile info. The
			// avatar still gets the big-image tap, which onClick guards against a null user.
			if (data != null) {
				bindApplication((User) data);
				setTypedClicked(convertView, TYPE_HEAD_INFO, clickListener);
			}
			setTypedClicked(aq.id(R.id.center_head_img).getView(),TYPE_SHARE_BIGIMG, clickListener);
			return convertView;
		}

		protected View getEditPassView(View convertView) {
			convertView = getView(R.layout.group_list_item, convertView);
			setTexts(R.drawable.icon_password, "修改密码", convertView, TYPE_EDIT_PASS);
			return convertView;
		}

		protected View getInitDetailView(View convertView) {
			convertView = getView(R.layout.group_list_item, convertView);
			setTexts(R.drawable.icon_init_detail, "基础资料设置", convertView, TYPE_INIT_DETAIL);
			return convertView;
		}

		protected View getShareCodeView(View convertView) {
			convertView = getView(R.layout.group_list_item, convertView);
			setTexts(R.drawable.icon_share, "分享“美业邦”给好友", convertView, TYPE_SHARE_CORE);
			return convertView;
		}

		protected View getClearCacheView(View convertView) {
			convertView = getView(R.layout.group_list_item, convertView);
			setTexts(R.drawable.btn_center_cache, "清除本地缓存(" + strCacheSize + ")", convertView, TYPE_CLEAR_CACHE);
			return convertView;
		}

		protected View getHelpView(View convertView) {
			convertView = getView(R.layout.group_list_item, convertView);
			setTexts(R.drawable.btn_center_help, "使用帮助", convertView, TYPE_HELP);
			return convertView;
		}

		protected View getAdviceView(View convertView) {
			convertView = getView(R.layout.group_list_item, convertView);
			setTexts(R.drawable.btn_center_advice, "意见反馈", convertView, TYPE_ADVICE);
			return convertView;
		}

		protected View getCustomerServiceView(View convertView) {
			convertView = getView(R.layout.group_list_item, convertView);
			setTexts(R.drawable.icon_service, "联系客服", convertView, TYPE_CUSTOMER_SERVICE);
			return convertView;
		}

		protected View getUpdateView(View convertView) {
			convertView = getView(R.layout.group_list_item, convertView);
			setTexts(R.drawable.btn_center_version, "当前版本 V" + Tools.getVersion().versionName, convertView, TYPE_UPDATE);
			return convertView;
		}

		protected void bindApplication(User u) {
			if (u != null) {
				String smallAvatar = u.getSmallAvatar();
				// Passes the image view's current width as the target size; before layout this
				// width can be 0.
				aq.id(R.id.center_head_img).image(smallAvatar, true, false, aq.id(R.id.center_head_img).getImageView().getWidth(), R.drawable.img_user_avatar);
				// Only selects the view; the following aq.image call applies to it.
				aq.id(R.id.middle_gender_cell_img);
				// Gender 1 gets the male icon, and every other value, including unset ones, gets
				// the female icon.
				if (u.getGender() == 1) {
					aq.image(R.drawable.icon_sex_man);
				} else {
					aq.image(R.drawable.icon_sex_women);
				}
				aq.id(R.id.center_head_name).text(Strings.text(u.getName()));
				aq.id(R.id.center_head_phone).text(Strings.text(u.getMobile()));
				// Counts how many of the eleven profile fields below are filled in.
				int counter = 0;
				if (!Strings.isNull(u.getAvatar())) {
					counter++;
				}
				if (!Strings.isNull(u.getName())) {
					counter++;
				}
				if (!Strings.isNull(u.getMobile())) {
					counter++;
				}
				if (!Strings.isNull(u.getAddress())) {
					counter++;
				}
				if (!Strings.isNull(u.getDream())) {
					counter++;
				}
				if (!Strings.isNull(u.getJobTitle())) {
					counter++;
				}
				if (!Strings.isNull(u.getQq())) {
					counter++;
				}
				if (!Strings.isNull(u.getSeniority())) {
					counter++;
				}
				if (!Strings.isNull(u.getShopName())) {
					counter++;
				}
				if (!Strings.isNull(u.getSpeciality())) {
					counter++;
				}
				if (!Strings.isNull(u.getWeChat())) {
					counter++;
				}
				// Integer division: 7 filled fields give 700 / 11 = 63%, and all 11 give 100%.
				aq.id(R.id.center_head_progress_text).text("资料完成" + (counter * 100 / 11) + "%");
				// The bar receives the raw count (0 to 11), not the percentage, so how full it
				// looks depends on the bar's maximum in the layout.
				aq.id(R.id.center_head_progress).getProgressBar().setProgress(counter);
			}
		}

	}
}
