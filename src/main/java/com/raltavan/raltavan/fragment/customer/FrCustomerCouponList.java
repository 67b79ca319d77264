/*
 * Shows a customer's coupons in a paged list, opens a coupon's detail on tap, lets a role-2 user
 * issue a new coupon, and voids coupons through the adapter's item callback. The customer comes
 * from the fragment arguments, and its id is fed to the paged loader, which fetches pages from
 * CouponDao. When the coupon form returns RESULT_OK the list is reset to page 1 and reloaded. A
 * successful void drops that coupon from the adapter without fetching again.
 */
package com.raltavan.raltavan.fragment.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.coupon.AcCouponDetail;
import com.raltavan.raltavan.activity.coupon.AcCouponForm;
import com.raltavan.raltavan.adapter.CustomerCouponAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.CouponDao;
import com.raltavan.raltavan.model.Coupon;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmInvalid;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.util.List;

/**
 * 优惠券
 * 
 */
public class FrCustomerCouponList extends BaseFragment implements
		CustomerCouponAdapter.OnMyListItemClickListener {
	/**
	 * Request code passed when opening the coupon form; onActivityResult matches on it to know the
	 * list must be reloaded.
	 */
	private final static int REFRESH_COUPON = 10;
	private CustomerCouponAdapter adapter;
	private XListView listView = null;
	private PagedListListener<Coupon> listener = null;
	private Customer customer;
	/**
	 * Falls back to 0 when the arguments carry no customer, so the loader still has an id to send.
	 */
	private int customerId;

	@Override
	protected View initViews(View v, Bundle savedInstanceState) {
		customer = (Customer) getArguments().getSerializable("customer");
		customerId = (customer == null) ? 0 : customer.getId();

		aq.id(R.id.common_xlistview_title).gone();

		// only role 2 may hand out coupons
		if (Local.getChageRole() != 2) {
			aq.id(R.id.common_xlistview_relative_layout).gone();
		} else {
			aq.id(R.id.common_xlistview_relative_layout).visible();
			aq.id(R.id.common_xlistview_text_view).text("送优惠券");
		}

		adapter = new CustomerCouponAdapter(getActivity());
		adapter.setListItemClickListener(this);
		// Lets the adapter offer the void action, which reaches setOnItemClick below.
		adapter.setCanDelete(true);

		listView = (XListView) v.findViewById(R.id.common_xlistview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Coupon item = (Coupon) parent.getItemAtPosition(position);
				// Rows that map to no coupon are ignored instead of opening an empty detail
				// screen.
				if (item != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("coupon", item);
					GoPageUtil.goPage(getActivity(), AcCouponDetail.class, bundle);
					UIUtils.anim2Left(getActivity());
				}
			}
		});

		// The listener owns paging: it calls doLoad with the page to fetch and fills the adapter.
		// Only curPage is forwarded, so the page size is left to CouponDao.
		listener = new PagedListListener<Coupon>(aq, listView, adapter) {
			@Override
			protected List<Coupon> doLoad(int curPage, int perPage) {
				return CouponDao.getInstance().findAllByCustomerId(
						customerId, curPage);
			}
		};

		aq.id(R.id.common_xlistview_text_view).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("customer", customer);
				// Passing this fragment and REFRESH_COUPON ties the form's result to
				// onActivityResult below.
				GoPageUtil.goPage(FrCustomerCouponList.this, AcCouponForm.class, bundle, REFRESH_COUPON);
				UIUtils.anim2Up(getActivity());
			}
		});

		doAction();
		return v;
	}

	/**
	 * Starts the first load as soon as the views are built; later reloads come from
	 * onActivityResult.
	 */
	private void doAction() {
		listView.startLoadMore();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void setOnItemClick(final Coupon coupon, final int position) {
		// A confirm popup guards the void; the server call runs only when its button is clicked.
		if (coupon != null) {
			new PWConfirmInvalid(aq.getContext())
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							aq.action(new Action<String>() {
								@Override
								public String action() {
									// The returned string is not inspected; only the code handed
									// to callback decides success.
									return CouponDao.getInstance().delete(
											coupon);
								}

								@Override
								public void callback(int code, String url,
										String object, AjaxStatus status) {
									// Any nonzero code leaves the list untouched and shows no
									// message.
									if (code == 0) {
										UIUtils.showToast(getActivity(),
												"优惠券作废成功");
										// The voided coupon itself is removed, so a reload in between
										// cannot shift the row that is dropped.
										adapter.remove(coupon);
										adapter.notifyDataSetChanged();
									}
								}
							});

						}
					}).show();

		}
	}

	@Override
	public int initInflateView() {
		return R.layout.common_xlistview;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REFRESH_COUPON:
				// Resetting to page 1 before startLoad makes the reload begin from the first page
				// rather than after the last page loaded.
				listener.setCurPage(1);
				listener.startLoad();
				break;
			}
		}
	}

}
