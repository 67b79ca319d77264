/*
 * Shows one customer's archive as a grouped list and routes taps on its rows to the order, visit
 * and log screens or to the phone dialer. The customer id comes from the arguments. The full
 * record is fetched from CustomerDao in customerGetAction, which runs from the base class's
 * doSomething hook and again when a result with request code 1001 comes back OK. The fetched
 * record is kept in customerInfo and handed to the adapter, and the click handler reads names and
 * numbers from that copy.
 */
package com.raltavan.raltavan.fragment.customer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.order.AcCustomerOrderList;
import com.raltavan.raltavan.activity.record.AcCustomerLog;
import com.raltavan.raltavan.activity.visit.AcCustomerVisitList;
import com.raltavan.raltavan.adapter.FrCustomerGroupAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

/**
 * 顾客档案. 顾客的基本信息
 * 
 */
public class FrCustomerDetail extends BaseFragment implements View.OnClickListener {
	/** 不可点击 */
	public static final int NO_CLICK = 0;
	/** 疗程 */
	public static final int CUSTOMER_ORDER = 4;
	/** 回访 */
	public static final int CUSTOMER_VISIT = 5;
	/** 日志 */
	public static final int CUSTOMER_RECORD = 7;
	/** 拨打手机 */
	public static final int CUSTOMER_MOBILE = 8;
	/** 拨打电话 */
	public static final int CUSTOMER_PHONE = 10;

	/**
	 * Id used for every fetch and passed to the opened screens; it is 0 when no customer was
	 * passed.
	 */
	private int id = 0;
	/**
	 * Stays null until the first fetch succeeds. The order, visit, mobile and phone cases in
	 * onClick read from it.
	 */
	Customer customerInfo = null;
	private FrCustomerGroupAdapter adapter = null;
	private Customer customer;

	private void customerGetAction() {
		aq.action(new Action<Customer>() {
			@Override
			public Customer action() {
				return CustomerDao.getInstance().get(id);
			}

			@Override
			public void callback(int code, String url, Customer getCustomer, AjaxStatus status) {
				// A failed fetch or a null record leaves the data already on screen in place.
				if (code == 0 && getCustomer != null) {
					customerInfo = getCustomer;
					adapter.setData(getCustomer);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void doSomething() {
		super.doSomething();
		customerGetAction();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			customerGetAction();
		}
	}

	@Override
	protected View initViews(View v, Bundle savedInstanceState) {
		setTitle("顾客档案");
		customer = (Customer) getArguments().getSerializable("customer");
		this.id = (customer == null) ? 0 : customer.getId();
		adapter = new FrCustomerGroupAdapter(getActivity());
		adapter.setOnClickListener(this);
		aq.id(R.id.listview).adapter(adapter).getView();
		return v;
	}

	@Override
	public void onClick(View v) {
		// The adapter tags each clickable row with one of the type constants above. NO_CLICK and
		// any unknown value fall to default and do nothing.
		int type = BaseGroupListAdapter.getType(v);
		Bundle bundle = new Bundle();
		switch (type) {
		case CUSTOMER_ORDER:
			// The order list takes "customerId", while the visit list below takes "id", so the key
			// differs per target screen.
			bundle.putInt("customerId", id);
			bundle.putString("customerName", customerInfo.getCustomerName());
			GoPageUtil.goPage(getActivity(), AcCustomerOrderList.class, bundle);
			UIUtils.anim2Left(getActivity());
			break;
		case CUSTOMER_VISIT:
			bundle.putInt("id", id);
			bundle.putString("customerName", customerInfo.getCustomerName());
			bundle.putString("customerMobile", customerInfo.getMobile());
			GoPageUtil.goPage(getActivity(), AcCustomerVisitList.class, bundle);
			UIUtils.anim2Left(getActivity());
			break;
		case CUSTOMER_RECORD:
			bundle.putInt("customerId", id);
			GoPageUtil.goPage(getActivity(), AcCustomerLog.class, bundle);
			UIUtils.anim2Left(getActivity());
			break;
		case CUSTOMER_MOBILE:
			String mobile = customerInfo.getMobile();
			// A null or empty number does nothing, so the dialer never opens with a bare "tel:"
			// URI.
			if (!TextUtils.isEmpty(mobile)) {
				try {
					Uri uri = Uri.parse("tel:" + mobile);
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
				} catch (Exception e) {
					// startActivity throws when no app can handle the dial intent, and that is
					// shown as an alert instead.
					UIUtils.alert(getActivity(), "此设备不支持电话功能");
				}
			}
			break;
		case CUSTOMER_PHONE:
			String phone = customerInfo.getPhone();
			if (!TextUtils.isEmpty(phone)) {
				try {
					Uri uri = Uri.parse("tel:" + phone);
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
				} catch (Exception e) {
					UIUtils.alert(getActivity(), "此设备不支持电话功能");
				}
			}
			break;
		default:
			break;
		}// switch
	}

	@Override
	public int initInflateView() {
		return R.layout.n_fr_customer_detail;
	}
}
