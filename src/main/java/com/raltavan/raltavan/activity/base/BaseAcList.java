/*
 * Base for activities that show a single, unpaged list. doSomething finds the ListView (R.id.list
 * unless a subclass already set listView), adds an optional header, binds the adapter, routes taps
 * and long presses as typed items to itemClicked and itemLongClicked, binds the current data and,
 * if isInitAction, starts doAction. doAction runs getData through aq.action and, on success, swaps
 * in the new list and refreshes the adapter. Subclasses must assign adapter before doSomething
 * runs, since it is dereferenced there.
 */
package com.raltavan.raltavan.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView显示
 * <p>
 * 适用条件: 只需要ListView来显示即可，item的点击由继承本类而来的Activity来处理
 * 
 * @param <T> 对应的Bean类型
 */
public abstract class BaseAcList<T> extends BaseAc {
	
	/** 显示的列表 */
	protected ListView listView;

	/** 适配器 */
	protected BaseArrayAdapter<T, ?> adapter;

	/** 数据 */
	protected List<T> data = new ArrayList<T>();

	/** 是否在doSomething中初始化Action(默认true) */
	protected boolean isInitAction = true;

	/**
	 * 网络请求的Action
	 * <p>
	 * 默认callback的实现是把Action返回的结果配置到Adapter中去
	 * 
	 */
	protected void doAction() {
		// getData runs inside action(); the callback replaces the data only when reCode is 0 and
		// the result is non-null, so a failed load keeps the old list on screen.
		aq.action(new Action<List<T>>() {

			@Override
			public List<T> action() {
				return getData();
			}

			@Override
			public void callback(int reCode, String reMsg, List<T> object, AjaxStatus status) {
				if (reCode == 0 && object != null) {
					// The field now refers to the returned list itself, and the adapter is pointed
					// at that same list.
					data = object;
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 可重写（默认返回为null）<br>
	 * 
	 * 这个方法是返回一个ListView的header <br>
	 * 如果需要返回一个HeaderView，自行重写
	 * 
	 * @return
	 */
	protected View getHeaderView() {
		return null;
	}

	/**
	 * 主要是初始化列表,并且把item点击的回调转交给子类
	 */
	@Override
	protected void doSomething(Bundle savedInstanceState) {
		super.doSomething(savedInstanceState);
		// A subclass may set listView first (BaseAcSelDateList does), and then this lookup is
		// skipped.
		if (listView == null) {
			listView = (ListView) aq.id(R.id.list).getView();
		}
		View headerView = getHeaderView();
		if (headerView != null) {
			// The header is added before setAdapter, which older Android versions require, and is
			// not selectable. Because it takes position 0, the listeners use
			// parent.getItemAtPosition, which accounts for headers, rather than indexing data.
			listView.addHeaderView(headerView, null, false);
		}

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				T item = (T) parent.getItemAtPosition(position);
				itemClicked(parent, view, position, item, id);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				T item = (T) parent.getItemAtPosition(position);
				// The subclass result is returned as-is; true marks the long press as consumed.
				return itemLongClicked(parent, view, position, item, id);
			}
		});

		// The adapter is bound to the current, initially empty, list before any load completes.
		adapter.setData(data);
		if (isInitAction) {
			doAction();
		}
	}

	/***
	 * 可重写 长按item列表时触发－默认返回为true
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param item
	 * @param id
	 * @return
	 */
	protected boolean itemLongClicked(AdapterView<?> parent, View view, int position, T item,
			long id) {
		// The default consumes every long press without doing anything.
		return true;
	}

	/**
	 * 当列表点击时触发
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param item
	 * @param id
	 */
	protected abstract void itemClicked(AdapterView<?> parent, View view, int position, T item,
			long id);

	/**
	 * 列表获取数据
	 * 
	 * @return
	 */
	protected abstract List<T> getData();
}
