/*
 * Base fragment for a list screen backed by a typed adapter. doSomething finds the ListView and
 * adds an optional header. It wires click and long-click handlers that cast the row to T, shows
 * the current data, then calls doAction. doAction runs getData through aq.action and pushes a
 * successful non-null result into the adapter. Subclasses must assign adapter before doSomething.
 */
package com.raltavan.raltavan.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.base.BaseFragment;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFrList<T> extends BaseFragment{
	
	protected List<T> data = new ArrayList<T>();
	protected ListView listView;
	protected BaseArrayAdapter<T,?> adapter;

	protected void doAction() {
		aq.action(new Action<List<T>>() {
			@Override
			public List<T> action() {
				return BaseFrList.this.getData();
			}

			@Override
			public void callback(int code, String url, List<T> list,
					AjaxStatus status) {
				// On a nonzero code or a null list, the previous data stays shown.
				if( code == 0 && list != null) {
					data = list;
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				}
			}
			
		});
	}
	
	protected View getHeaderView() {
		return null;
	}
	
	@Override
	protected void doSomething() {
		super.doSomething();
		// A subclass may set listView first to use another view; R.id.list is looked up only when
		// it has not.
		if (listView == null) {
			listView = aq.id(R.id.list).getListView();
		}
		
		View headerView = getHeaderView();
		if (headerView != null) {
			// The header is added as unselectable, so clicks never report it; click positions
			// include the header, and getItemAtPosition resolves them.
			listView.addHeaderView(headerView,null,false);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				T item = (T) parent.getItemAtPosition(position);
				itemClicked(parent,view,position,item,id);
				
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				T item = (T) parent.getItemAtPosition(position);
				return itemLongClicked(parent,view,position,item,id);
			}
			
		});
		
		// Shows the current list right away; doAction replaces it when the load succeeds.
		adapter.setData(data);
		doAction();
	}

	/**
	 * Returning true consumes the long press by default.
	 */
	protected boolean itemLongClicked(AdapterView<?> parent, View view,
			int position, T item, long id) {
		
		return true;
	}

	protected abstract void itemClicked(AdapterView<?> parent, View view,
			int position, T item, long id);
	
	protected abstract List<T> getData();
}
