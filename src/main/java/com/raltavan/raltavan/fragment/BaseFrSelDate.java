/*
 * List fragment whose rows depend on a date chosen in a SelDateView. doSomething binds the
 * list_by_date list and the date view and applies any selType and date stored earlier. It reloads
 * through doAction on each date event, and loading calls getData(Date) with the view's current
 * date.
 */
package com.raltavan.raltavan.fragment;

import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.component.SelDateView;
import com.ty.raltavan.R;

import java.util.Date;
import java.util.List;

public abstract class BaseFrSelDate<T> extends BaseFrList<T> {

	protected SelDateView selDateView;
	private int selType;
	private Date date;
	@Override
	protected List<T> getData() {
		// This class's doAction loads through getData(Date) instead.
		throw new UnsupportedOperationException();
	}
	
	@Override
	protected void doAction() {
		aq.action(new Action<List<T>>() {
			@Override
			public List<T> action() {
				return getDateData();
			}

			@Override
			public void callback(int code, String url, List<T> list,
					AjaxStatus status) {
				if( code == 0 && list != null) {
					// Unlike the parent, only the adapter gets the list; the data field keeps its
					// earlier value.
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				}
			}
			
		});
	}

	protected List<T> getDateData() {
		return getData(selDateView.getDate());
	}
	
	@Override
	protected void doSomething() {
		
		// Set before super.doSomething so the parent skips its R.id.list lookup.
		listView = aq.id(R.id.list_by_date).getListView();
		selDateView = (SelDateView) aq.id(R.id.sel_date).getView();
		
		selDateView.setOnEventListener(new OnEventListener<Date>(){

			@Override
			public void onEvent(View v, EventAction<Date> action) {
				
				doAction();
			}});
		selDateView.setSelType(selType);
		if (date != null) {
			selDateView.init(date);
		} else {
			selDateView.init();
		}
		super.doSomething();
	}
	
	protected abstract List<T> getData(Date date);

	protected void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Before the view exists, the value is only stored and applied in doSomething; once the view
	 * exists, it is reset and reloaded at once.
	 */
	protected void setSelType(int selType) {
		this.selType = selType;
		if (selDateView != null) {
			selDateView .setSelType(selType);
			selDateView.init();
			doAction();
		}
	}
}
