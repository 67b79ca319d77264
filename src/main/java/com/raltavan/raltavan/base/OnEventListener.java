/*
 * Callback that receives the view an event came from and its EventAction.
 */
package com.raltavan.raltavan.base;

import android.view.View;

public interface OnEventListener<T> {
	void onEvent(View v, EventAction<T> e);
}
