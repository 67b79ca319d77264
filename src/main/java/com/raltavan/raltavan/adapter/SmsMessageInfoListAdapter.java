/*
 * Lists VisitTemplate message texts in swipeable rows whose only possible action is delete.
 * Category 1 templates get a delete button for any user. Category 2 templates get one only when
 * Local.getUser() is a manager, and other categories get none. A press on delete reports code 1
 * and the row position to the registered listener.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.model.VisitTemplate;
import com.raltavan.raltavan.ui.view.xlist.BaseSwipeAdapter;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class SmsMessageInfoListAdapter extends BaseSwipeAdapter<VisitTemplate, SmsMessageInfoListAdapter.ViewHolder> {
    private OnMyListItemClickListener clickListener;

    public SmsMessageInfoListAdapter(Context context) {
        super(context, R.layout.sms_message_info_listitem);
    }

    @Override
    public View initView(final int position, final ViewHolder vh, final VisitTemplate item, View convertView,
                         ViewGroup parent) {
        vh.contentTv.setText(Strings.text(item.getContent()));
        // The edit action is hidden on every row, so delete is the only swipe button that can
        // appear.
        vh.common_swip_edit.setVisibility(View.GONE);
        // Example: categoryId 2 with a non-manager user skips both delete branches and reaches the
        // last one.
        if (item.getCategoryId() == 1) {
            vh.doDelete.setVisibility(View.VISIBLE);
            // Fires on ACTION_DOWN and consumes it. It is set anew on each bind, so the captured
            // position follows the row that a recycled view shows.
            vh.doDelete.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (clickListener != null) {
                            clickListener.setOnItemClick(1, position);
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } else if (item.getCategoryId() == 2 && Local.getUser().isRoleManager()) {
            // Same handler as category 1, reached only after the manager check passes.
            vh.doDelete.setVisibility(View.VISIBLE);
            vh.doDelete.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (clickListener != null) {
                            clickListener.setOnItemClick(1, position);
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } else {
            // Hiding is needed here because a recycled view may still have a visible delete button
            // from a category 1 or 2 row.
            vh.doDelete.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    protected ViewHolder initViewHolder(View convertView, ViewHolder vh) {
        vh = new ViewHolder();
        vh.contentTv = (TextView) convertView.findViewById(R.id.tv_message_body);
        vh.doDelete = (TextView) convertView.findViewById(R.id.common_swip_delete);
        vh.common_swip_edit = (TextView) convertView.findViewById(R.id.common_swip_edit);
        return vh;
    }

    /**
     * The fields are private, yet the adapter reads them directly; Java allows this because the
     * holder is nested inside the adapter.
     */
    public static final class ViewHolder {
        private TextView contentTv;

        private TextView doDelete;

        private TextView common_swip_edit;

    }

    public void setListItemClickListener(OnMyListItemClickListener onListItemClickListener) {
        clickListener = onListItemClickListener;
    }

    public interface OnMyListItemClickListener {
        public void setOnItemClick(int fuction, int position);
    }

}
