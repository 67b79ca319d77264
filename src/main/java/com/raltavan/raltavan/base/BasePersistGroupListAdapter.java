package com.raltavan.raltavan.base;

import android.content.Context;

/**
 * Group list of an edit form: the rows write every change straight into data.
 */
public abstract class BasePersistGroupListAdapter<T> extends BaseGroupListAdapter<T> {

	public BasePersistGroupListAdapter(Context context) {
		super(context);
	}
}
