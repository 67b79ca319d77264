/*
 * Base for statistics screens driven by a SelDateView at R.id.sel_date, choosing month, quarter or
 * year. doSomething makes every change in that view call doAction. On a fresh start it pushes the
 * stored selType and date into the view; on restore it reads them back from the view. It then
 * calls super. doAction fetches getData for the view's selected date through aq.action and passes
 * a non-null result with code 0 to actionCallback.
 */
package com.raltavan.raltavan.activity.base;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.component.SelDateView;
import com.ty.raltavan.R;

import java.util.Date;

/**
 * 依据月、季、年,查询统计的Activity框架 <br>
 * 
 * <b>用于简单按时间特性统计</b>
 *
 */
public abstract class BaseAcSelDate<T> extends BaseAc {

	/** 日期选择View */
	protected SelDateView selDateView;
	/** 当前时间 */
	private Date date;
	/** 选择类型 */
	private int selType;

	/**
	 * 网络请求的Action
	 * <p>
	 * 这个是不放在线程当中执行的，所以不要有耗时操作
	 * 
	 */
	protected void doAction() {
		aq.action(new Action<T>() {

			@Override
			public T action() {
				return getDateData();
			}

			@Override
			public void callback(int reCode, String reMsg, T object, AjaxStatus status) {
				if (reCode == 0 && object != null) {
					// A failed or null result skips actionCallback, so the subclass keeps showing
					// its previous data.
					actionCallback(object);
				}
			}
		});
	}

	/**
	 * 这个是在Action当中，所以这个是在子线程当中
	 * <p>
	 * 取得统计数据
	 * 
	 * @return
	 */
	protected T getDateData() {
		return getData(selDateView.getDate());
	}

	/**
	 * 默认监听回调会执行doAction()
	 */
	@Override
	protected void doSomething(Bundle savedInstanceState) {
		selDateView = (SelDateView) aq.id(R.id.sel_date).getView();
		selDateView.setOnEventListener(new OnEventListener<Date>() {
			@Override
			public void onEvent(View view, EventAction<Date> action) {
				doAction();
			}
		});
		// On a fresh start the fields set by setDate or setSelType configure the view; on restore
		// the fields are refreshed from the view instead.
		if (savedInstanceState == null) {
			selDateView.setSelType(selType);
			if (date != null) {
				selDateView.init(date);
			} else {
				// With no date set, the view initializes itself without an explicit date.
				selDateView.init();
			}
		} else {
			selType = selDateView.getSelType();
			date = selDateView.getDate();
		}
		// super runs last, so the date view is fully configured before the base class continues.
		super.doSomething(savedInstanceState);
	}

	/**
	 * 设置初始化的日期
	 * <p>
	 * 如果不需要指定日期，这个方法不用调用,也可以不在doSomething调用
	 */
	protected void setDate(Date date) {
		// Only stores the date; it takes effect at the next doSomething or setSelType and does not
		// reload by itself.
		this.date = date;
	}

	/**
	 * 设置初始化的类型(月    季    年)
	 * <p>
	 * 如果不需要指定日期，这个方法不用调用,也可以不在doSomething调用
	 */
	protected void setSelType(int selType) {
		this.selType = selType;
		// Before doSomething, selDateView is null, so the type is only stored; afterwards the view
		// is re-initialized and the data reloaded.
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
	protected abstract T getData(Date date);

	/**
	 * 拿到返回结果后的回调
	 * <p>
	 * 子类需要自己实现
	 * 
	 * @param object
	 */
	protected abstract void actionCallback(T object);
	
	
}
