/*
 * Binds Trade records to the item_customer_trade row layout. initViewHolder looks up the time,
 * trade type name and product names text views into a ViewHolder, and initView writes one trade's
 * values into them, formatting the time with Strings.textDate.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.Trade;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class CustomerTradeListAdapter extends BaseArrayAdapter<Trade, CustomerTradeListAdapter.ViewHolder> {

    public CustomerTradeListAdapter(Context context) {

        super(context, R.layout.item_customer_trade);
    }

    @Override
    protected ViewHolder initViewHolder(View view, ViewHolder holder) {

        // The holder argument is ignored, and a new holder is built from the given view each time.
        ViewHolder h = new ViewHolder();

        h.timeText = (TextView) view.findViewById(R.id.item_time);
        h.tradeTypeNameText = (TextView) view.findViewById(R.id.item_trade_type_name);
        h.productNameText = (TextView) view.findViewById(R.id.item_product_name);

        return h;
    }

    @Override
    protected View initView(int position, ViewHolder holder, Trade item, View convertView, ViewGroup parent) {

        holder.timeText.setText(Strings.textDate(item.getTime()));
        holder.tradeTypeNameText.setText(Strings.text(item.getTradeTypeName()));
        holder.productNameText.setText(Strings.text(item.getProductNames()));

        // The given convertView is returned unchanged apart from its three text values.
        return convertView;
    }

    public static final class ViewHolder {

        public TextView timeText;
        public TextView tradeTypeNameText;
        public TextView productNameText;
    }
}
