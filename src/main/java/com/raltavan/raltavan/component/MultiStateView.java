/*
 * FrameLayout that, once inflated, appends a centered progress bar and a centered failure text to
 * the children declared in XML, then shows one state at a time. In LOADING or ERROR the matching
 * added view is visible and content children become INVISIBLE. In CONTENT both added views are
 * GONE.
 */
package com.raltavan.raltavan.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 内容/加载中/加载失败三态容器。布局里写的子View就是内容，加载和失败视图在代码里建。
 */
public class MultiStateView extends FrameLayout {

	public enum ViewState {
		CONTENT, LOADING, ERROR
	}

	private View loadingView;
	private View errorView;
	private ViewState viewState = ViewState.CONTENT;

	public MultiStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		loadingView = new ProgressBar(getContext());
		addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		TextView tv = new TextView(getContext());
		tv.setText("加载失败");
		errorView = tv;
		addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Reapplies any state set before inflation finished, now that both added views exist.
		setViewState(viewState);
	}

	public void setViewState(ViewState state) {
		viewState = state;
		// Children are told apart by identity, and any other child counts as content.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v == loadingView)
				v.setVisibility(state == ViewState.LOADING ? View.VISIBLE : View.GONE);
			else if (v == errorView)
				v.setVisibility(state == ViewState.ERROR ? View.VISIBLE : View.GONE);
			else if (v.getVisibility() != View.GONE) // 页面自己隐藏的内容不去动它
				v.setVisibility(state == ViewState.CONTENT ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
