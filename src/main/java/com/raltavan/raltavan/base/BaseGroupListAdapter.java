package com.raltavan.raltavan.base;

import android.content.Context;

/**
 * BaseHolderGroupListAdapter without a holder. Shown in a GroupListView, which keeps every group
 * expanded.
 */
public abstract class BaseGroupListAdapter<T> extends BaseHolderGroupListAdapter<T, Object> {

	public BaseGroupListAdapter(Context context) {
		super(context);
	}
}
