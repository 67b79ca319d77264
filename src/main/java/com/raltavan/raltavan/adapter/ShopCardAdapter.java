/*
 * Binds Card records to swipeable rows showing the time as HH:mm, the customer name and the
 * product name, with a swipe button always labelled "作废". Pressing the button reports a fixed code
 * of 1 and the row position to the registered listener. With no listener, the press is still
 * consumed and nothing else happens.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.ui.view.xlist.BaseSwipeAdapter;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class ShopCardAdapter extends BaseSwipeAdapter<Card, ShopCardAdapter.ViewHolder> {

    /**
     * Stays null until setListItemClickListener is called.
     */
    private OnMyListItemClickListener clickListener;

    public ShopCardAdapter(Context c) {
        super(c, R.layout.item_shop_trade);
    }

    @Override
    protected View initView(final int position, ViewHolder vh, Card item, View convertView,
                            ViewGroup parent) {
        vh.timeText.setText(Strings.textDate(item.getTime(), "HH:mm"));
        vh.customerNameText.setText(Strings.text(item.getCustomerName()));
        vh.productNameText.setText(Strings.text(item.getProductName()));
        vh.swipEdit.setText("作废");
        // Acts on ACTION_DOWN rather than on a full click, returning true to keep the touch and
        // false for other actions. It is re-attached on each bind so the captured position tracks
        // the row that a recycled view now shows.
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
     * Reads ids from the item_shop_trade layout, the same one ShopTradeAdapter uses, so both
     * adapters expect these four views to exist there.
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
     * This adapter always passes 1 as the first argument; the second is the bound position.
     */
    public interface OnMyListItemClickListener {
        public void setOnItemClick(int fuction, int position);
    }
}
