/*
 * Shows the limited-time-offer menu and sends taps on its entries to the offer list, the offer
 * form or the offer order list. initViews builds the menu only when the launching intent carries
 * type 20. onClick then asks MarketingAdapter which entry a tapped view stands for and opens the
 * matching screen with a slide animation.
 */
package com.raltavan.raltavan.activity.deal;

import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.raltavan.raltavan.activity.dealorder.DealOrderListActivity;
import com.raltavan.raltavan.adapter.MarketingAdapter;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

public class DealActivity extends BaseAc implements View.OnClickListener {

	// 类别(1 限时优惠商品列表, 2添加限时优惠商品, 3限时优惠订单列表)
	public static final int DEAL_LIST = 1;
	public static final int DEAL_ADD = 2;
	public static final int DEAL_ORDER_LIST = 3;

	private int type;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_group_list);
		// A missing extra reads as 0. Any value other than 20 leaves the list without an adapter
		// and the title unset.
		type = getIntent().getIntExtra("type", 0);
		if (type == 20) {
			setTitle("限时优惠");
			initAdapter(20);
		}
	}

	/**
	 * @param auth
	 *            菜单分组类型
	 */
	private void initAdapter(int auth) {
		aq.id(R.id.header).gone();
		MarketingAdapter adapter = new MarketingAdapter(this);
		adapter.setGroupType(auth);
		aq.id(R.id.group_list).adapter(adapter);
		adapter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This local shadows the type field. Its value comes from the tapped view, and anything
		// other than DEAL_LIST, DEAL_ADD or DEAL_ORDER_LIST opens nothing.
		int type = MarketingAdapter.getType(v);
		switch (type) {
		case DEAL_LIST:
			GoPageUtil.goPage(this, DealListActivity.class);
			UIUtils.anim2Left(this);
			break;
		case DEAL_ADD:
			GoPageUtil.goPage(this, DealFormActivity.class);
			UIUtils.anim2Up(this);
			break;
		case DEAL_ORDER_LIST:
			Bundle bundle = new Bundle();
			// Type 0 is sent with no deal, while DealListActivity sends type 1 together with a
			// chosen deal.
			bundle.putInt("type", 0);
			GoPageUtil.goPage(this, DealOrderListActivity.class, bundle);
			UIUtils.anim2Left(this);
			break;
		}
	}

}
