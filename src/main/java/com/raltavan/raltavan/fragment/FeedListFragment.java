/*
 * Hosts the work feed screen: a header whose title depends on the user's role, buttons that start
 * feed posting, location check-in and QR attendance flows, and a ViewPager of eight feed lists,
 * one per feed type. Results from the started activities come back through onActivityResult, which
 * saves check-ins and attendance through FeedDao in background actions and posts an EventCommon on
 * the EventBus after a new feed. Each resume re-runs check(), which can send a type-2 user who has
 * not paid, or who has no company, to payment or company setup.
 */
package com.raltavan.raltavan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.company.AcCompanyForm;
import com.raltavan.raltavan.activity.feed.AcFeedForm;
import com.raltavan.raltavan.activity.map.CheckInActivity;
import com.raltavan.raltavan.activity.pay.AcPay;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.component.qrview.QrActivity;
import com.raltavan.raltavan.component.viewpaperindicator.TabPageIndicator;
import com.raltavan.raltavan.dao.FeedDao;
import com.raltavan.raltavan.entity.MenuItem;
import com.raltavan.raltavan.fragment.feed.FeedMainListItemFragment;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Feed;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.MenuPopup;
import com.raltavan.raltavan.ui.pop.PWSelSummary;
import com.raltavan.raltavan.util.EventCommon;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.JsonUtil;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import de.greenrobot.event.EventBus;

public class FeedListFragment extends BaseFragment {

	/**
	 * Request code passed by check() when it opens payment or company setup; a result with this
	 * code logs the user out.
	 */
	private static final int REQUEST_CODE = 3;

	/**
	 * Request code for the QR scanner; its result string becomes an attendance record.
	 */
	public static final int REQUEST_QR_CODE = 1001;

	public static final int DETAIL_FEED = 1;
	
	public static final int NORMAL_FEED = 2;
	
	/**
	 * Tab titles, parallel to FEED_TYPE by index; both arrays hold eight entries.
	 */
	private static final String[] TITLE = new String[] {"全部", "分享", "日志", "回访", "护理日志", "提醒", "考勤", "店务"};
	
	/**
	 * Feed type sent to the list fragment for each tab. For example, tab position 3 gets feedType
	 * 6 and position 7 gets feedType 3, so the order does not follow the numbers.
	 */
	private static final int[] FEED_TYPE = new int[] {0, 1, 2, 6, 5, 4, 7, 3};

	/**
	 * Request code for AcFeedForm; it is distinct from REQUEST_LOCATION_CODE (0) and
	 * REQUEST_QR_CODE (1001), so the switch in onActivityResult can tell them apart.
	 */
	private static final int FEED_FORM = 1;
	
	private static final int REQUEST_LOCATION_CODE = 0;
	
	MenuPopup summeryPopup;
	
	/**
	 * Holds the page fragment most recently created or reattached by the adapter, not necessarily
	 * the visible one.
	 */
	private FeedMainListItemFragment itemMainFragment;
	
	private Feed.Location location;
	
	/**
	 * Sub-type picked in showSelSummary; it is kept between clicks, so a click on an unlisted view
	 * reuses the last value (initially 0).
	 */
	private int feedSubType;
	
	/**
	 * Set only when arguments are supplied; otherwise it stays null and each tab gets a null
	 * customer.
	 */
	private Customer customer;
	
	FragmentPagerAdapter adapter;

	@Override
	public int initInflateView() {
		return R.layout.n_ac_feed_list;
	}

	@Override
	protected View initViews(View v, Bundle savedInstanceState) {
		
		Bundle bundle = getArguments();
		// Arguments mean the screen shows one customer's feeds, so the top title bar is hidden.
		if (bundle != null) {
			// 单个客户的日志列表
			aq.id(R.id.feed_list_title).gone();
			customer = (Customer) bundle.getSerializable("customer");
		}
		
		// The header text is chosen only from the user type and role inside setFeedTitle, not from
		// this argument.
		setFeedTitle("工作");
		
		initSummeryMenu();

		aq.id(R.id.feedFrom).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				summeryPopup.setAnimationStyle(R.style.menu_anim_style);
				summeryPopup.show(v);
			}
		});
		
		aq.id(R.id.feedMap).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check-in screen's result comes back with REQUEST_LOCATION_CODE and is turned
				// into a check-in feed.
				GoPageUtil.goPage(FeedListFragment.this, CheckInActivity.class, null,
						REQUEST_LOCATION_CODE);
			}
		});
		
		aq.id(R.id.feedPunch).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setClass(getActivity(), QrActivity.class);
		        // CLEAR_TOP clears any activities above an existing QrActivity instance, so
		        // repeated taps do not stack scanners.
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivityForResult(intent, REQUEST_QR_CODE);
			}
		});
		
		// The child fragment manager keeps the page fragments owned by this fragment rather than
		// by the host activity.
		adapter = new TabPageIndicatorAdapter(getChildFragmentManager());
		ViewPager pager = (ViewPager) v.findViewById(R.id.feed_list_view_paper);
		pager.setAdapter(adapter);
		
		TabPageIndicator indicator = (TabPageIndicator) v.findViewById(R.id.feed_list_tab_page_viewpaper_indicator);
		indicator.setViewPager(pager);
		indicator.setVisibility(View.VISIBLE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the payment and company checks repeat each time the user comes
		// back to the screen.
		check();
	}
	
	private void showSelSummary(){
		
		new PWSelSummary(getActivity())
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Buttons 0, 1 and 2 map to sub-types 21, 22 and 23; the form always opens with
				// feedType 2.
				switch (v.getId()) {
				case R.id.button0:
					feedSubType = 21;
					break;
				case R.id.button1:
					feedSubType = 22;
					break;
				case R.id.button2:
					feedSubType = 23;
					break;
				}
				Bundle bundle = new Bundle();
				bundle.putInt("feedType", 2);
				bundle.putInt("feedSubType", feedSubType);
				GoPageUtil.goPage(FeedListFragment.this, AcFeedForm.class, bundle, FEED_FORM);
				UIUtils.anim2Up(getActivity());
			}
		}).show();
	}
	
	/**
	 * The title parameter is not read. User type 2 gets one label, and user type 1 gets a label
	 * for role 3 or for role 1. Any other combination, or a null user, leaves the header text
	 * unchanged.
	 */
	private void setFeedTitle(String title){
		UserDetail userDetail = Local.getUser();
		if (userDetail != null) {
			if (userDetail.getUserType() == 2) {
			   aq.id(R.id.radio_title).text("院长首页");
			}else if (userDetail.getUserType() == 1 && Local.getChageRole() == 3) {
			   aq.id(R.id.radio_title).text("美容师首页");
			}else if (userDetail.getUserType() == 1 && Local.getChageRole() == 1) {
			   aq.id(R.id.radio_title).text("店长首页");
			}
		}
	}
	
	private void initSummeryMenu() {
		summeryPopup = new MenuPopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		summeryPopup.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_pop_left));
		summeryPopup.setItemOnClickListener(new MenuPopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(MenuItem item, int position) {
				
				// Menu position 0 opens the form with feedType 1; position 1 first asks for a
				// sub-type through showSelSummary.
				if (position==0) {
					Bundle bundle = new Bundle();
					bundle.putInt("feedType", 1);
					GoPageUtil.goPage(FeedListFragment.this, AcFeedForm.class, bundle, FEED_FORM);
					UIUtils.anim2Up(getActivity());
				}else{
					showSelSummary();
				}
			}
		});

		// The icon and name arrays are parallel; the loop indexes both up to the icon array's
		// length.
		int[] mMenuIcons = { R.drawable.tab_home_btn, R.drawable.tab_customer_btn};
		String[] mMenuNames = { "发分享", "发日志"};

		for (int i = 0; i < mMenuIcons.length; i++) {
			summeryPopup.addAction(new MenuItem(getActivity(), mMenuNames[i],
					mMenuIcons[i]));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// This check runs before the result-code test, so a REQUEST_CODE result logs out whether
		// it succeeded or was cancelled.
		if(requestCode == REQUEST_CODE){
			UIUtils.logout(getActivity());
		}
		
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data == null ? null : data.getExtras();
			
			switch (requestCode) {
			case REQUEST_LOCATION_CODE:
				if (bundle != null) {
					// The returned location becomes a feed of type 1, sub-type 11. Its content is
					// the JSON of a Share whose text is the address.
					location = (Feed.Location) bundle.getSerializable("location");
					Feed feed = new Feed();
					Feed.Share share = new Feed.Share();
					share.setText(location.getAddress());
					share.setLocation(location);
					feed.setContent(JsonUtil.toJson(share));
					feed.setFeedType(1);
					feed.setFeedSubType(11);
					doLocationAction(feed);
				}
				break;
			case FEED_FORM:
				// A successful feed form only broadcasts EventCommon(0, null); nothing else is
				// refreshed here.
				EventBus.getDefault().post(new EventCommon(0, null));
				break;
			case REQUEST_QR_CODE:
				if (bundle!=null) {
					String result = bundle.getString("result");
					addAttendanceAction(result);
				}
				break;
			default:
				break;
			}
			
		}
	}
	
	private void addAttendanceAction(final String result){
		// The background step discards the DAO result and returns null. The callback chooses its
		// toast only from requestCode, where 0 means success.
		aq.action(new Action<String> () {

			@Override
			public String action() {
				FeedDao.getInstance().addAttendance(result);
				return null;
			}

			@Override
			public void callback(int requestCode, String url, String object,
					AjaxStatus status) {
				if (requestCode==0) {
					UIUtils.showToast(getActivity(), "打卡成功");
				}else{
					UIUtils.showToast(getActivity(), "打卡失败，请稍后重试");
				}
				
			}
			
		});
	}
	
	private void doLocationAction(final Feed feed) {
		aq.action(new Action<String>() {

			public String action() {
				return FeedDao.getInstance().insertWithImage(feed, null);
			}
			
			public void callback(int requestCode, String url, String object,
					AjaxStatus status) {
				// On success, it posts the same EventCommon as a completed feed form. A failure
				// shows nothing.
				if (requestCode == 0) {
					UIUtils.showToast(getActivity(), "签到成功");
					EventBus.getDefault().post(new EventCommon(0, null));
				}
			}
			
		});
	}

	
	private void check() {
		UserDetail user = Local.getUser();
		// Only user type 2 is checked. Payment is tested first, so a user who has not paid and has
		// no company is sent to AcPay, and reaches company setup on a later resume once paid.
		if (user.getUserType() == 2) {
			if (user.isPayed() == false) {
				// 购买专业版
				GoPageUtil.goPage(getActivity(), AcPay.class, REQUEST_CODE);
				UIUtils.anim2Up(getActivity());
			} else if (user.getCompanyId() == null) {
				// 资源流转跳入资料页
				GoPageUtil.goPage(getActivity(), AcCompanyForm.class, REQUEST_CODE);
				UIUtils.anim2Up(getActivity());
			}
		}
	}
	
	/**
	 * Both drawables take the arrow's minimum size as bounds, so the new icon is drawn at arrow
	 * size. The arrow itself is not shown; it only supplies the size for the right-side drawable
	 * of the header title.
	 */
	public void setIcon(int drawableId){
		Resources mResources = aq.getContext().getResources();
        Drawable changeDrawable = mResources.getDrawable(drawableId);
        Drawable arrowDrawable = mResources.getDrawable(R.drawable.icon_arrow_down_white);    
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
        changeDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
        TextView rb = (TextView) aq.id(R.id.radio_title).getView();
        rb.setCompoundDrawables(null, null, changeDrawable, null);
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter{

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when no fragment for the position is cached in the
		 * child manager. Each new page gets its tab's feed type and the shared customer.
		 */
		public Fragment getItem(int position) {
			itemMainFragment = new FeedMainListItemFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("feedType", FEED_TYPE[position]);
			bundle.putSerializable("customer", customer);
			itemMainFragment.setArguments(bundle); 
			return itemMainFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// getCount limits positions to TITLE.length, so the modulo does not change a valid
			// index.
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}
		
		//同一个fragment多次调用重用
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the cached fragment when one exists, so itemMainFragment also
			// tracks reused pages, not just new ones.
			itemMainFragment = (FeedMainListItemFragment) super.instantiateItem(container, position);
			return itemMainFragment;
		}
		
	}
}
