/*
 * Lists visit records, one row per Visit, through a holder that caches the row's three text views.
 * initViewHolder looks the views up once per inflated row. initView fills them for each position
 * with a friendly time, the channel and the content.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.Visit;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class VisitRecordListAdapter extends BaseArrayAdapter<Visit, VisitRecordListAdapter.ViewHolder> {
    public VisitRecordListAdapter(Context context) {
        super(context, R.layout.item_visit_record_list);
    }

    @Override
    protected ViewHolder initViewHolder(View convertView, ViewHolder convert) {
        // A new holder is built from convertView each time; the passed-in holder is not consulted.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
        viewHolder.typeTv = (TextView) convertView.findViewById(R.id.typeTv);
        viewHolder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
        return viewHolder;
    }

    @Override
    protected View initView(int position, ViewHolder viewHolder, Visit item,
                            View contentView, ViewGroup parent) {
        
        viewHolder.timeTv.setText(Strings.getFriendlyTime(item.getTime()));
        // Visit type 0 shows as SMS (短信); every other value is labelled WeChat (微信).
        viewHolder.typeTv.setText(item.getVisitType() == 0 ? "短信" : "微信");
        viewHolder.contentTv.setText(Strings.text(item.getContent()));

        return contentView;
    }

    public static final class ViewHolder {
        private TextView timeTv;
        private TextView typeTv;
        private TextView contentTv;
    }
}
