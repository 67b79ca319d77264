/*
 * ListView with a pull-down refresh header and a footer that loads more when pulled up or tapped;
 * both are TextViews whose heights the code sets directly. While the list is at its top, touch
 * moves grow the header at 1/1.8 of the finger distance; while the last row shows, they grow the
 * footer pull instead. On release, a pull beyond 50 dp starts a refresh or a load and calls the
 * listener. The owner then calls stopRefresh, stopLoadMore or setNoData, because the busy flags
 * block further pulls until then.
 */
package com.raltavan.raltavan.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Local;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的列表，两者默认都开。头部和底部是代码里建的TextView，头部占列表的第0行。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener listener;
	private TextView headerText;
	private TextView footerText;
	/**
	 * Pull distance of 50 dp past which a release triggers the action; it is also the header
	 * height while refreshing and the footer height while the footer is shown.
	 */
	private int hintHeight;
	private int headerHeight;
	private float footerPull;
	/**
	 * -1 means no touch baseline yet; it is set on down and reset on release.
	 */
	private float lastY = -1;
	private boolean enablePullRefresh = true;
	private boolean enablePullLoad = true;
	private boolean pullRefreshing;
	private boolean pullLoading;
	private boolean noData;
	private String refreshTime;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		hintHeight = Local.dip2px(50);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		// The header is not selectable and sits at list position 0, so a first visible position of
		// 0 means the list is at its top.
		addHeaderView(wrap(headerText), null, false);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (enablePullLoad && !pullLoading && !noData)
					startLoadMore();
			}
		});
		addFooterView(wrap(footerText), null, false);
		updateHeader();
		updateFooter();
	}

	// ListView gives a row of height 0 its natural height, so the text is sized inside a wrapper.
	private View wrap(TextView tv) {
		LinearLayout box = new LinearLayout(getContext());
		box.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return box;
	}

	private void updateHeader() {
		UIUtils.setViewSizeY(headerText, headerHeight);
		String hint = pullRefreshing ? "正在刷新..." : headerHeight > hintHeight ? "松开刷新" : "下拉刷新";
		headerText.setText(refreshTime == null ? hint : hint + "\n最近更新: " + refreshTime);
	}

	private void updateFooter() {
		// The footer collapses to 0 only when loading is disabled and it is neither loading nor
		// showing no-data.
		UIUtils.setViewSizeY(footerText, enablePullLoad || pullLoading || noData ? hintHeight : 0);
		footerText.setText(noData ? "暂无数据" : pullLoading ? "正在加载..."
				: footerPull > hintHeight ? "松开载入更多" : "查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1)
				lastY = ev.getRawY();
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || deltaY > 0)) {
				// The header grows at 1/1.8 of the finger movement, e.g. a 90 px drag adds 50 px,
				// and it can shrink back to 0 but not below.
				headerHeight = Math.max(0, (int) (headerHeight + deltaY / 1.8f));
				updateHeader();
				// Keeps the list at its first row while the header grows.
				setSelection(0);
			} else if (enablePullLoad && !pullLoading && !noData
					&& getLastVisiblePosition() == getCount() - 1 && (footerPull > 0 || deltaY < 0)) {
				// An upward drag has a negative deltaY, so subtracting it grows the footer pull.
				footerPull = Math.max(0, footerPull - deltaY);
				updateFooter();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// A release at 50 dp or less collapses the header without refreshing.
			if (!pullRefreshing && headerHeight > 0) {
				if (headerHeight > hintHeight)
					startRefresh();
				else {
					headerHeight = 0;
					updateHeader();
				}
			}
			if (footerPull > 0) {
				// footerPull only tracks the gesture and picks the hint text; the footer height
				// stays at hintHeight.
				boolean load = footerPull > hintHeight;
				footerPull = 0;
				updateFooter();
				if (load)
					startLoadMore();
			}
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		pullRefreshing = true;
		// Clears noData so the footer can offer loading again after the refresh.
		noData = false;
		// The header stays open at exactly the trigger height until stopRefresh is called.
		headerHeight = hintHeight;
		updateHeader();
		updateFooter();
		if (listener != null)
			listener.onRefresh();
	}

	public void forceRefresh() {
		if (!pullRefreshing) {
			// Scrolls to the top first so the refreshing header is visible.
			setSelection(0);
			startRefresh();
		}
	}

	public void stopRefresh() {
		pullRefreshing = false;
		headerHeight = 0;
		updateHeader();
	}

	public void startLoadMore() {
		pullLoading = true;
		noData = false;
		updateFooter();
		if (listener != null)
			listener.onLoadMore();
	}

	public void stopLoadMore() {
		pullLoading = false;
		updateFooter();
	}

	public void setNoData() {
		noData = true;
		pullLoading = false;
		updateFooter();
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		updateHeader();
	}

	public boolean isEnablePullRefresh() {
		return enablePullRefresh;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Disabling also clears a pending load flag so the footer can collapse to 0.
		if (!enable)
			pullLoading = false;
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}
}
