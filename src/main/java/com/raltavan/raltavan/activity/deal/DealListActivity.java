/*
 * Lists limited-time offers page by page and turns each item's button taps into edit, order-list
 * or share navigation. PagedListListener drives loading through doLoad. onResume restarts from
 * page 1 each time the screen shows, so changes made in the form appear on return.
 */
package com.raltavan.raltavan.activity.deal;

import android.os.Bundle;

import com.raltavan.raltavan.activity.AcWebView;
import com.raltavan.raltavan.activity.dealorder.DealOrderListActivity;
import com.raltavan.raltavan.adapter.DealListAdapter;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.DealDao;
import com.raltavan.raltavan.model.Deal;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.util.List;

public class DealListActivity extends BaseAc implements DealListAdapter.OnMyListItemClickListener {

	// 菜单类型
	private static final int TYPE_EDIT = 0;

	private DealListAdapter adapter;
	private XListView xListView;

	private PagedListListener<Deal> listener;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.common_xlistview);
		setTitle("限时优惠列表");
		adapter = new DealListAdapter(this);
		adapter.setListItemClickListener(this);
		xListView = (XListView) aq.id(R.id.common_xlistview).getView();
		xListView.setAdapter(adapter);
		listener = new PagedListListener<Deal>(aq, xListView, adapter) {
			protected List<Deal> doLoad(int curPage, int perPage) {
				// perPage is ignored, because DealDao.findDealsByPage receives only the page
				// number.
				return DealDao.getInstance().findDealsByPage(curPage);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting to page 1 before startLoadMore reloads the list from the start on every
		// resume, including the first one after initViews.
		listener.setCurPage(1);
		xListView.startLoadMore();
	}

	@Override
	public void setOnItemClick(Deal deal, int type) {
		Bundle bundle = new Bundle();
		if (type == 0) {// 编辑
			bundle.putSerializable("deal", deal);
			// TYPE_EDIT (0) is passed as the fourth argument. No onActivityResult is handled here;
			// the list is refreshed by onResume instead.
			GoPageUtil.goPage(this, DealFormActivity.class, bundle, TYPE_EDIT);
			UIUtils.anim2Up(this);
		} else if (type == 1) {// 订单
			bundle.putSerializable("deal", deal);
			bundle.putInt("type", 1);
			GoPageUtil.goPage(this, DealOrderListActivity.class, bundle);
			UIUtils.anim2Left(this);
		} else if (type == 2) {// 分享
			// The share URL combines the deal id with the company, user and shop ids of the
			// current user from Local.getUser().
			String url = DealDao.getInstance().getDealShare(deal.getId(),Local.getUser().getCompanyId(), Local.getUser().getId(),Local.getUser().getShopId() );
			AcWebView.openDeal(this, url);
			UIUtils.anim2Left(this);
		
		}
	}
}
