/*
 * Shows a paged, pull-to-refresh list of deal order records. initViews reads the list type and the
 * deal or deal id from the intent extras, binds the adapter, and attaches a PagedListListener
 * whose doLoad picks the DAO query by type. loadData then requests the first page.
 */
package com.raltavan.raltavan.activity.dealorder;

import android.os.Bundle;

import com.raltavan.raltavan.adapter.DealOrderListAdapter;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.DealOrderDao;
import com.raltavan.raltavan.model.Deal;
import com.raltavan.raltavan.model.DealOrder;
import com.ty.raltavan.R;

import java.util.List;

/**
 * 预约记录 列表.
 */
public class DealOrderListActivity extends BaseAc {
	public static final int DEAL_ORDERS_ALL = 0;  // 全部预约记录
	public static final int DEAL_ORDERS = 1;  // 本项目的预约记录
	public static final int DEAL_ORDERS_DEAIL= 2;  // 本项目的预约记录
	

	// view
	private XListView xListView;

	// param
	private int dealId;
	private int type ;
	private Deal deal;

	// adapter
	private DealOrderListAdapter adapter;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.common_xlistview);
		setTitle("限时优惠预约记录");
		Bundle bundle = getIntent().getExtras();
		// With no bundle or no "type" extra, the screen falls back to listing all orders.
		type = bundle != null ? bundle.getInt("type",DEAL_ORDERS_ALL) : DEAL_ORDERS_ALL;
		// All view and adapter setup sits inside this check, so a launch without extras leaves the
		// list unbound and xListView null.
		if (bundle != null) {
			dealId = bundle.getInt("dealId");
			deal = (Deal) bundle.getSerializable("deal");
			xListView = (XListView) aq.id(R.id.common_xlistview).getView();
			xListView.setPullRefreshEnable(true);
			xListView.setPullLoadEnable(true);
			adapter = new DealOrderListAdapter(this);
			adapter.setCheckType(type);
			xListView.setAdapter(adapter);
			new PagedListListener<DealOrder>(aq, xListView, adapter) {
				@Override
				protected List<DealOrder> doLoad(int curPage, int perPage) {
					// DEAL_ORDERS queries by the serialized deal's id, and DEAL_ORDERS_DEAIL
					// queries by the plain dealId extra. Any other type lists every order. For
					// example, type 2 with dealId 7 calls findDealOrdersByPage(7, curPage).
					return type == DEAL_ORDERS ? DealOrderDao.getInstance().findDealOrdersByPage(deal.getId(),
							curPage) :  type == DEAL_ORDERS_DEAIL ?   DealOrderDao.getInstance().findDealOrdersByPage(dealId, curPage) : 
								DealOrderDao.getInstance().findAllDealOrdersByPage(curPage);
				}
			};
			loadData();
		}
	}

	/**
	 * The first page is fetched by triggering the list's load-more path, which the
	 * PagedListListener above answers.
	 */
	private void loadData() {
		xListView.startLoadMore();
	}
}
