/*
 * Shows deal orders as rows with the customer's avatar, name, mobile number, order time and deal
 * title. initViewHolder finds the views once and gives the mobile number a tap-to-call action.
 * initView fills one order into them and makes the deal title open DealOrderListActivity for that
 * deal. setCheckType stores a mode value that initView reads to decide whether the product name is
 * hidden.
 */
package com.raltavan.raltavan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavan.raltavan.activity.dealorder.DealOrderListActivity;
import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.DealOrder;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * 团购订单列表Adapter
 */
public class DealOrderListAdapter extends BaseArrayAdapter<DealOrder, DealOrderListAdapter.ViewHolder> {

    /**
     * Starts at -1. Values 1 and 2 make initView hide the product name view.
     */
    private int checkType = -1;

    public DealOrderListAdapter(Context context) {
        super(context, R.layout.dealorder_list_item);
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    @Override
    protected ViewHolder initViewHolder(View view, ViewHolder holder) {
        ViewHolder h = new ViewHolder();
        h.productimg = (ImageView) view.findViewById(R.id.dealorder_list_item_cover_circle_image_view);
        h.timetv = (TextView) view.findViewById(R.id.dealorder_list_item_order_time_text_view);
        h.nametv = (TextView) view.findViewById(R.id.dealorder_list_item_customer_name_text_view);
        h.mobiletv = (TextView) view.findViewById(R.id.dealorder_list_item_customer_mobile_text_view);
        h.mobiletv.setTextColor(Color.BLUE);
        // This listener is attached once per holder, not per bind. It reads the number from the
        // view's current text at tap time, so it still dials the right number after the row is
        // rebound.
        h.mobiletv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phoneNo = ((TextView) v).getText().toString();
                // The displayed text is appended to a tel: URI and started as an ACTION_CALL
                // intent.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo));
                aq.getContext().startActivity(intent);
            }
        });
        h.producttv = (TextView) view.findViewById(R.id.dealorder_list_item_product_name_text_view);
        return h;
    }

    @Override
    protected View initView(int pos, ViewHolder holder, final DealOrder item, View convertView,
            ViewGroup parent) {
        holder.nametv.setText(Strings.text(Strings.text(item.getCustomerName())));
        // The creation time is shown through Strings.getFriendlyTime, not as a raw date.
        holder.timetv.setText(Strings.getFriendlyTime(item.getCreatedAt()));
        holder.mobiletv.setText(Strings.text(item.getCustomerMobile()));
        if (checkType == 1 || checkType == 2) {
            aq.id(R.id.dealorder_list_item_product_name_text_view).gone();
        }
        holder.producttv.setText(Strings.text(item.getDealTitle()));
        // A tap opens DealOrderListActivity with this order's dealId and a type of 2. The context
        // is cast to Activity for the anim2Left transition, so the adapter must be created with an
        // Activity context.
        holder.producttv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("dealId", item.getDealId());
                bundle.putInt("type", 2);
                GoPageUtil.goPage(getContext(), DealOrderListActivity.class, bundle);
                UIUtils.anim2Left((Activity) getContext());
            }
        });
        // The customer's small avatar is loaded at the image view's current width, with
        // img_user_avatar as the fallback drawable.
        aq.id(holder.productimg).image(item.getCustomerSmallAvatar(), false, true,
                holder.productimg.getWidth(), R.drawable.img_user_avatar);
        return convertView;
    }

    public static final class ViewHolder {
        private ImageView productimg;
        private TextView timetv;
        private TextView nametv;
        private TextView mobiletv;
        private TextView producttv;

    }
}
