/*
 * Binds a list of ImageInfo entries, each an icon resource id and a label, to tile views from the
 * n_group_list_item layout, and reports taps with the tile's position to one
 * OnMyListItemClickListener.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.entity.ImageInfo;
import com.ty.raltavan.R;

public class ApplicationListAdapter extends
        BaseArrayAdapter<ImageInfo, ApplicationListAdapter.ViewHolder> {

    private OnMyListItemClickListener clickListener;

    public ApplicationListAdapter(Context context) {
        super(context, R.layout.n_group_list_item);
    }

    @Override
    protected View initView(final int position, ViewHolder holder, ImageInfo data,
            View view, ViewGroup parent) {

        // getUrlid is used as a drawable resource id here, not as a URL.
        holder.image.setImageResource(data.getUrlid());
        holder.text.setText(data.getText());
        // The click handler is set again on every bind and captures this row's position, so a
        // recycled view reports its current position; setListItemClickListener must have been
        // called first, since the handler calls clickListener without a null check.
        aq.id(R.id.group_list_item).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickListener.setOnItemClick(v, position);
            }
        });
        return view;
    }

    @Override
    protected ViewHolder initViewHolder(View view, ViewHolder holder) {
        holder = new ViewHolder();
        holder.image = (ImageView) view.findViewById(R.id.group_list_item_img);
        holder.text = (TextView) view.findViewById(R.id.group_list_item_text);
        return holder;
    }

    public void setListItemClickListener(OnMyListItemClickListener onOderListItemClickListener){
        clickListener = onOderListItemClickListener;
    }

    public interface OnMyListItemClickListener {
        void setOnItemClick(View view, int position);
    }

    public static final class ViewHolder {

        private ImageView image;
        private TextView text;

    }
}
