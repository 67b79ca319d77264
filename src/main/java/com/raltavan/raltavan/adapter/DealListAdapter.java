/*
 * Fills deal_list_item rows for Deal records and sends button taps to one registered listener.
 * initView sets the title, original price, current price, order count and cover image by view ID.
 * It then wires the edit, order list and share buttons so that each tap calls
 * OnMyListItemClickListener.setOnItemClick with the row's deal and one of the TYPE_ codes. The
 * listener is set through setListItemClickListener, and while it is null, taps do nothing.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.Deal;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class DealListAdapter extends BaseArrayAdapter<Deal, DealListAdapter.ViewHolder> {

    /**
     * These codes are passed as the type argument of setOnItemClick, so one listener can tell
     * which of the three buttons was tapped.
     */
    public final int TYPE_DEAL_EDIT = 0;
    public final int TYPE_DEAL_ORDER_LIST = 1;
    public final int TYPE_DEAL_SHSRE = 2;

    private OnMyListItemClickListener clickListener;

    public DealListAdapter(Context context) {
        super(context, R.layout.deal_list_item);
    }

    @Override
    protected ViewHolder initViewHolder(View view, ViewHolder holder) {
        ViewHolder h = new ViewHolder();
        return h;
    }

    @Override
    protected View initView(final int pos, ViewHolder holder, final Deal deal, View convertView,
            ViewGroup parent) {

        aq.id(R.id.deal_list_item_product_name_text_view).text(Strings.text(deal.getTitle()));
        // Both prices are prefixed with the fullwidth yen sign U+FFE5 before the Strings.textMoney
        // value.
        aq.id(R.id.deal_list_item_discount_text_view).text("\uffe5" + Strings.textMoney(deal.getOriginalPrice()));
        aq.id(R.id.deal_list_item_price_text_view).text("\uffe5" + Strings.textMoney(deal.getPrice()));
        aq.id(R.id.deal_list_item_order_count_text_view).text(Strings.text(deal.getDealOrdersCount()));
        // When the deal has no small cover, the img_user_avatar drawable is shown instead.
        if(deal.getSmallCover() != null){
            aq.id(R.id.deal_list_item_cover_image_view).image(deal.getSmallCover());
        } else {
            aq.id(R.id.deal_list_item_cover_image_view).image(R.drawable.img_user_avatar);
        }
        // The edit button is shown and wired only when the user from Local.getUser() has type 2.
        // Otherwise it is set to gone, so it takes no layout space.
        if (Local.getUser().getUserType() == 2) {
            aq.id(R.id.deal_list_item_edit_click_text_view).visible();
            aq.id(R.id.deal_list_item_edit_click_text_view).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.setOnItemClick(deal, TYPE_DEAL_EDIT);
                    }
                }
            });
        } else {
            aq.id(R.id.deal_list_item_edit_click_text_view).gone();
        }
        // New listeners are attached on every bind. Each one captures the final deal parameter, so
        // a tap reports the deal this row was last bound to.
        aq.id(R.id.deal_list_item_order_click_text_view).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.setOnItemClick(deal, TYPE_DEAL_ORDER_LIST);
                }
            }
        });
        aq.id(R.id.deal_list_item_share_click_text_view).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.setOnItemClick(deal, TYPE_DEAL_SHSRE);
                }
            }
        });
        return convertView;
    }

    public static final class ViewHolder {
        public TextView couponMoney;
        public TextView couponName;
        public ImageView couponSelected;
    }

    /**
     * There is one callback for all three buttons, and the type argument is TYPE_DEAL_EDIT,
     * TYPE_DEAL_ORDER_LIST or TYPE_DEAL_SHSRE.
     */
    public interface OnMyListItemClickListener {
        void setOnItemClick(Deal data, int type);
    }

    /**
     * This replaces any earlier listener. Passing null makes every button tap a no-op, because
     * each onClick checks for null.
     */
    public void setListItemClickListener(OnMyListItemClickListener onDealListItemClickListener) {
        this.clickListener = onDealListItemClickListener;
    }
}
