/*
 * Fills ranked list rows with Analyze records, using the item_customer_analyze layout.
 * initViewHolder caches five text views in a ViewHolder. initView writes the rank, name, count and
 * two money amounts from one record, then sets a fixed count label and the avatar image for that
 * row.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.Analyze;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class AnalyzeAdapter extends BaseArrayAdapter<Analyze, AnalyzeAdapter.ViewHolder> {

    public AnalyzeAdapter(Context context) {

        super(context, R.layout.item_customer_analyze);
    }

    @Override
    protected ViewHolder initViewHolder(View convertView, ViewHolder holder) {
        holder = new ViewHolder();
        holder.nameText = (TextView) convertView.findViewById(R.id.analyze_list_name_text_view);
        holder.countText = (TextView) convertView.findViewById(R.id.analyze_list_count_or_shop_text_view);
        holder.accountMoneyText = (TextView) convertView.findViewById(R.id.analyze_list_account_money_text_view);
        holder.moneyText = (TextView) convertView.findViewById(R.id.analyze_list_money_text_view);//消费金额
        holder.numText = (TextView) convertView.findViewById(R.id.analyze_list_num_text_view);//排名序号
        return holder;
    }

    @Override
    protected View initView(int position, ViewHolder holder, Analyze analyze, View convertView, ViewGroup parent) {

        // The rank is the 1-based list position, so the first row shows 1. It follows list order,
        // not any value stored in the record.
        holder.numText.setText(Strings.text(position + 1));
        holder.nameText.setText(Strings.text(analyze.getName()));
        holder.countText.setText(Strings.text(analyze.getCount()));
        holder.accountMoneyText.setText(Strings.textMoney(analyze.getAccountMoney()));
        holder.moneyText.setText(Strings.textMoney(analyze.getMoney()));

        // The label text is written on every bind, whatever the record holds.
        aq.id(R.id.analyze_list_shop_or_count).text("客数:");
        // An image is set in both branches, so a row whose record has no small avatar shows the
        // bundled default img_user_avatar rather than keeping an earlier image.
        if (analyze.getSmallAvatar() != null) {
            aq.id(R.id.analyze_list_avatar_image_view).image(analyze.getSmallAvatar());
        } else {
            aq.id(R.id.analyze_list_avatar_image_view).image(R.drawable.img_user_avatar);
        }
        return convertView;
    }

    public static final class ViewHolder {
        public TextView nameText, countText, accountMoneyText, moneyText, numText;
    }
}
