package com.raltavan.raltavan.activity.base;

import android.os.Bundle;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;

import java.util.List;

/**
 * BaseAcSideGroupList that loads its list itself: getData runs off the UI thread and its result
 * fills the list. Calling doSomething again reloads it.
 */
public abstract class BaseAcActionSideGroupList<T> extends BaseAcSideGroupList<T> {

	/**
	 * 取得列表数据(在后台线程执行)
	 */
	protected abstract List<T> getData();

	@Override
	protected void doSomething(Bundle savedInstanceState) {
		super.doSomething(savedInstanceState);
		aq.action(new Action<List<T>>() {

			@Override
			public List<T> action() {
				return getData();
			}

			@Override
			public void callback(int code, String url, List<T> object, AjaxStatus status) {
				if (code == 0 && object != null) {
					setData(object);
				}
			}
		});
	}
}
