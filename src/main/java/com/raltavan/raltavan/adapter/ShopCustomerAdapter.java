/*
 * Binds Customer records to rows of a side-grouped customer list, showing the avatar, gender icon,
 * name, mobile, balance and owed amount. The owed amount is coloured according to whether it is
 * above zero.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseSideGroupAdapter;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.math.BigDecimal;

public class ShopCustomerAdapter extends BaseSideGroupAdapter<Customer, ShopCustomerAdapter.ViewHolder> {

    public ShopCustomerAdapter(Context context) {
        super(context, R.layout.item_cashier_customer);
    }

    @Override
    protected ViewHolder initViewHolder(View convertView, ViewHolder vh) {
        vh = new ViewHolder();
        vh.avatar = (ImageView) convertView.findViewById(R.id.item_shop_customer_avatar);
        vh.gender = (ImageView) convertView.findViewById(R.id.item_shop_customer_gender);
        vh.nameText = (TextView) convertView.findViewById(R.id.item_shop_customer_name);
        vh.mobileText = (TextView) convertView.findViewById(R.id.item_shop_customer_mobile);
        vh.money = (TextView) convertView.findViewById(R.id.tv_customer_money);
        vh.oweMoney = (TextView) convertView.findViewById(R.id.tv_customer_owe);
        return vh;
    }

    @Override
    protected View initViews(int position, ViewHolder vh, Customer customer, View convertView,
                             ViewGroup parent) {

        // When Strings.isNull reports no URL, the default avatar is set directly. Otherwise the
        // image is loaded at the view's current width, passing the default avatar resource along.
        // Android reports that width as 0 before the view has been laid out.
        String url = customer.getSmallAvatar();
        if (!Strings.isNull(url)) {
            aq.id(vh.avatar).image(url, false, true, vh.avatar.getWidth(), R.drawable.img_user_avatar);
        } else {
            vh.avatar.setImageResource(R.drawable.img_user_avatar);
        }

        // Gender -1 hides the icon but keeps its space (INVISIBLE, not GONE). 0 shows the women
        // icon, and any other value, such as 1, shows the man icon. Each branch sets visibility
        // because recycled rows keep the previous state.
        if (customer.getGender() == -1) {
            vh.gender.setVisibility(View.INVISIBLE);
        } else if (customer.getGender() == 0) {
            vh.gender.setVisibility(View.VISIBLE);
            vh.gender.setImageResource(R.drawable.icon_sex_women);
        } else {
            vh.gender.setVisibility(View.VISIBLE);
            vh.gender.setImageResource(R.drawable.icon_sex_man);
        }
        vh.nameText.setText(Strings.text(customer.getCustomerName()));
        vh.mobileText.setText(Strings.text(customer.getMobile()));
        vh.money.setText(Strings.textMoney(customer.getMoney()));
        vh.oweMoney.setText(Strings.textMoney(customer.getOweMoney()));
        // getOweMoney must be non-null, since compareTo is called on it directly. Zero or less,
        // for example 0.00 or -5, uses dark_purple; a positive amount such as 12.50 uses
        // all_color. compareTo ignores scale, so 0 and 0.00 both count as zero.
        if (customer.getOweMoney().compareTo(BigDecimal.ZERO) <= 0) {
            vh.oweMoney.setTextColor(aq.getContext().getResources().getColor(R.color.dark_purple));
        } else {
            vh.oweMoney.setTextColor(aq.getContext().getResources().getColor(R.color.all_color));
        }
        return convertView;
    }

    public static final class ViewHolder {
        public TextView mobileText;
        public ImageView gender;
        public TextView nameText;
        public ImageView avatar;
        public TextView money;
        public TextView oweMoney;
    }

}
