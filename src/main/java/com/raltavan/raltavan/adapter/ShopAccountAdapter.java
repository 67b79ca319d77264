/*
 * Binds Account records to swipeable store-account rows, showing the time as HH:mm, the amount as
 * money and the customer name, plus a swipe action button. The owner sets an account type, which
 * picks the button label. It also registers a listener, which receives that type and the row
 * position when the button is pressed.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.model.Account;
import com.raltavan.raltavan.ui.view.xlist.BaseSwipeAdapter;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * @goal 门店账号适配器
 */
public class ShopAccountAdapter extends BaseSwipeAdapter<Account, ShopAccountAdapter.ViewHolder> {

    /**
     * Read twice: when a row is bound (to pick the label) and when the button is touched (for the
     * callback). A change therefore reaches callbacks at once but reaches labels only after the
     * rows rebind.
     */
    private int accountType;
    private OnMyListItemClickListener clickListener;

    public ShopAccountAdapter(Context c) {
        super(c, R.layout.item_shop_account);
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    @Override
    protected View initView(final int position, ViewHolder vh, Account item, View convertView,
                            ViewGroup parent) {
        vh.timeText.setText(Strings.textDate(item.getTime(), "HH:mm"));
        vh.moneyText.setText(Strings.textMoney(item.getMoney()));
        vh.customerNameText.setText(Strings.text(item.getCustomerName()));
        // Type 1 shows "还欠款"; any other value, including the default 0, shows "作废".
        if (accountType == 1) {
            vh.swipEdit.setText("还欠款");
        } else {
            vh.swipEdit.setText("作废");
        }
        // Fires on the press itself rather than on release. It returns true to consume ACTION_DOWN
        // and false for every other action. A new listener is attached on each bind so that the
        // captured position matches the row the recycled view now shows.
        vh.swipEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (clickListener != null) {
                        clickListener.setOnItemClick(accountType, position);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        return convertView;
    }

    @Override
    protected ViewHolder initViewHolder(View convertView, ViewHolder vh) {
        vh = new ViewHolder();
        vh.timeText = (TextView) convertView.findViewById(R.id.item_time);
        vh.moneyText = (TextView) convertView.findViewById(R.id.item_money);
        vh.customerNameText = (TextView) convertView.findViewById(R.id.item_customer_name);
        vh.swipEdit = (TextView) convertView.findViewById(R.id.common_swip_edit);
        return vh;
    }

    public static final class ViewHolder {
        public TextView timeText;
        public TextView moneyText;
        public TextView customerNameText;
        public TextView swipEdit;
    }

    public void setListItemClickListener(OnMyListItemClickListener onOderListItemClickListener) {
        clickListener = onOderListItemClickListener;
    }

    /**
     * Receives the adapter's current account type and the bound row position.
     */
    public interface OnMyListItemClickListener {
        public void setOnItemClick(int clickType, int position);
    }

}
