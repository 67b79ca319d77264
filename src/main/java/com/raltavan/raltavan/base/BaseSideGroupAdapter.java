/*
 * Array adapter over SortGroupEntity wrappers for an index-sorted list. Each row is a vertical
 * layout with the common group header above the subclass row, and the header shows only on the
 * first row of each section. A section is the int value of the first character of an item's sort
 * letters. setInitData passes raw items to the attached SideGroupListView, setWrapData loads
 * already-wrapped entities, and initView unwraps each entity for the abstract initViews.
 */
package com.raltavan.raltavan.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.raltavan.raltavan.component.sidegroup.SideGroupListView;
import com.raltavan.raltavan.entity.SortGroupEntity;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class BaseSideGroupAdapter<T, K> extends BaseArrayAdapter<SortGroupEntity<T>, K> implements SectionIndexer {

    private SideGroupListView sideGroupListView;

    public BaseSideGroupAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void setSideGroupListView(SideGroupListView sideGroupListView) {
        this.sideGroupListView = sideGroupListView;
    }

    public void setInitData(List<T> data) {
        if(sideGroupListView != null) {
            sideGroupListView.initData(data);
        }
    }

    public void setWrapData(List<SortGroupEntity> data) {
        // Copies the raw list into a typed list with unchecked elements. super.setData then copies
        // it into data, so the argument itself is not kept.
        List<SortGroupEntity<T>> newData = new ArrayList<>(data.size());
        for(SortGroupEntity<T> o : data) {
            newData.add(o);
        }
        super.setData(newData);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Sort letters must be non-empty, or charAt(0) throws. The first character is not
        // upper-cased here.
        return getItem(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getItem(i).getSortLetters();
            // The comparison is upper-cased, so a header shows only when the sort letters start
            // with an upper-case character; a lowercase start gives -1 and no header. Every call
            // scans from the start, one pass per row.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // Returns no section labels; the headers come only from the sort letters.
        return null;
    }

    public static class KeyComparator implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {
            // "@" sorts before and "#" after every other key. Example: compare("#","A") returns 1
            // and compare("A","#") returns -1. Keys must be non-null, because a null o1 reaches
            // compareTo.
            if (o1 != null && o1.equals(o2)) {
                return 0;
            } else if ("@".equals(o1) || "#".equals(o2)) {
                return -1;
            } else if ("#".equals(o1) || "@".equals(o2)) {
                return 1;
            } else {
                return o1.compareTo(o2);
            }
        }
    }

    public static class EntityComparator implements Comparator<SortGroupEntity> {
        @Override
        public int compare(SortGroupEntity o1, SortGroupEntity o2) {
            String o1Sort = o1.getLongLetters();
            String o2Sort = o2.getLongLetters();
            // Orders entities by their long letters, using Tools.pinyinSort.
            return Tools.pinyinSort(o1Sort, o2Sort);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, int position,
                              View convertView, ViewGroup parent) {
        if (convertView == null) {
            LinearLayout vg = new LinearLayout(getContext());
            vg.setOrientation(LinearLayout.VERTICAL);
            vg.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));


            View view = inflater.inflate(R.layout.n_item_common_group, null);
            vg.addView(view);

            // The subclass row comes from the parent's inflation of the adapter's resource. The
            // holder tag is set on the wrapping layout, so initViewHolder and findViewById search
            // the whole wrapper.
            view = super.createView(inflater, position, convertView, parent);
            vg.addView(view);

            convertView = vg;
        }

        View groupHdr = convertView.findViewById(R.id.ll_group_header);
        int section = getSectionForPosition(position);
        // Example: sort letters A, A, B. Position 0 has section 65 and the first A is at 0, so the
        // header shows "A". Position 1 finds 0 and hides it. Position 2 finds B at 2 and shows
        // "B".
        if (position == getPositionForSection(section)) {
            groupHdr.setVisibility(View.VISIBLE);
            TextView header = (TextView) groupHdr.findViewById(R.id.header);
            header.setText(String.valueOf((char)section));
        } else {
            groupHdr.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    protected View initView(int position, K holder, SortGroupEntity<T> item, View convertView, ViewGroup parent) {
        return initViews(position, holder, item.getEntity(), convertView, parent);
    }

    protected abstract View initViews(int position, K holder, T current, View convertView, ViewGroup parent);
}
