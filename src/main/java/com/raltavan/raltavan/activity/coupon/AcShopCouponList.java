/*
 * Shows the coupons the shop handed out on a selected day. It is built on BaseAcSelDateCmnList,
 * which supplies the list, the adapter field, and the getData and itemClicked hooks it calls with
 * the chosen date and tapped row. initViews only sets the layout, the title and a
 * ShopCouponAdapter. Each row has a swipe button for voiding: pressing it shows a PWPrompt,
 * confirming runs the delete through aq.action, and a result code of 0 calls the inherited
 * doAction.
 */
package com.raltavan.raltavan.activity.coupon;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.base.BaseAcSelDateCmnList;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.dao.CouponDao;
import com.raltavan.raltavan.model.Coupon;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWPrompt;
import com.raltavan.raltavan.ui.view.xlist.BaseSwipeAdapter;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.Date;
import java.util.List;

public class AcShopCouponList extends BaseAcSelDateCmnList<Coupon> {

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.n_ac_shop_account_list);
        setTitle("送优惠券记录");
        // The inherited adapter field must be set here, because this class does no list wiring of
        // its own.
        adapter = new ShopCouponAdapter(this);
    }

    @Override
    protected List<Coupon> getData(Date startDate) {

        // Always passes page number 1 together with the selected date.
        return CouponDao.getInstance().findCouponsOfShopByDay(startDate, 1);
    }

    @Override
    protected void itemClicked(AdapterView<?> parent, View view, int position, Coupon item, long id) {
        // Null items are skipped. Otherwise the Coupon goes into the Bundle under "coupon" for
        // AcCouponDetail, followed by the slide-left transition.
        if (item != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("coupon", item);
            GoPageUtil.goPage(AcShopCouponList.this, AcCouponDetail.class, bundle);
            UIUtils.anim2Left(AcShopCouponList.this);
        }
    }

    /**
     * Swipe-list adapter whose rows use item_shop_account. Each binding reattaches the void touch
     * listener to that row's swipe button.
     */
    private class ShopCouponAdapter extends BaseSwipeAdapter<Coupon, ShopCouponAdapter.ViewHolder> {

        public ShopCouponAdapter(Context context) {
            super(context, R.layout.item_shop_account);
        }

        @Override
        protected View initView(final int position, ViewHolder holder, Coupon item, View view, final ViewGroup parent) {
            // Only the time is shown, formatted as HH:mm, so a coupon created at 14:05 shows
            // 14:05. The day itself comes from the date selection.
            holder.timeText.setText(Strings.textDate(item.getCreatedAt(), "HH:mm"));
            holder.moneyText.setText(Strings.textMoney(item.getMoney()));
            holder.customerNameText.setText(Strings.text(item.getCustomerName()));
            holder.swipEdit.setText("作废");
            // Only the initial press on the swipe button opens the confirmation and is consumed;
            // other actions return false.
            holder.swipEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }
                    new PWPrompt(getContext(), "作废提示？", "确定作废？").setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(final View v) {
                                    aq.action(
                                            new Action<String>() {
                                                public String action() {
                                                    // The coupon is looked up when the action runs, by
                                                    // the position captured at bind time, rather than
                                                    // from the Coupon bound to the row. Whatever item
                                                    // sits at that position when the user confirms is
                                                    // the one deleted.
                                                    return CouponDao.getInstance()
                                                            .delete((Coupon) getItem(position));
                                                }

                                                public void callback(int code,
                                                        String url,
                                                        String object,
                                                        AjaxStatus status) {
                                                    if (code == 0) {
                                                        UIUtils.showToast(getContext(),
                                                                "作废成功");
                                                        // Unlike the customer coupon list, which removes the
                                                        // item locally, a successful void here calls the
                                                        // inherited doAction. Other result codes show
                                                        // nothing.
                                                        doAction();
                                                    }
                                                }
                                            });
                                }
                            }).show();
                    // Consumes the press so the touch goes no further once the prompt is shown.
                    return true;
                }
            });
            return view;
        }

        @Override
        protected ViewHolder initViewHolder(View convertView, ViewHolder holder) {
            // The holder argument is not used; a fresh ViewHolder is built from convertView's
            // child views on each call.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.item_time);
            viewHolder.moneyText = (TextView) convertView.findViewById(R.id.item_money);
            viewHolder.customerNameText = (TextView) convertView.findViewById(R.id.item_customer_name);
            viewHolder.swipEdit = (TextView) convertView.findViewById(R.id.common_swip_edit);
            return viewHolder;
        }

        public final class ViewHolder {
            public TextView timeText;
            public TextView moneyText;
            public TextView customerNameText;
            public TextView swipEdit;
        }
    }
}
