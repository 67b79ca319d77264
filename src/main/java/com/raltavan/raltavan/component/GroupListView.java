/*
 * ExpandableListView for forms that hides the group indicator and swallows group clicks so groups
 * can't collapse. It expands every group on setAdapter and again whenever the adapter reports a
 * data change. Optional 10 dp spacer rows can be added above and below the groups.
 */
package com.raltavan.raltavan.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.raltavan.raltavan.util.Local;

/**
 * 表单用的分组列表：所有分组始终展开，点分组头不会收起。
 */
public class GroupListView extends ExpandableListView {

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGroupIndicator(null);
		setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so the default expand/collapse toggle never
				// runs.
				return true;
			}
		});
	}

	@Override
	public void setAdapter(final ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// Without this observer, groups added after setAdapter would show collapsed; it expands
		// them on each change.
		adapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				expandAll(adapter);
			}
		});
		expandAll(adapter);
	}

	private void expandAll(ExpandableListAdapter adapter) {
		for (int i = 0; i < adapter.getGroupCount(); i++)
			expandGroup(i);
	}

	/** 顶部留白，须在setAdapter之前调用 */
	public void addHeader() {
		addHeaderView(space(), null, false);
	}

	/** 底部留白，须在setAdapter之前调用 */
	public void addFooter() {
		addFooterView(space(), null, false);
	}

	private View space() {
		View v = new View(getContext());
		v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Local.dip2px(10)));
		return v;
	}
}
