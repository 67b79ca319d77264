package com.raltavan.raltavan.base;

import com.androidquery.callback.AjaxStatus;

/**
 * Work for AQ.action: action() runs on a worker thread, callback on the UI thread with code 0 (2xx), 1 (422) or -1.
 */
public abstract class Action<T> {

	public abstract T action();

	public abstract void callback(int code, String url, T obj, AjaxStatus status);

	/** 0 shows the loading view and error toasts; a negative value hides both. */
	public int getSilentType() {
		return 0;
	}
}
