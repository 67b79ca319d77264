/*
 * Shows each VisitTemplateCategory as one header line made of its name and its template count.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.VisitTemplateCategory;
import com.ty.raltavan.R;

public class SmsMessageListViewAdapter extends BaseArrayAdapter<VisitTemplateCategory, SmsMessageListViewAdapter.ViewHolder> {


    public SmsMessageListViewAdapter(Context context) {
        super(context, R.layout.item_sms_list);
    }

    @Override
    protected ViewHolder initViewHolder(View convertView, ViewHolder vh) {
        vh = new ViewHolder();
        vh.categoryName = (TextView) convertView.findViewById(R.id.smsMessageHead);
        return vh;
    }

    @Override
    protected View initView(int position, ViewHolder vh, VisitTemplateCategory item, View convertView, ViewGroup parent) {
        // Builds name(count): a category named Birthday with 3 templates reads "Birthday(3)".
        vh.categoryName.setText(item.getName()+"("+item.getVisitTemplatesCount()+")");
        return convertView;
    }


    /**
     * Unlike the other holders here, this class is not static, so each instance keeps a reference
     * to its adapter.
     */
    public final class ViewHolder {
        private TextView categoryName;
    }

}
