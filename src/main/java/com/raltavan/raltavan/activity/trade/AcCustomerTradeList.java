/*
 * Shows one customer's trades as a paged list. The customer id comes from the intent.
 * PagedListListener asks doLoad for each page, and doLoad queries the DAO by page number. Tapping
 * a trade opens its detail screen for a result; an OK result resets paging to page 1 and loads
 * again.
 */
package com.raltavan.raltavan.activity.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltavan.raltavan.adapter.CustomerTradeListAdapter;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.TradeDao;
import com.raltavan.raltavan.model.Trade;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.util.List;

public class AcCustomerTradeList extends BaseAc {

	private PagedListListener<Trade> listListener;
	private XListView listView;
	private CustomerTradeListAdapter adapter;
	/**
	 * Stays null when the intent has no extras; it is passed to the DAO as it is.
	 */
	private Integer customerId;
	private static final int RESULT_TRADE_DETAIL = 10;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_customer_trade_list);
		setTitle("消费记录");

		// 获取待打开客户
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
			customerId = bundle.getInt("id");
		adapter = new CustomerTradeListAdapter(this);
		listView = (XListView) aq.id(R.id.customer_trade_list).getView();

		listListener = new PagedListListener<Trade>(aq, listView, adapter) {

			@Override
			protected List<Trade> doLoad(int curPage, int perPage) {
				// Only the page number reaches the DAO; perPage is not passed, so page size is
				// decided by the DAO.
				return TradeDao.getInstance().findTradesOfCustomer(customerId, curPage);
			}
		};

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Trade item = (Trade) parent.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putInt("tradeId", item.getId());
				// The request code lets onActivityResult tell this screen's detail returns apart
				// from other results.
				GoPageUtil.goPage(AcCustomerTradeList.this, AcTradeDetail.class, bundle, RESULT_TRADE_DETAIL);
				UIUtils.anim2Left(AcCustomerTradeList.this);
			}
		});
		doAction();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen sets RESULT_OK only after voiding the trade, so the list is refreshed
		// only in that case.
		if (resultCode == RESULT_OK && requestCode == RESULT_TRADE_DETAIL) {
			// 处理返回事件
			// 刷新数据列表
			listListener.setCurPage(1);
			// Without the page reset, loading would continue after the last page instead of
			// reloading from the start.
			listView.startLoadMore();
		}
	}

	private void doAction() {
		// Starts the first page load through the list's load-more path.
		listView.startLoadMore();
	}
}
