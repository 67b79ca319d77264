/*
 * Binds Trade records to swipeable rows showing the time as HH:mm, the customer name and the
 * product names, with a swipe button always labelled "作废". A press on that button sends a fixed
 * code of 1 and the row position to the registered listener. When none is set, the press is
 * swallowed.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.model.Trade;
import com.raltavan.raltavan.ui.view.xlist.BaseSwipeAdapter;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class ShopTradeAdapter extends BaseSwipeAdapter<Trade, ShopTradeAdapter.ViewHolder> {

    /**
     * Stays null until setListItemClickListener is called.
     */
    private OnMyListItemClickListener clickListener;

    public ShopTradeAdapter(Context c) {
        super(c, R.layout.item_shop_trade);
    }

    @Override
    protected View initView(final int position, ViewHolder vh, Trade item, View convertView,
                            ViewGroup parent) {
        vh.timeText.setText(Strings.textDate(item.getTime(), "HH:mm"));
        vh.customerNameText.setText(Strings.text(item.getCustomerName()));
        vh.productNameText.setText(Strings.text(item.getProductNames()));
        vh.swipEdit.setText("作废");
        // Triggers on ACTION_DOWN, returning true so the press is kept, and returns false for
        // moves and releases. It is set again on each bind, so the captured position belongs to
        // the row the recycled view currently shows.
        vh.swipEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (clickListener != null) {
                        clickListener.setOnItemClick(1, position);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        return convertView;
    }

    /**
     * Uses the same item_shop_trade ids as ShopCardAdapter; a layout change affects both lists.
     */
    @Override
    protected ViewHolder initViewHolder(View convertView, ViewHolder vh) {
        vh = new ViewHolder();
        vh.timeText = (TextView) convertView.findViewById(R.id.item_time);
        vh.customerNameText = (TextView) convertView.findViewById(R.id.item_customer_name);
        vh.productNameText = (TextView) convertView.findViewById(R.id.item_product_name);
        vh.swipEdit = (TextView) convertView.findViewById(R.id.common_swip_edit);
        return vh;
    }

    public static final class ViewHolder {
        public TextView timeText;
        public TextView customerNameText;
        public TextView productNameText;
        public TextView swipEdit;
    }

    public void setListItemClickListener(OnMyListItemClickListener onOderListItemClickListener) {
        clickListener = onOderListItemClickListener;
    }

    /**
     * This adapter always passes 1 as the first argument, alongside the bound position.
     */
    public interface OnMyListItemClickListener {
        public void setOnItemClick(int fuction, int position);
    }

}
