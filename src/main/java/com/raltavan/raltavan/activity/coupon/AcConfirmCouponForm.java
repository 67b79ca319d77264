/*
 * Shows a read-only confirmation of a coupon about to be given to a customer, and saves it when
 * the right button is pressed. The customer and coupon arrive as serializable intent extras. The
 * inner adapter reads both fields to build a two-group list: one customer row, then an amount row
 * and an expiry row. On confirm, the coupon gets the customer's id and is inserted through
 * CouponDao. Only a result code of 0 shows a toast, notifies the app and closes the screen.
 */
package com.raltavan.raltavan.activity.coupon;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.CouponDao;
import com.raltavan.raltavan.model.Coupon;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * 
 * @description 送优惠卷 确认
 */
public class AcConfirmCouponForm extends BaseAc {
	private Customer customer = new Customer();
	private Coupon coupon = new Coupon();
	private MyAdapter adapter;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// These extras replace the default objects created at the field declarations; if an extra
		// is absent, getSerializableExtra leaves the field null.
		customer = (Customer) getIntent().getSerializableExtra("customer");
		coupon = (Coupon) getIntent().getSerializableExtra("coupon");

		setContentView(R.layout.ac_group_list);
		setTitle("送优惠券确认");
		setLeftText("取消");
		setRightText("确定");

		adapter = new MyAdapter(this);
		aq.id(R.id.group_list).adapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRightClick() {
		// The customer id is copied onto the coupon just before the insert, so the saved record is
		// linked to that customer.
		coupon.setCustomerId(customer.getId());

		aq.action(new Action<String>() {
			@Override
			public String action() {
				return CouponDao.getInstance().insert(coupon);
			}

			@Override
			public void callback(int code, String url, String object, AjaxStatus status) {
				// Any other code leaves the screen open, and this callback shows no message.
				if (code == 0) {
					UIUtils.showToast(AcConfirmCouponForm.this, "送优惠券成功");

					// Passes this form's class and 0 to the application's sendRequest, then backs
					// out of the confirmation.
					getApp().sendRequest(AcCouponForm.class, 0);
					onBackPressed();
				}
			}
		});
	}

	// ****Adapter****
	private class MyAdapter extends BaseGroupListAdapter<Coupon> {
		/**
		 * Row type ids returned by getChildType; they must stay within 0 to getChildTypeCount() -
		 * 1 (here 0 to 2) for type-based view recycling to work.
		 */
		public static final int CHILD_TYPE_CUSTOMER = 0;
		public static final int CHILD_TYPE_MONEY = 1;
		public static final int CHILD_TYPE_DATE = 2;

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Group 0 holds the single customer row and group 1 holds the amount and date rows;
			// any other position has no children.
			switch (groupPosition) {
			case 0:
				return 1;
			case 1:
				return 2;
			}

			return 0;
		}

		@Override
		public View initGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			aq.id(R.id.header);

			switch (groupPosition) {
			case 0:
				aq.text("选择顾客");
				break;
			case 1:
				aq.text("优惠券信息");
				break;
			}

			return convertView;
		}

		@Override
		public View getChildView(int section, int row, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = getView(R.layout.item_common_sel, convertView);
			aq.id(R.id.item_action).gone();

			// The row's content is chosen by its type, so getChildType and getChildrenCount must
			// agree on the layout.
			int type = this.getChildType(section, row);

			switch (type) {
			case CHILD_TYPE_CUSTOMER:
				aq.id(R.id.item_name).text("顾客");
				aq.id(R.id.item_content).text(Strings.text(customer.getCustomerName()));
				break;
			case CHILD_TYPE_MONEY:
				aq.id(R.id.item_name).text("金额");
				aq.id(R.id.item_content).text(Strings.textMoney(coupon.getMoney()));
				break;
			case CHILD_TYPE_DATE:
				aq.id(R.id.item_name).text("有效期至");
				aq.id(R.id.item_content).text(Strings.textDate(coupon.getExpiredDate()));
				break;
			}

			return view;
		}

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			// Example: (0,0) gives CUSTOMER, (1,0) gives MONEY and (1,1) gives DATE; any later row
			// in group 1 would also map to DATE.
			if (groupPosition == 0) {
				return CHILD_TYPE_CUSTOMER;
			}

			if (childPosition == 0) {
				return CHILD_TYPE_MONEY;
			}

			return CHILD_TYPE_DATE;
		}

		@Override
		public int getChildTypeCount() {
			return 3;
		}
	}
}
