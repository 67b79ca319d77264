/*
 * Shows each Shop as a row with its name and address, caching the two text views in a holder so
 * recycled rows only need new text.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.Shop;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * @goal 门店适配器
 */
public class ShopAdapter extends BaseArrayAdapter<Shop, ShopAdapter.ViewHolder> {

    public ShopAdapter(Context c) {
        super(c, R.layout.n_item_shop);
    }

    /**
     * Finds both text views through the base class's aq helper rather than by calling findViewById
     * on convertView.
     */
    @Override
    protected ViewHolder initViewHolder(View convertView, ViewHolder vh) {
        vh = new ViewHolder();
        vh.nameText = aq.id(R.id.item_shop_name).getTextView();
        vh.addressText = aq.id(R.id.item_shop_address).getTextView();
        return vh;
    }

    /**
     * Targets the cached views by reference, so no id lookup runs when a row is rebound.
     */
    @Override
    protected View initView(int position, ViewHolder vh, Shop item, View convertView, ViewGroup parent) {
        aq.id(vh.nameText).text(Strings.text(item.getName()));
        aq.id(vh.addressText).text(Strings.text(item.getAddress()));
        return convertView;
    }

    public static final class ViewHolder {
        public TextView nameText;
        public TextView addressText;
    }

}
