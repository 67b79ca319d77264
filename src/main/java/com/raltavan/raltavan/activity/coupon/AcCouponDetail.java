/*
 * Shows one coupon's details by reloading it from CouponDao, using the id of the coupon passed in
 * the "coupon" extra, and then filling a two-group list. The adapter is created first but attached
 * to the list only in the callback after a result code of 0, so no rows render until the reload
 * succeeds. Group 0 has eight fixed information rows. Group 1 has one row per usage record in the
 * coupon's item list, and tapping a record opens the trade detail screen for that record's id.
 */
package com.raltavan.raltavan.activity.coupon;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.trade.AcTradeDetail;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.CouponDao;
import com.raltavan.raltavan.model.Coupon;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * 优惠劵详情
 */
public class AcCouponDetail extends BaseAc {

	private MyAdapter adapter;
	private Coupon coupon = new Coupon();

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_group_list);
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, coupon stays the empty object created at the field declaration.
		if (bundle != null) {
			coupon = (Coupon) bundle.getSerializable("coupon");
		}
		setTitle("详情");

		adapter = new MyAdapter(this);
		doAction();
	}

	private void doAction() {
		aq.action(new Action<Coupon>() {
			@Override
			public Coupon action() {
				return CouponDao.getInstance().get(coupon.getId());
			}

			@Override
			public void callback(int code, String url, Coupon object, AjaxStatus status) {
				if (code == 0) {
					// The loaded object replaces the passed-in coupon; every adapter method reads
					// this field, so the list shows the reloaded copy.
					coupon = object;

					// Attaching the adapter here rather than in initViews keeps the list empty
					// until the data has arrived.
					aq.id(R.id.group_list).adapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	// ****Adapter****
	private class MyAdapter extends BaseGroupListAdapter<Coupon> {
		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Group 0 has 8 rows, type through note. Group 1 has one row per entry in
			// lstCouponItem, so 3 usage records give 3 rows. Any other group has none.
			return groupPosition == 0 ? 8 : (groupPosition == 1 ? coupon.getLstCouponItem().size() : 0);
		}

		/**
		 * 赋予相应的文字
		 * @param category
		 * @param content
		 */
		private void setChildGroupText(final String category, final String content) {
			// Used only for rows inflated with n_item_common_cell, which hold the label and detail
			// text views.
			aq.id(R.id.textLabel).text(category);
			aq.id(R.id.detailTextLabel).text(content);
		}

		@Override
		public View initGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			aq.id(R.id.header);

			switch (groupPosition) {
			case 0:
				aq.text("");
				break;
			case 1:
				// The usage-record header is blank when there are no records, so an empty group
				// shows no title.
				if (coupon.getLstCouponItem().size() == 0) {
					aq.text("");
				} else {
					aq.text("使用记录");
				}
				break;
			}

			return convertView;
		}

		@Override
		public View getChildView(int section, int row, boolean isLastChild, View convertView, ViewGroup parent) {
			// Rows 0 to 6 use the common label/detail cell and row 7 uses the note cell, matching
			// the count of 8 from getChildrenCount.
			if (section == 0) {
				if (row == 0) {
					convertView = getView(R.layout.n_item_common_cell, convertView);
					this.setChildGroupText("类型", Strings.text(coupon.getCouponTypeName()));
				} else if (row == 1) {
					convertView = getView(R.layout.n_item_common_cell, convertView);
					this.setChildGroupText("送劵时间", Strings.textDate(coupon.getCreatedAt(), "yyyy-MM-dd HH:mm"));
				} else if (row == 2) {
					convertView = getView(R.layout.n_item_common_cell, convertView);
					this.setChildGroupText("前台", Strings.text(coupon.getCashierName()));
				} else if (row == 3) {
					convertView = getView(R.layout.n_item_common_cell, convertView);
					this.setChildGroupText("顾客", Strings.text(coupon.getCustomerName()));
				} else if (row == 4) {
					convertView = getView(R.layout.n_item_common_cell, convertView);
					this.setChildGroupText("总金额", Strings.textMoney(coupon.getTotalMoney()));
				} else if (row == 5) {
					convertView = getView(R.layout.n_item_common_cell, convertView);
					// kind 为 1 时显示使用状态
					if (coupon.getKind() != null) {
						// Beyond the two cases above, a null kind sets neither text for this row.
						if (coupon.getKind() == 1) {
							this.setChildGroupText("状态", coupon.isUsed() ? "已用" : "未用");
							// 否则显示剩余金额
						} else {
							this.setChildGroupText("剩余金额", Strings.textMoney(coupon.getMoney()));
						}
					}
				} else if (row == 6) {
					convertView = getView(R.layout.n_item_common_cell, convertView);
					this.setChildGroupText("有效期至", Strings.textDate(coupon.getExpiredDate()));
				} else if (row == 7) {
					convertView = getView(R.layout.n_item_note_cell, convertView);
					aq.id(R.id.remark_cell_text).text(Strings.text(coupon.getNote()));
				}
			} else {
				// Each usage row reads lstCouponItem at the row index, so the row must stay below
				// the list size that getChildrenCount reported.
				convertView = getView(R.layout.item_shop_coupon, convertView);
				if (coupon != null) {
					aq.clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							// The record's id is sent as "tradeId", so tapping a usage row opens
							// the trade it belongs to, with a leftward slide animation.
							bundle.putInt("tradeId", coupon.getLstCouponItem().get(row).getId());
							GoPageUtil.goPage(AcCouponDetail.this, AcTradeDetail.class, bundle);
							UIUtils.anim2Left(AcCouponDetail.this);
						}
					});
					aq.id(R.id.item_time)
							.text(Strings.textDate(coupon.getLstCouponItem().get(row).getTime(), "yyyy-MM-dd"));

					aq.id(R.id.item_customer_name).text(
							Strings.textMoney(coupon.getLstCouponItem().get(row).getCouponMoney()));
					aq.id(R.id.item_product_name).text(Strings.text(coupon.getLstCouponItem().get(row).getProductNames()));
				}
			}
			return convertView;
		}
	}
}
