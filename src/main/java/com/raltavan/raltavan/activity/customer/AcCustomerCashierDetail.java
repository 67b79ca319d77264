/*
 * Shows one customer's cashier page: a header with balance, debt, owner, discounts and VIP
 * binding, plus a tab area below it. The Customer arrives as the "item" extra and is kept in one
 * field that every background fetch overwrites, so the header, the buttons and each newly built
 * tab fragment read whichever copy came last. The recharge, trade, repay and profile pages are
 * opened with request code REFRESH_CUSTOMER, and onActivityResult then either closes this page or
 * re-fetches the customer and resets to the card tab. The VIP button either unbinds after a prompt
 * or starts a QR scan whose result feeds bindCustomerAction.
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
import com.google.gson.JsonSyntaxException;
import com.raltavan.raltavan.activity.account.AcAccountForm;
import com.raltavan.raltavan.activity.account.AcRepayAccount;
import com.raltavan.raltavan.activity.trade.AcTradeForm;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.component.qrview.QrActivity;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.entity.QRInfo;
import com.raltavan.raltavan.fragment.FeedListFragment;
import com.raltavan.raltavan.fragment.customer.FrCustomerAccountList;
import com.raltavan.raltavan.fragment.customer.FrCustomerCardList;
import com.raltavan.raltavan.fragment.customer.FrCustomerCouponList;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWPrompt;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.math.BigDecimal;

public class AcCustomerCashierDetail extends BaseAc {

	/**
	 * Serves twice: as the tab index of the feed list in getFragmentByIndex, and as the request
	 * code of the QR scan in onActivityResult.
	 */
	private static final int FRAGMENT_TYPE_QR = 4;

	/**
	 * Request code (10) for pages that may change the customer; their RESULT_OK reply is handled
	 * in onActivityResult.
	 */
	private static final int REFRESH_CUSTOMER = 0x0000a;

	private Customer customer;
	private FragmentManager fragmentManager;
	private RadioGroup radioGroup;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.main_cashier);
		customer = (Customer) getIntent().getSerializableExtra("item");
		// The fetch runs in the background, so initCustomerInfo right after still reads the intent
		// copy; a successful fetch later redraws only the VIP label and button.
		loadCustomerDate();
		initCustomerInfo();
		// fragmentManager and radioGroup must be set before setListener and loadFragment, which
		// both use them; the card list (index 1) is shown first.
		fragmentManager = getSupportFragmentManager();
		radioGroup = (RadioGroup) findViewById(R.id.navigation_tab);
		setListener();
		loadFragment(1);
	}

	/**
	 * Re-reads the customer by id in the background. On code 0 it replaces the field and sets the
	 * VIP label to the bound mobile with an "unbind" button, or to "not bound" with a "bind"
	 * button; any other code leaves the field and views as they were.
	 */
	private void loadCustomerDate() {
		aq.action(new Action<Customer>() {
			@Override
			public Customer action() {
				return CustomerDao.getInstance().get(customer.getId());
			}
			@Override
			public void callback(int code, String url, Customer object, AjaxStatus status) {
				if (code == 0) {
					customer = object;
					if (object.getCustomerUserId() != null) {
						aq.id(R.id.customer_detail_vip_name_text_view).text(object.getCustomerUserMobile());
						aq.id(R.id.customer_detail_vip_button).text("解绑");
					} else {
						aq.id(R.id.customer_detail_vip_name_text_view).text("未绑定");
						aq.id(R.id.customer_detail_vip_button).text("绑定");
					}
				}
			}
		});
	}

	private void initCustomerInfo() {
		setTitle(Strings.text(customer.getCustomerName()));
		String avatar = customer.getSmallAvatar();
		if (!Strings.isNull(avatar)) {
			aq.id(R.id.imgHead).image(avatar, false, true, aq.id(R.id.imgHead).getImageView().getWidth(), R.drawable.img_user_avatar);
		} else {
			aq.id(R.id.imgHead).getImageView().setImageResource(R.drawable.img_user_avatar);
		}
		aq.id(R.id.tv_main_customer_money).text(Strings.textMoney(customer.getMoney()));
		aq.id(R.id.tv_main_customer_owe).text(Strings.textMoney(customer.getOweMoney()));
		// Debt of zero or less is drawn dark purple and anything above it in all_color, e.g. 0.00
		// gives dark purple and 12.50 gives all_color.
		if (customer.getOweMoney().compareTo(BigDecimal.ZERO) <= 0) {
			aq.id(R.id.tv_main_customer_owe).textColor(getResources().getColor(R.color.dark_purple));
		} else {
			aq.id(R.id.tv_main_customer_owe).textColor(getResources().getColor(R.color.all_color));
		}
		aq.id(R.id.tv_main_own_name).text(Strings.text(customer.getOwnerName()));
		// Lists the three discount names in this order: single service, course card, product.
		aq.id(R.id.tv_main_discount).text(
				String.format("单次%s,疗程卡%s,产品%s", Tools.getDiscountName(customer.getServiceDiscount()),
						Tools.getDiscountName(customer.getCardDiscount()),
						Tools.getDiscountName(customer.getItemDiscount())));
		if (customer.getOweMoney().compareTo(BigDecimal.ZERO) <= 0) {
			aq.id(R.id.tv_main_customer_owe).textColor(getResources().getColor(R.color.dark_purple));
		} else {
			aq.id(R.id.tv_main_customer_owe).textColor(getResources().getColor(R.color.all_color));
		}
	}

	private void setListener() {
		aq.id(R.id.customer_detail_vip_button).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A bound customer (non-null customer user id) gets a confirmation prompt before
				// unbinding; an unbound one opens the QR scanner, whose reply comes back under
				// FRAGMENT_TYPE_QR.
				if (customer.getCustomerUserId() != null) {
					new PWPrompt(AcCustomerCashierDetail.this, "确定解绑顾客", "是否确认解绑" + customer.getCustomerName() + "VIP?").setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									unbindCustomerAction();
								}
							}).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(AcCustomerCashierDetail.this, QrActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, FRAGMENT_TYPE_QR);
				}
			}
		});
		aq.id(R.id.imgHead).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", customer);
				GoPageUtil.goPage(AcCustomerCashierDetail.this, AcCustomerProfileDetail.class, bundle, REFRESH_CUSTOMER);
				UIUtils.anim2Left(AcCustomerCashierDetail.this);
			}
		});
		aq.id(R.id.btn_recharge).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				// The recharge and trade pages both receive the customer under the "account" key.
				bundle.putSerializable("account", customer);
				GoPageUtil.goPage(AcCustomerCashierDetail.this, AcAccountForm.class, bundle, REFRESH_CUSTOMER);
				UIUtils.anim2Up(AcCustomerCashierDetail.this);
			}
		});
		aq.id(R.id.btn_trade).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("account", customer);
				GoPageUtil.goPage(AcCustomerCashierDetail.this, AcTradeForm.class, bundle, REFRESH_CUSTOMER);
				UIUtils.anim2Up(AcCustomerCashierDetail.this);
			}
		});
		// The repay icon and the debt amount both lead to doRepayAction, which checks the debt
		// first.
		aq.id(R.id.imgMainRepay).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doRepayAction();
			}
		});
		aq.id(R.id.tv_main_customer_owe).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doRepayAction();
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tab ids map to fragment indexes 1 to 4; an id not listed leaves 0.
				int checked = 0;
				switch (checkedId) {
				case R.id.cardList:
					checked = 1;
					break;
				case R.id.accountList:
					checked = 2;
					break;
				case R.id.couponList:
					checked = 3;
					break;
				case R.id.customerDetail:
					checked = FRAGMENT_TYPE_QR;
					break;
				}
				loadFragment(checked);
			}
		});
	}

	/**
	 * Binds the customer to the scanned user id in the background, then on code 0 re-fetches
	 * through loadCustomerDate so the VIP label and button show the new binding.
	 */
	private void bindCustomerAction(final int customerUserId) {
		aq.action(new Action<String>() {
			@Override
			public String action() {
				CustomerDao.getInstance().bindCustomerVip(customer, customerUserId);
				return null;
			}

			@Override
			public void callback(int code, String url, String object, AjaxStatus status) {
				if (code == 0) {
					loadCustomerDate();
					UIUtils.showToast(AcCustomerCashierDetail.this, "绑定顾客成功");
				}
			}
		});
	}

	/**
	 * Mirrors bindCustomerAction: it unbinds in the background and on code 0 re-fetches so the
	 * label falls back to "not bound".
	 */
	private void unbindCustomerAction() {
		aq.action(new Action<Object>() {

			@Override
			public Object action() {
				CustomerDao.getInstance().unbindCustomerVip(customer);
				return null;
			}

			@Override
			public void callback(int code, String url, Object object, AjaxStatus status) {
				if (code == 0) {
					loadCustomerDate();
					UIUtils.showToast(AcCustomerCashierDetail.this, "解绑顾客成功");
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies are handled. For REFRESH_CUSTOMER, a reply carrying an Intent
		// closes this page. A reply without one re-fetches the customer, redraws the header even
		// when the fetch fails, and resets to the card tab.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REFRESH_CUSTOMER) {
				if (data != null) {
					onBackPressed();
				} else {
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
							((RadioButton) aq.id(R.id.cardList).getView()).setChecked(true);
							loadFragment(1);
						}
					});
				}
			} else if (requestCode == FRAGMENT_TYPE_QR) {
				// The scanner returns its text under "result". Text that is not valid QRInfo JSON
				// raises JsonSyntaxException, and a toast asks for the right QR code instead of
				// binding.
				Bundle bundle = data.getExtras();
				try {
					QRInfo qrInfo = QRInfo.getFromJson(bundle.getString("result"));
					bindCustomerAction(qrInfo.getId());
				} catch (JsonSyntaxException e) {
					UIUtils.showToast(this, "请确定扫描美业邦二维码");
				}
			}
		}
	}

	/**
	 * Repay opens only when debt is above zero. For example, 0.00 shows an alert that the customer
	 * owes nothing, while 30.00 opens AcRepayAccount with groupType 1.
	 */
	private void doRepayAction() {
		if (customer.getOweMoney().compareTo(BigDecimal.ZERO) <= 0) {
			UIUtils.alert(this, "该顾客没有欠款");
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("customer", customer);
			bundle.putInt("groupType", 1);
			GoPageUtil.goPage(this, AcRepayAccount.class, bundle, REFRESH_CUSTOMER);
			UIUtils.anim2Up(AcCustomerCashierDetail.this);
		}
	}

	/**
	 * Builds a fresh fragment on every switch and passes the current customer field as its
	 * "customer" argument, replacing whatever sits in R.id.content.
	 */
	private void loadFragment(int id) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment = getFragmentByIndex(id);
		Bundle bundle = new Bundle();
		bundle.putSerializable("customer", customer);
		fragment.setArguments(bundle);
		transaction.replace(R.id.content, fragment);
		transaction.commit();
	}

	/** 按索引创建fragment **/
	public Fragment getFragmentByIndex(int index) {
		// Only the card and account lists get mRefreshClickListener, so only they can ask this
		// page to re-fetch the customer; any index other than 1 to 4 returns null.
		Fragment fragment = null;
		switch (index) {
		case 1:
			FrCustomerCardList fragmentCardList = new FrCustomerCardList();
			fragmentCardList.setRefreshClickListener(mRefreshClickListener);
			fragment = fragmentCardList;
			break;
		case 2:
			FrCustomerAccountList fragmentAccount = new FrCustomerAccountList();
			fragmentAccount.setRefreshClickListener(mRefreshClickListener);
			fragment = fragmentAccount;
			break;
		case 3:
			fragment = new FrCustomerCouponList();
			break;
		case FRAGMENT_TYPE_QR:
			fragment = new FeedListFragment();
			break;
		default:
		}
		return fragment;
	}

	/**
	 * Handles re-fetch requests from the list fragments. On code 0 it replaces the field and
	 * redraws the header, but the shown fragment is not rebuilt and keeps the customer it was
	 * given.
	 */
	private FrCustomerAccountList.OnMyRefreshClickListener mRefreshClickListener = new FrCustomerAccountList.OnMyRefreshClickListener() {
		@Override
		public void setOnRefreshCustomer() {
			aq.action(new Action<Customer>() {
				@Override
				public Customer action() {
					return CustomerDao.getInstance().get(customer.getId());
				}
				@Override
				public void callback(int code, String url, Customer object, AjaxStatus status) {
					if (code == 0) {
						customer = object;
						initCustomerInfo();
					}
				}
			});
		}
	};
}
