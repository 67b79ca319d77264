/*
 * Fills the rows of a card's usage history from TradeItem records. Each row shows the creation
 * date, the number of uses followed by "次", the customer's signature image and up to three
 * employee names.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.TradeItem;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class ShopCardDetailAdapter extends BaseArrayAdapter<TradeItem, ShopCardDetailAdapter.ViewHolder> {

    private OnMyListItemClickListener clickListener;

    public ShopCardDetailAdapter(Context c) {
        super(c, R.layout.n_item_consume_num);
    }

    /**
     * When a signature exists, it is loaded by id through the aq helper. Otherwise the image is
     * cleared, because a recycled row would still show the previous item's signature.
     */
    @Override
    protected View initView(final int position, ViewHolder vh, final TradeItem item, View convertView,
                            ViewGroup parent) {
        vh.timeText.setText(Strings.textDate(item.getCreatedAt()));
        vh.numText.setText(Strings.text(item.getCount()) + "次");
        if (item.getLargeSignature() != null) {
            aq.id(R.id.item_customer_sign).image(item.getLargeSignature());
        } else {
            vh.customerSign.setImageDrawable(null);
        }

        // Joins the three names with single spaces, so names A, B and C give "A B C". Each part
        // passes through Strings.text first, and so does the joined result.
        StringBuilder sb = new StringBuilder();
        sb.append(Strings.text(item.getEmployee1Name())).append(" ");
        sb.append(Strings.text(item.getEmployee2Name())).append(" ");
        sb.append(Strings.text(item.getEmployee3Name()));
        vh.employeeNameText.setText(Strings.text(sb.toString()));

        if (Local.getChageRole() == 2) {

        }

        return convertView;
    }

    @Override
    protected ViewHolder initViewHolder(View convertView, ViewHolder vh) {
        vh = new ViewHolder();
        vh.timeText = (TextView) convertView.findViewById(R.id.item_time);
        vh.numText = (TextView) convertView.findViewById(R.id.item_consume_num);
        vh.employeeNameText = (TextView) convertView.findViewById(R.id.item_employee_name);
        vh.customerSign = (ImageView) convertView.findViewById(R.id.item_customer_sign);
        return vh;
    }

    public static final class ViewHolder {
        public TextView timeText;
        public ImageView customerSign;
        public TextView numText;
        public TextView employeeNameText;
    }

    public void setListItemClickListener(OnMyListItemClickListener onCardDetailListItemClickListener) {
        clickListener = onCardDetailListItemClickListener;
    }

    public interface OnMyListItemClickListener {
        /**
         * Hands the whole TradeItem back with its position rather than an action code.
         */
        public void setOnItemClick(TradeItem cardDetail, int position);
    }
}
