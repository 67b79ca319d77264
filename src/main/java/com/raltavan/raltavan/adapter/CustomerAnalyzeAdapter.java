/*
 * Fills a ranked list of customer analysis rows with a 1-based position, name, two money amounts,
 * a count and an avatar. View lookups are held in a ViewHolder built once for each inflated row.
 * The label and avatar are set through the inherited aq helper rather than through the holder.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.Analyze;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class CustomerAnalyzeAdapter extends BaseArrayAdapter<Analyze, CustomerAnalyzeAdapter.ViewHolder> {

	public static final class ViewHolder {
		public TextView	numText;
		public TextView	nameText;
		public TextView	moneyText;
		public TextView	accountMoneyText;
		public TextView	countOrShopText;
	}

	public CustomerAnalyzeAdapter(Context c) {
		super(c, R.layout.item_customer_analyze);
	}

	@Override
	protected ViewHolder initViewHolder(View convertView, ViewHolder holder) {
		holder = new ViewHolder();
		holder.nameText = (TextView) convertView.findViewById(R.id.analyze_list_name_text_view);
		holder.accountMoneyText = (TextView) convertView.findViewById(R.id.analyze_list_account_money_text_view);
		holder.moneyText = (TextView) convertView.findViewById(R.id.analyze_list_money_text_view);
		holder.countOrShopText = (TextView) convertView.findViewById(R.id.analyze_list_count_or_shop_text_view);
		holder.numText = (TextView) convertView.findViewById(R.id.analyze_list_num_text_view);
		return holder;
	}

	@Override
	protected View initView(final int position, ViewHolder holder, final Analyze analyze, View convertView, ViewGroup parent) {
		// The rank comes from the list position, not from the data, so position 0 shows "1" and
		// the order of the data sets the rank.
		holder.numText.setText(Strings.text(position + 1));
		holder.nameText.setText(Strings.text(analyze.getName()));
		holder.moneyText.setText(Strings.textMoney(analyze.getMoney()));
		holder.accountMoneyText.setText(Strings.textMoney(analyze.getAccountMoney()));
		// The count fills the field whose label is set to a fixed arrival text just below.
		holder.countOrShopText.setText(Strings.text(analyze.getCount()));
		aq.id(R.id.analyze_list_shop_or_count).text("到店:");
		// A null small avatar falls back to the bundled default user image, so a recycled row
		// never keeps the last customer's picture.
		if (analyze.getSmallAvatar() != null) {
			aq.id(R.id.analyze_list_avatar_image_view).image(analyze.getSmallAvatar());
		} else {
			aq.id(R.id.analyze_list_avatar_image_view).image(R.drawable.img_user_avatar);
		}
		return convertView;
	}

}
