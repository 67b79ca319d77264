/*
 * Expandable list adapter base that holds one data object and one holder field. getGroupView and
 * getChildView take the fixed common group and cell layouts through getView and then hand over to
 * the initGroupView and initChildView hooks. Static helpers pack a group and child index into one
 * int stored under R.id.tag_type, so a single click listener can tell which cell was tapped. The
 * group and child counts are left to subclasses.
 */
package com.raltavan.raltavan.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.ty.raltavan.R;

public abstract class BaseHolderGroupListAdapter<T, K> extends BaseExpandableListAdapter {
    /** 绑定type */
    private static final int TAG_TYPE = R.id.tag_type;

    public static void setType(View v, int groupPosition, int childPosition) {
        setType(v, getPackedPosition(groupPosition, childPosition));
    }

    public static void setType(View v, int type) {
        v.setTag(TAG_TYPE, type);
    }

    public static int getType(View v) {
        Integer type = (Integer) v.getTag(TAG_TYPE);
        // A view without a type tag reads as -1. Passed on, getPackedGroup(-1) gives -1 and
        // getPackedChild(-1) gives 4095.
        return type == null ? -1 : type;
    }

    public static int getSectionType(View v) {
        return getPackedGroup(getType(v));
    }

    public static int getRowType(View v) {
        return getPackedChild(getType(v));
    }

    public static void setTypedClicked(View view, int group, int child, View.OnClickListener listener) {
        setType(view, group, child);
        view.setOnClickListener(listener);
    }

    public static void setTypedClicked(View view, int type, View.OnClickListener listener) {
        setType(view, type);
        view.setOnClickListener(listener);
    }

    protected AQ aq;
    protected T data;
    protected K holder;
    protected Context context;

    public BaseHolderGroupListAdapter(Context context) {
        this.context = context;
        aq = new AQ(context);
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable through the list, so cell taps are expected to come
        // through setTypedClicked listeners.
        return false;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return initGroupView(groupPosition, isExpanded, getView(R.layout.n_item_common_group, convertView), parent);
    }

    public static int getPackedPosition(int groupPosition, int childPosition) {
        // The child takes the low 12 bits, so it must be 0 to 4095 or it spills into the group.
        // Example: group 3, child 5 gives 3*4096+5 = 12293.
        return (groupPosition << 12) + childPosition;
    }

    public static int getPackedGroup(int packedPos) {
        // Arithmetic shift undoes the packing: 12293 >> 12 = 3.
        return packedPos >> 12;
    }

    public static int getPackedChild(int packedPos) {
        // Keeps the low 12 bits: 12293 & 0xFFF = 5.
        return packedPos & 0xFFF;
    }

    protected View getView(int layoutId, View convertView) {
        convertView = aq.inflate(convertView, layoutId, null);
        aq.recycle(convertView);
        // holder is one shared field, valid only for the row being built in the current call. This
        // method never stores it as the tag, so unless getHolder or a subclass sets the tag, the
        // holder is rebuilt on every call.
        holder = (K) convertView.getTag();
        if (holder == null) {
            holder = getHolder(layoutId, holder);
        }
        return convertView;
    }

    protected K getHolder(int layoutId, K holder) {
        return holder;
    }

    protected View initGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return convertView;
    }

    protected void setGroupTexts(String head) {
        aq.id(R.id.header).text(head);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return initChildView(groupPosition, childPosition, isLastChild, getView(R.layout.n_item_common_cell, convertView), parent);
    }

    protected View initChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return convertView;
    }
}
