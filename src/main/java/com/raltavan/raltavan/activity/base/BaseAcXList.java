/*
 * Base for paged lists on an XListView. doSomething calls super first, finds R.id.list unless
 * xlistView was set, and routes taps to itemClicked. It then creates a PagedListListener whose
 * doLoad calls the subclass's getData(curPage, perPage), binds data to the adapter and requests
 * the first page at once. The subclass must assign adapter beforehand.
 */
package com.raltavan.raltavan.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于分页显示的列表
 * <p>
 * 继承本类,获取数据的方式将由继承而来的类提供
 * 
 * @param <T> 对应的Bean类型
 */
public abstract class BaseAcXList<T> extends BaseAc {

	/** 显示的列表 */
	protected XListView xlistView;

	protected BaseArrayAdapter<T, ?> adapter;
	protected PagedListListener<T> pagedListListener;

	/** 数据 */
	protected List<T> data = new ArrayList<T>();

	
	/***
	 * 列表获取数据,由继承而来的类提供
	 * 
	 * @return
	 */
	protected abstract List<T> getData(int curPage, int perPage);
	
	protected abstract void itemClicked(AdapterView<?> parent, View view, int position, T item,
			long id);

	@Override
	protected void doSomething(Bundle savedInstanceState) {
		// Unlike BaseAcList, super runs before the list is wired here.
		super.doSomething(savedInstanceState);

		if (xlistView == null) {
			xlistView = (XListView) aq.id(R.id.list).getView();
		}

		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				T item = (T) parent.getItemAtPosition(position);
				itemClicked(parent, view, position, item, id);
			}
		});

		// Kept in a field so subclasses can drive further loads, for example calling onLoadMore
		// again.
		pagedListListener = new PagedListListener<T>(aq, xlistView, adapter) {
			@Override
			protected List<T> doLoad(int curPage, int perPage) {
				return getData(curPage, perPage);
			}
		};
		adapter.setData(data);
		// Loads the first page as soon as the screen is set up.
		pagedListListener.onLoadMore();
	}
}
