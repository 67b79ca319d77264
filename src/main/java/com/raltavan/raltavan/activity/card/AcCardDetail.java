/*
 * Shows one card's details and the trade items booked against it. initViews reads the card id,
 * wires the list and adapter, then calls doAction. doAction loads the card through CardDao and
 * fills the header fields and the list. The adapter's item callback deletes a trade through
 * TradeDao and drops it from the shared tradeItems list. Returning from the trade detail screen
 * with RESULT_OK reloads everything through doAction.
 */
package com.raltavan.raltavan.activity.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.trade.AcTradeDetail;
import com.raltavan.raltavan.adapter.ShopCardDetailAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.CardDao;
import com.raltavan.raltavan.dao.TradeDao;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.model.Trade;
import com.raltavan.raltavan.model.TradeItem;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;
import com.ty.raltavan.view.MultiListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 开卡消费项目
 */
public class AcCardDetail extends BaseAc implements ShopCardDetailAdapter.OnMyListItemClickListener {

    /**
     * Holds the rows shown in the list. doAction swaps it for the loaded card's list, and
     * setOnItemClick removes deleted items from it before handing it back to the adapter.
     */
    private List<TradeItem> tradeItems = new ArrayList<>();

    private ShopCardDetailAdapter adapter;

    private MultiListView listView;

    /**
     * Request code for the trade detail screen; onActivityResult matches on it to know when to
     * reload.
     */
    private static final int RESULT_TRADE_DETAIL = 10;

    private int cardId;//卡的ID信息

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.card_detail);
        setTitle("详情");
        // Defaults to 0 when the intent carries no card id, and that value is still passed to
        // CardDao.get.
        cardId = getIntent().getIntExtra("cardId", 0);
        adapter = new ShopCardDetailAdapter(this);
        adapter.setListItemClickListener(this);
        listView = (MultiListView) findViewById(R.id.card_detail_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle b = new Bundle();
                // The trade id comes from the adapter's item at the tapped position. Opening the
                // screen for a result lets onActivityResult refresh the card when it comes back.
                b.putInt("tradeId", ((TradeItem) adapter.getItem(i)).getTradeId());
                GoPageUtil.goPage(AcCardDetail.this, AcTradeDetail.class, b, RESULT_TRADE_DETAIL);
                UIUtils.anim2Left(AcCardDetail.this);
            }
        });

        listView.setAdapter(adapter);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);

        doAction();
    }

    private void doAction() {
        aq.action(new Action<Card>() {

            @Override
            public Card action() {
                return CardDao.getInstance().get(cardId);
            }

            @Override
            public void callback(int code, String url, Card object, AjaxStatus status) {
                // Only a zero code with a non-null card updates the screen; otherwise the current
                // contents stay as they are.
                if (code == 0 && object != null) {
                    // The old list is emptied, then the field is pointed at the card's own item
                    // list, which later deletions work on.
                    tradeItems.clear();
                    tradeItems = object.getTradeItems();
                    aq.id(R.id.card_detail_tv_product_name).text(Strings.text(object.getProductName()));
                    aq.id(R.id.card_detail_tv_time).text(
                            Strings.textDate(object.getTime(), "yyyy-MM-dd HH:mm"));
                    aq.id(R.id.card_detail_tv_cashier_name).text(Strings.text(object.getCashierName()));
                    aq.id(R.id.card_detail_tv_money).text(Strings.textMoney(object.getMoney()));
                    aq.id(R.id.card_detail_tv_total_count).text(Strings.text(object.getCount()) + "次");
                    aq.id(R.id.card_detail_tv_remain_count).text(
                            Strings.text(object.getRemainCount()) + "次");
                    aq.id(R.id.card_detail_tv_return).text(object.isReturned() ? "已退" : "正常");
                    // A returned card reveals the signature section. Its image is set only when a
                    // large return signature exists, otherwise the section shows without a
                    // picture.
                    if (object.isReturned()) {
                        aq.id(R.id.card_detail_rel_sign).visible();
                        if (object.getLargeReturnSignature() != null)
                            aq.id(R.id.card_detail_iv_sign).image(object.getLargeReturnSignature());
                    }
                    adapter.setData(object.getTradeItems());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setOnItemClick(final TradeItem item, int position) {
        // A null item does nothing. Otherwise a Trade carrying only the item's trade id is built
        // and passed to TradeDao.delete.
        if (item != null) {
            final Trade trade = new Trade();
            trade.setId(item.getTradeId());
            aq.action(new Action<String>() {

                @Override
                public String action() {
                    return TradeDao.getInstance().delete(trade);
                }

                @Override
                public void callback(int code, String url, String object, AjaxStatus status) {
                    // Only on code 0 is the toast shown and the row removed locally. The card is
                    // not reloaded, so the remaining-count fields keep their old values until the
                    // next doAction.
                    if (code == 0) {
                        UIUtils.showToast(AcCardDetail.this, "作废成功");
                        tradeItems.remove(item);
                        adapter.setData(tradeItems);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored. Only RESULT_OK from the trade
        // detail request triggers a reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_TRADE_DETAIL:
                    doAction();
                    break;
            }
        }
    }

}
