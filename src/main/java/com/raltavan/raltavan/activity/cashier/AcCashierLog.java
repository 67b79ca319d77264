/*
 * Menu of the shop's cashier record lists, where each row opens a list screen with one integer
 * extra that picks which kind of record it shows. NAMES, PAGES, KEYS and VALUES are parallel
 * arrays indexed by the row position, which setTypedClicked attaches to each row and onClick reads
 * back.
 */
package com.raltavan.raltavan.activity.cashier;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.raltavan.activity.account.AcShopAccountList;
import com.raltavan.raltavan.activity.card.AcShopCardList;
import com.raltavan.raltavan.activity.coupon.AcShopCouponList;
import com.raltavan.raltavan.activity.trade.AcShopTradeList;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

/**
 * 今日收银记录: the shop's account, trade, card and coupon records, each opened on today's date.
 */
public class AcCashierLog extends BaseAc implements View.OnClickListener {

	/**
	 * All four arrays must keep the same length and order, since one row index reads from each of
	 * them.
	 */
	private static final String[] NAMES = {"充值记录", "消费记录", "办疗程卡记录", "划疗程卡记录", "送优惠券记录",
			"还欠款记录", "退疗程卡记录", "退款记录"};
	private static final Class<?>[] PAGES = {AcShopAccountList.class, AcShopTradeList.class, AcShopCardList.class,
			AcShopTradeList.class, AcShopCouponList.class, AcShopAccountList.class, AcShopCardList.class,
			AcShopAccountList.class};
	// extra of each page: actType (account), tradeType, cardType
	private static final String[] KEYS = {"actType", "tradeType", "cardType", "tradeType", null, "actType",
			"cardType", "actType"};
	/**
	 * Extra values per row: account lists use actType 0 for top-ups, 1 for debt repayments and 2
	 * for refunds; trade lists use tradeType 0 for spending and 2 for card use; card lists use
	 * cardType 1 for issued and 3 for returned. The coupon row's 0 is never sent because its key
	 * is null.
	 */
	private static final int[] VALUES = {0, 0, 1, 2, 0, 1, 3, 2};

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_ac_cashier_log);
		setTitle("今日收银记录");
		aq.id(R.id.group_list).adapter(new MyAdapter(this));
	}

	@Override
	public void onClick(View v) {
		int type = BaseGroupListAdapter.getType(v);
		Bundle bundle = new Bundle();
		// For example, row 6 puts cardType 3 into the bundle and opens AcShopCardList with its
		// returned-card records, while the coupon row opens with an empty bundle.
		if (KEYS[type] != null) {
			bundle.putInt(KEYS[type], VALUES[type]);
		}
		GoPageUtil.goPage(this, PAGES[type], bundle);
		UIUtils.anim2Left(this);
	}

	private class MyAdapter extends BaseGroupListAdapter<String> {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// One row per NAMES entry.
			return NAMES.length;
		}

		@Override
		protected View initGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			setGroupTexts("收银记录");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			convertView = getView(R.layout.n_item_customer_cell, convertView);
			setTypedClicked(convertView, childPosition, AcCashierLog.this);
			aq.id(R.id.left_cell_text).text(NAMES[childPosition]);
			return convertView;
		}
	}
}
