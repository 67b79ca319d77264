/*
 * Shows the details of one trade loaded by the id from the intent. Users whose role is 2 see a
 * void button; confirming it deletes the trade, returns RESULT_OK to the list that opened this
 * screen and closes it.
 */
package com.raltavan.raltavan.activity.trade;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.adapter.TradeDetailAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.TradeDao;
import com.raltavan.raltavan.model.Trade;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmInvalid;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

/**
 * 消费記錄详情
 */
public class AcTradeDetail extends BaseAc {

	private TradeDetailAdapter adapter;
	private int tradeId;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.group_list_detail);
		setTitle("详情");
		// 角色 2 可作废交易
		if(Local.getChageRole() == 2) {
			setRightText("作废");
		}
		// Defaults to 0 when the caller passes no id.
		tradeId = getIntent().getIntExtra("tradeId", 0);
		adapter = new TradeDetailAdapter(this);
		aq.id(R.id.group_list_detail).adapter(adapter).getView();
		// action fetches the trade and callback gets its status code; the adapter is filled only
		// when the code is 0.
		aq.action(new Action<Trade>() {
			@Override
			public Trade action() {
				return TradeDao.getInstance().get(tradeId);
			}

			@Override
			public void callback(int code, String url, Trade object,
					AjaxStatus status) {
				if(code == 0) {
					adapter.setData(object);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}


	@Override
	public void onRightClick() {
		super.onRightClick();
		// The role is checked again here, so the delete path runs only for role 2 even if the base
		// class calls onRightClick.
		if(Local.getChageRole() == 2) {
			// Only the id is set; the delete call is given this stub instead of the loaded trade.
			final Trade trade = new Trade();
			trade.setId(tradeId);
			new PWConfirmInvalid(aq.getContext()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aq.action(new Action<String>() {
						@Override
						public String action() {
							return TradeDao.getInstance().delete(trade);
						}
						@Override
						public void callback(int code, String url, String object, AjaxStatus status) {
							if(code == 0) {
								UIUtils.showToast(AcTradeDetail.this, "作废成功");
								// RESULT_OK is set before leaving, so the trade lists see it and
								// remove or reload the voided trade.
								setResult(RESULT_OK);
								onBackPressed();
								finish();
							}
						}
					});
				}
			}).show();
		}
	}

}
