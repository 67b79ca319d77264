/*
 * Shows each Subject's name in a row. Subjects flagged as newly created also get a "新话题" marker,
 * which is hidden for all others.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.Subject;
import com.ty.raltavan.R;

public class SubjectListAdapter extends BaseArrayAdapter<Subject, SubjectListAdapter.ViewHolder> {

    /**
     * Resolves both views through the aq helper rather than through convertView.
     */
    @Override
    protected ViewHolder initViewHolder(View convertView, ViewHolder vh) {
        vh = new ViewHolder();
        vh.tvName = aq.id(R.id.item_subject_list_name_text_view).getTextView();
        vh.newCreateTextView = aq.id(R.id.item_subject_list_new_create_text_view).getTextView();
        return vh;
    }

    /**
     * Binding looks the views up again by id through aq instead of reading the holder. The marker
     * is shown or removed on every bind, since a recycled row may carry the previous subject's
     * state; gone() frees the marker's space.
     */
    @Override
    protected View initView(final int position, ViewHolder vh, Subject item, View convertView, ViewGroup parent) {
        aq.id(R.id.item_subject_list_name_text_view).getTextView().setText(item.getName());
        if (item.isNewCreate()) {
            aq.id(R.id.item_subject_list_new_create_text_view).visible().getTextView().setText("新话题");
        } else {
            aq.id(R.id.item_subject_list_new_create_text_view).gone();
        }
        return convertView;
    }

    /**
     * Passes item_subject_list as the row layout, so the ids used above must exist in it.
     */
    public SubjectListAdapter(Context context) {
        super(context, R.layout.item_subject_list);
    }

    public static final class ViewHolder {
        private TextView tvName;
        private TextView newCreateTextView;
    }
}
