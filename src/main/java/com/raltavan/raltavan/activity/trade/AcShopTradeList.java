/*
 * Lists the shop's trades of one type for the selected date, using a base class that drives date
 * selection and calls getData. The intent's tradeType sets both the DAO filter and the title.
 * Tapping a row remembers the trade and opens its detail screen; if that screen returns OK, the
 * remembered trade is removed from the adapter without a reload. The adapter's item button with
 * type 1 asks for confirmation, deletes the trade at that position and reloads.
 */
package com.raltavan.raltavan.activity.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.base.BaseAcSelDateCmnList;
import com.raltavan.raltavan.adapter.ShopTradeAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.dao.TradeDao;
import com.raltavan.raltavan.model.Trade;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmInvalid;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.util.Date;
import java.util.List;

/**
 * 消费记录
 */
public class AcShopTradeList extends BaseAcSelDateCmnList<Trade> implements ShopTradeAdapter.OnMyListItemClickListener{

    // 交易类型0.消费;1.办疗程;2.划疗程
	private int tradeType;

	private static final int RESULT_TRADE_DETAIL = 10;
	/**
	 * Last trade opened in the detail screen; onActivityResult removes this one.
	 */
	private Trade trade;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_shop_trade_list);

		// Defaults to 1 when the extra is missing; values other than 0, 1 and 2 leave the title
		// unset.
		tradeType = getIntent().getIntExtra("tradeType", 1);
		if(tradeType == 1) {
			setTitle("办疗程卡记录");
		} else if(tradeType == 0) {
			setTitle("消费记录");
		} else if(tradeType == 2) {
			setTitle("划疗程卡记录");
		}
		adapter = new ShopTradeAdapter(this);
		((ShopTradeAdapter)adapter).setListItemClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == RESULT_TRADE_DETAIL) {
			// Only the local copy is dropped, so the list updates without a new query.
			if(trade != null) {
				adapter.remove(trade);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected List<Trade> getData(Date date) {
		return TradeDao.getInstance().findTradesOfShop(tradeType, date);
	}

	@Override
	protected void itemClicked(AdapterView<?> parent, View view, int position, Trade item, long id) {
		trade = item;
		Bundle bundle = new Bundle();
		bundle.putInt("tradeId", item.getId());
		GoPageUtil.goPage(this, AcTradeDetail.class, bundle, RESULT_TRADE_DETAIL);
		UIUtils.anim2Left(this);
	}

	@Override
	protected boolean itemLongClicked(AdapterView<?> parent, View view, int position, Trade item, long id) {
		// Long clicks keep the base behaviour.
		return super.itemLongClicked(parent, view, position, item, id);
	}

	@Override
	public void setOnItemClick(int type, final int position) {
		// Only button type 1 (void) is handled; other types do nothing.
		if(type == 1) {
			new PWConfirmInvalid(aq.getContext()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aq.action(new Action<String>() {
						@Override
						public String action() {
							// The trade is read from the adapter by position when the dialog is
							// confirmed; action's return value reaches callback as object.
							return TradeDao.getInstance().delete((Trade)adapter.getItem(position));
						}
						@Override
						public void callback(int code, String url, String object, AjaxStatus status) {
							// Code 0 marks success; on any other code the list is left as it is.
							if(code == 0) {
								UIUtils.showToast(AcShopTradeList.this, "作废成功");
								// The whole list is reloaded so the voided trade drops out.
								doAction();
							}
						}
					});
				}
			}).show();
		}
	}

}
