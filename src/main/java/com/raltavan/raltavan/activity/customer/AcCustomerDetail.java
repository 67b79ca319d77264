/*
 * Shows one customer's detail page: a header with balance, debt, owner, discounts and VIP mobile,
 * and four tabs for orders, account flow, coupons and follow-ups. The Customer comes in as the
 * "customer" extra and is re-fetched by id at start; each fetch callback redraws the header and
 * resets to the first tab, falling back to the current copy when the fetch fails. The profile page
 * is opened with REFRESH_CUSTOMER, and its RESULT_OK reply either closes this page or runs the
 * same re-fetch. The visit and nursing-record forms are opened without waiting for a result.
 */
package com.raltavan.raltavan.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.record.AcNurseLogForm;
import com.raltavan.raltavan.activity.visit.AcVisitForm;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.fragment.FeedListFragment;
import com.raltavan.raltavan.fragment.customer.FrCustomerAccountList;
import com.raltavan.raltavan.fragment.customer.FrCustomerCouponList;
import com.raltavan.raltavan.fragment.customer.FrCustomerOrderList;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.math.BigDecimal;

public class AcCustomerDetail extends BaseAc {

	/**
	 * Request code (10) for the profile page; its RESULT_OK reply is handled in onActivityResult.
	 */
	private static final int REFRESH_CUSTOMER = 0x0000a;

	private FragmentManager fragmentManager;
	/**
	 * Tab indexes shared by changeFragment and getFragment; the card tab shows
	 * FrCustomerOrderList.
	 */
	private static final int FRAGMENT_TYPE_CARD = 0;// 卡列表
	private static final int FRAGMENT_TYPE_ACCOUNT = 1;// 账户流水
	private static final int FRAGMENT_TYPE_COUPON = 2;// 卡券列表
	private static final int FRAGMENT_TYPE_FEED = 3;// 跟进列表
	private Customer customer;
	private RadioGroup radioGroup;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.customer_detail);
		customer = (Customer) getIntent().getSerializableExtra("customer");
		fragmentManager = getSupportFragmentManager();
		radioGroup = (RadioGroup) findViewById(R.id.customer_detail_radio_group);
		// The header and first tab are first drawn in this fetch's callback, not here.
		loadCustomerData();
		setListeners();
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode ==  Activity.RESULT_OK) {
        	// A reply carrying an Intent closes this page, and a reply without one re-fetches the
        	// customer; other request codes are ignored.
        	if(requestCode==REFRESH_CUSTOMER){
				if(data != null){
					onBackPressed();
				} else {
					loadCustomerData();
				}
			} 
        }
    }

	/**
	 * Fetches the customer by id in the background. initCustomerInfo runs for every code, so a
	 * failed fetch still draws the header from the current copy, and checking the card button then
	 * loading FRAGMENT_TYPE_CARD puts the view back on the first tab.
	 */
	private void loadCustomerData() {
		aq.action(new Action<Customer>() {
			@Override
			public Customer action() {
				return CustomerDao.getInstance().get(customer.getId());
			}
			@Override
			public void callback(int code, String url, Customer object, AjaxStatus status) {
				if (code == 0) {
					customer = object;
				}
				initCustomerInfo();
				((RadioButton) aq.id(R.id.customer_detail_card_radio_button).getView()).setChecked(true);
				changeFragment(FRAGMENT_TYPE_CARD);
			}
		});
	}

	private void initCustomerInfo() {
		setTitle(Strings.text(customer.getCustomerName()));
		String avatar = customer.getSmallAvatar();
		if (!Strings.isNull(avatar)) {
			aq.id(R.id.customer_detail_avatar_image_view).image(avatar, false, true, aq.id(R.id.customer_detail_avatar_image_view).getImageView().getWidth(),
							R.drawable.img_user_avatar);
		} else {
			aq.id(R.id.customer_detail_avatar_image_view).getImageView().setImageResource(R.drawable.img_user_avatar);
		}
		aq.id(R.id.customer_detail_money_text_view).text(Strings.textMoney(customer.getMoney()));
		aq.id(R.id.customer_detail_owe_money_text_view).text(Strings.textMoney(customer.getOweMoney()));
		// Debt of zero or less is drawn dark purple and anything above it in all_color, e.g. 0.00
		// gives dark purple and 12.50 gives all_color.
		if (customer.getOweMoney().compareTo(BigDecimal.ZERO) <= 0) {
			aq.id(R.id.customer_detail_owe_money_text_view).textColor(getResources().getColor(R.color.dark_purple));
		} else {
			aq.id(R.id.customer_detail_owe_money_text_view).textColor(getResources().getColor(R.color.all_color));
		}
		aq.id(R.id.customer_detail_owner_name_text_view).text(Strings.text(customer.getOwnerName()));
		aq.id(R.id.customer_detail_discount_text_view).text(
				String.format("单次%s,疗程卡%s,产品%s", Tools.getDiscountName(customer.getServiceDiscount()), Tools.getDiscountName(customer.getCardDiscount()),
						Tools.getDiscountName(customer.getItemDiscount())));
		// Only the bound mobile is shown here, with no bind button; an unbound customer reads "not
		// bound".
		if (customer.getCustomerUserId() != null) {
			aq.id(R.id.customer_detail_vip_name_text_view).text(customer.getCustomerUserMobile());
		} else {
			aq.id(R.id.customer_detail_vip_name_text_view).text("未绑定");
		}
	}

	private void setListeners() {
		aq.id(R.id.customer_detail_add_visit_text_view).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visit form gets id, name and phone as separate extras, and the nursing-log
				// form below gets "customerId" and "customerName"; neither is opened for a result,
				// so saving there does not refresh this page.
				Bundle bundle = new Bundle();
				bundle.putInt("id", customer.getId());
				bundle.putString("name", customer.getCustomerName());
				bundle.putString("phone", customer.getMobile());
				GoPageUtil.goPage(AcCustomerDetail.this, AcVisitForm.class, bundle);
				UIUtils.anim2Up(AcCustomerDetail.this);
			}
		});
		aq.id(R.id.customer_detail_add_record_text_view).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("customerId", customer.getId());
				bundle.putString("customerName", customer.getCustomerName());
				GoPageUtil.goPage(AcCustomerDetail.this, AcNurseLogForm.class, bundle);
				UIUtils.anim2Up(AcCustomerDetail.this);
			}
		});
		aq.id(R.id.customer_detail_info_linear_layout).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", customer);
				// The profile page is the only one opened with REFRESH_CUSTOMER, so only its reply
				// can reload or close this page.
				GoPageUtil.goPage(AcCustomerDetail.this, AcCustomerProfileDetail.class, bundle, REFRESH_CUSTOMER);
				UIUtils.anim2Left(AcCustomerDetail.this);
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids not listed keep the card tab.
				int type = FRAGMENT_TYPE_CARD;
				switch (checkedId) {
				case R.id.customer_detail_card_radio_button:
					type = FRAGMENT_TYPE_CARD;
					break;
				case R.id.customer_detail_account_radio_button:
					type = FRAGMENT_TYPE_ACCOUNT;
					break;
				case R.id.customer_detail_coupon_radio_button:
					type = FRAGMENT_TYPE_COUPON;
					break;
				case R.id.customer_detail_feed_radio_button:
					type = FRAGMENT_TYPE_FEED;
					break;
				default:
					break;
				}
				changeFragment(type);
			}
		});
	}

	/**
	 * Builds a fresh fragment on every switch and passes the current customer field as its
	 * "customer" argument.
	 */
	private void changeFragment(int type) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment = getFragment(type);
		Bundle bundle = new Bundle();
		bundle.putSerializable("customer", customer);
		fragment.setArguments(bundle);
		transaction.replace(R.id.customer_detail_content_frame_layout, fragment);
		transaction.commit();
	}

	/**
	 * Static and free of activity state; any type outside 0 to 3 returns null.
	 */
	public static Fragment getFragment(int type) {
		Fragment fragment = null;
		switch (type) {
		case FRAGMENT_TYPE_CARD:
			fragment = new FrCustomerOrderList();
			break;
		case FRAGMENT_TYPE_ACCOUNT:
			fragment = new FrCustomerAccountList();
			break;
		case FRAGMENT_TYPE_COUPON:
			fragment = new FrCustomerCouponList();
			break;
		case FRAGMENT_TYPE_FEED:
			fragment = new FeedListFragment();
			break;
		default:
		}
		return fragment;
	}
}
