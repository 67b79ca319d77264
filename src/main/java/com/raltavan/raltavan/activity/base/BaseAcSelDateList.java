/*
 * Extends BaseAcList with a date filter. K is the raw result of getData(Date) and is turned into
 * the list rows by getData(K), which by default casts K to List<T>. doSomething uses
 * R.id.list_by_date and R.id.sel_date, wires date changes to doAction, syncs the stored type and
 * date as in BaseAcSelDate, then calls BaseAcList.doSomething. That call binds the adapter and, if
 * isInitAction, runs the doAction overridden here.
 */
package com.raltavan.raltavan.activity.base;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.component.SelDateView;
import com.ty.raltavan.R;

import java.util.Date;
import java.util.List;

/**
 * 列表中有时间刷选的功能<br>
 * </br> 默认顺序是先选择时间再设置Adapter<br>
 * 此Activity主要是解决用日期来做刷选，刷选完了之后，需要同时更新后台和统计图</br>
 * 所以裁剪请求函数，请求框架是callback而不是同步</br>
 * 同时要求一个日期选择控件，默认的是R.id.sel_date</br>
 * 默认的列表控件的ID:R.id.list_by_date</br>
 * 其他默认和BaseAcList相同</br>
 * 
 * 
 * 
 * @param <T> 对应的Bean类型
 */
public abstract class BaseAcSelDateList<T, K> extends BaseAcList<T> {

	/** 日期选择View */
	protected SelDateView selDateView;
	/** 当前时间 */
	private Date date;
	/** 选择类型 */
	private int selType;
	
	@Override
	protected List<T> getData() {
		// BaseAcList only calls this from its own doAction, which is overridden here, so it is
		// reached only if a subclass calls it directly.
		throw new UnsupportedOperationException();
	}

	/**
	 * 网络请求的Action
	 * <p>
	 * 这个是不放在线程当中执行的，所以不要有耗时操作
	 * 
	 */
	protected void doAction() {
		aq.action(new Action<K>() {

			@Override
			public K action() {
				return getDateData();
			}

			@Override
			public void callback(int reCode, String reMsg, K object, AjaxStatus status) {
				if (reCode == 0 && object != null) {
					// The raw result is converted first. notifyDataChange is the hook that
					// subclasses override to refresh other views, such as charts, along with the
					// list.
					data = getData(object);
					adapter.setData(data);
					notifyDataChange();
				}
			}
		});
	}
	
	/**
	 * 这个是告诉Adapter去更新数据的方法
	 */
	protected void notifyDataChange(){
		adapter.notifyDataSetChanged();
	}

	/**
	 * 这个是在Action当中，所以这个是在子线程当中
	 * <p>
	 * 取得统计数据
	 * 
	 * @return
	 */
	protected K getDateData() {
		return getData(selDateView.getDate());
	}

	
	/**
	 * 默认监听回调会执行doAction()
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void doSomething(Bundle savedInstanceState) {
		// Set before super so that BaseAcList's null check skips its R.id.list lookup.
		listView = aq.id(R.id.list_by_date).getListView();
		selDateView = (SelDateView) aq.id(R.id.sel_date).getView();
		selDateView.setOnEventListener(new OnEventListener<Date>() {
			@Override
			public void onEvent(View view, EventAction<Date> action) {
				doAction();
			}
		});
		// A fresh start pushes the stored fields into the view; a restore reads them back from the
		// view.
		if (savedInstanceState == null) {
			selDateView.setSelType(selType);
			if (date != null) {
				selDateView.init(date);
			} else {
				selDateView.init();
			}
		} else {
			selType = selDateView.getSelType();
			date = selDateView.getDate();
		}
		// super runs last because BaseAcList.doSomething may call doAction, which reads
		// selDateView, so the view must already be set up.
		super.doSomething(savedInstanceState);
	}

	/**
	 * 设置初始化的日期
	 * <p>
	 * 如果不需要指定日期，这个方法不用调用,也可以不在doSomething调用
	 */
	protected void setDate(Date date) {
		this.date = date;
	}

	/**
	 * 设置初始化的类型(月    季    年)
	 * <p>
	 * 如果不需要指定日期，这个方法不用调用,也可以不在doSomething调用
	 */
	protected void setSelType(int selType) {
		// The type is stored even before the view exists; once it exists, the view is
		// re-initialized and the list reloaded.
		this.selType = selType;
		if (selDateView != null) {
			selDateView.setSelType(selType);
			if (date != null) {
				selDateView.init(date);
			} else {
				selDateView.init();
			}
			doAction();
		}
	}

	/**
	 * 依据不同的时间查询不同的数据
	 * 
	 * @param date
	 * @return
	 */
	protected abstract K getData(Date date);

	/**
	 * 获得列表
	 * <p>
	 * 默认是用T返回的结果，所以一般的列表返回结果是用List&ltT>来返回的
	 * 
	 * @param object
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected List<T> getData(K object) {
		// The cast is checked against List at runtime, so a subclass whose K is not a List must
		// override this or get a ClassCastException here.
		return (List<T>) object;
	}
	
	
}
