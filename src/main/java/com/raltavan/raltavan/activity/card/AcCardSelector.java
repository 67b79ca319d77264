/*
 * Lets the user tick one or more of a customer's usable cards and returns them to the caller. open
 * starts the screen with the current trade items and a customer id. doAction loads that customer's
 * usable cards from CardDao, indexes them by id and pre-ticks cards already referenced by the
 * trade items. Rows flip entries in checkedMap. The right-hand "完成" button turns the ticked ids
 * back into Card objects and returns them as "selCards", which onResult reads from the result
 * intent.
 */
package com.raltavan.raltavan.activity.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.CardDao;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.model.Product;
import com.raltavan.raltavan.model.TradeItem;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcCardSelector extends BaseAc {

    public static final int SELECTOR_MULTI = 0;
    public static final int SELECTOR_SINGLE = 1;

    private List<Card> cardsFilter = new ArrayList<>();

    private CardDao cardDao = CardDao.getInstance();

    private List<Card> cards;

    /**
     * Maps card id to its ticked state. Unticking stores false rather than removing the key, so
     * onRightClick must test each value, not just the keys.
     */
    private Map<Integer, Boolean> checkedMap;

    private int customerId;
    /**
     * Built from each fresh load and used to turn ticked ids back into Card objects.
     */
    private Map<Integer, Card> cardMap;

    private List<TradeItem> tradeItems;

    @Override
    @SuppressLint("UseSparseArrays")
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.ac_group_list);
        setTitle("选择卡项");
        setRightText("完成");
        Bundle b = getIntent().getExtras();
        if (b != null) {
            tradeItems = (List<TradeItem>) b.getSerializable("tradeItems");
            // customerId stays 0 when the extra is absent.
            customerId = b.getInt("customerId", 0);
        }
        checkedMap = new HashMap<Integer, Boolean>();
        cards = new ArrayList<Card>();
        adapter = new MyAdapter(this);
        aq.id(R.id.group_list).adapter(adapter);
        aq.id(R.id.filter_edit).gone();
        doAction(customerId);
    }

    private MyAdapter adapter;

    private void doAction(final int customerId) {
        aq.action(new Action<List<Card>>() {

            @Override
            public List<Card> action() {
                return cardDao.findUsableByCustomerId(customerId);
            }

            @Override
            public void callback(int code, String url, List<Card> object, AjaxStatus status) {
                // On code 0 the list and index are replaced. The ticks are then rebuilt from
                // scratch out of the incoming trade items' card ids, so manual ticks from earlier
                // are lost on reload.
                if (code == 0) {
                    cards = object;
                    cardMap = Card.listToMap(cards);
                    checkedMap.clear();
                    for (TradeItem tradeItem : tradeItems) {
                        checkedMap.put(tradeItem.getCardId(), true);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRightClick() {
        // This local list shadows the cards field. Its order follows HashMap iteration over
        // checkedMap, not the display order.
        ArrayList<Card> cards = new ArrayList<Card>();

        for (Map.Entry<Integer, Boolean> en : checkedMap.entrySet()) {
            if (en.getValue()) {
                cards.add(cardMap.get(en.getKey()));
            }
        }
        // An empty selection only shows a toast and keeps the screen open.
        if (cards.size() == 0) {
            UIUtils.showToast(this, "请选择卡项");
        } else {
            setResultData(cards);
        }

    }

    private void setResultData(ArrayList<Card> cards) {
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("selCards", cards);
        i.putExtras(b);
        // The result is set before onBackPressed closes the screen, so the caller receives the
        // selection.
        setResult(Activity.RESULT_OK, i);
        onBackPressed();
    }

    public static void open(Activity activity, int reqCode, List<TradeItem> tradeItems,
            int customerId) {
        Bundle b = new Bundle();

        b.putSerializable("tradeItems", (Serializable) tradeItems);
        b.putInt("customerId", customerId);

        GoPageUtil.goPage(activity, AcCardSelector.class, b, reqCode);

    }

    /**
     * Returns null when the intent has no "selCards" extra; data itself must not be null.
     */
    public static List<Card> onResult(Intent data) {
        List<Card> selCards = null;
        if (data.hasExtra("selCards")) {
            selCards = (List<Card>) data.getSerializableExtra("selCards");
        }
        return selCards;
    }

    private class MyAdapter extends BaseGroupListAdapter<Product> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getGroupCount() {
            // One group holds every loaded card as a child row.
            return 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return cards.size();
        }

        @Override
        protected View initGroupView(int group, boolean isExpand, View convertView, ViewGroup parent) {
            // The header is blanked because the single group needs no title.
            aq.id(R.id.header).text("");
            return convertView;
        }

        @Override
        public View getChildView(int group, int child, boolean isLastChild, View convertView,
                ViewGroup parent) {
            View v = getView(R.layout.item_common_multi_sel, convertView);
            final Card card = cards.get(child);
            aq.id(R.id.item_name).text(Strings.text(card.getProductName()));

            aq.id(R.id.item_content);
            // TODO 单位是硬编码
            aq.text(String.format("剩余%d次", card.getRemainCount()));

            final Integer cardId = card.getId();
            // isChecked is captured when the row is bound. The listener stores its negation and
            // refreshes, so each tap flips the state and the rebind picks up the new value.
            final boolean isChecked = Strings.isTrue(checkedMap.get(cardId));
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    checkedMap.put(card.getId(), !isChecked);
                    adapter.notifyDataSetChanged();

                }
            };
            aq.id(R.id.item_checked).checked(isChecked).clicked(clickListener);
            // The checkbox and the whole row share one listener, so tapping either toggles the
            // card.
            aq.id(v).clicked(clickListener);

            return v;
        }
    }
}
