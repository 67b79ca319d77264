/*
 * Drives a paged list view: the constructor binds the adapter to the list and registers this
 * object as its refresh/load-more listener. Pull-to-refresh reloads page 1 and replaces the
 * adapter data, while load-more fetches page `curPage` and appends it. Both pass an `Action` to
 * `aq.action`, whose `action()` calls the subclass's `doLoad` and whose `callback` applies the
 * result. `curPage` is the state shared between the two paths.
 */
package com.raltavan.raltavan.base;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.SoundToast;
import com.raltavan.raltavan.util.Strings;

import java.util.Date;
import java.util.List;

public abstract class PagedListListener<T> implements XListView.IXListViewListener {

	private AQ aq;
	private XListView listView;
	private BaseArrayAdapter<T, ?> adapter;
	/**
	 * Next page that load-more will request, counted from 1; a successful refresh sets it to 2,
	 * and each non-empty load-more adds 1.
	 */
	private int curPage = 1;
	private int perPage = 10;
	private boolean noticeAndSound = false;

	public PagedListListener(AQ aq, XListView listView, BaseArrayAdapter<T, ?> adapter) {
		this.aq = aq;
		this.listView = listView;
		this.adapter = adapter;
		// With a null list nothing is wired, yet `startLoad` and both callbacks use `listView`
		// without a check, so those need a non-null view.
		if(listView != null){
			listView.setAdapter(adapter);
			listView.setXListViewListener(this);
		}
	}

	public int getPerPage() {
		return perPage;
	}

	public void setPerPage(int perPage) {
		this.perPage = perPage;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public boolean isNotice() {
		return false;
	}
	
	public boolean isSound() {
		return false;
	}

	protected abstract List<T> doLoad(int page, int size);

	public void startLoad() {
		if (listView.isEnablePullRefresh()) {
			onRefresh();
		} else {
			listView.startLoadMore();
		}
	}

	@Override
	public void onRefresh() {
		aq.action(new Action<List<T>>() {

			@Override
			public int getSilentType() {
				return -1;
			}

			@Override
			public List<T> action() {
				return doLoad(1, perPage);
			}

			@Override
			public void callback(int rc, String url, List<T> object, AjaxStatus status) {
				// On a non-zero `rc` or a null list only the header is stopped, and the shown data
				// and `curPage` stay as they were.
				if (rc == 0 && object != null) {
					loadedData(object);
					// This runs before `setData` so `makeNotice` compares the fresh page against
					// the rows still shown.
					if(isNotice()){
						makeNotice(object, isSound());
					}
					// Page 1 is now on screen, so the next load-more asks for page 2.
					curPage = 2;
					adapter.setData(object);
					adapter.notifyDataSetChanged();
					if (object.size() == 0)
						listView.setNoData();
					listView.setRefreshTime(Strings.textDateTime(new Date()));
				}
				listView.stopRefresh();
			}

		});
	}

	@Override
	public void onLoadMore() {
		// Load-more at page 1 acts as a first load, so any stale rows are cleared before page 1 is
		// appended.
		if (curPage == 1) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		aq.action(new Action<List<T>>() {

			@Override
			public int getSilentType() {
				return -1;
			}

			@Override
			public List<T> action() {
				return doLoad(curPage, perPage);
			}

			@Override
			public void callback(int rc, String url, List<T> object, AjaxStatus status) {
				if (rc == 0 && object != null) {
					onLoadData(object);
				} else {
					// On failure `curPage` is not advanced, so the next load-more retries the same
					// page.
					listView.stopLoadMore();
				}
			}

		});

	}
	
	protected void onLoadData(List<T> object) {
		loadedData(object);
		// Example: `curPage` 3 returning 10 rows appends them and moves to page 4. An empty page 1
		// marks the list as having no data; an empty later page turns load-more off and shows a
		// toast.
		if (object.size() > 0) {
			curPage++;
			for (T e : object) {
				adapter.add(e);
			}
			adapter.notifyDataSetChanged();
			listView.stopLoadMore();
		} else {
			if (curPage == 1)
				listView.setNoData();
			else {
				listView.setPullLoadEnable(false);
				UIUtils.showToast(aq.getContext(), "没有更多了！");
			}
		}
	}

	protected void loadedData(List<T> object) {
		
	}
	
	/**
	 * Counts the new items that `equals` no row in the adapter, comparing each new item against
	 * every old one. The sound flag is passed only when that count is above zero.
	 */
	public void makeNotice(List<T> newObjects, boolean isSound){
		int size = 0;
		List<T> oldData = adapter.getData();
		if(newObjects != null && newObjects.size() > 0){
			for(T data1 : newObjects){
				boolean contain = false;
				for(T data2 : oldData){
					if(data1.equals(data2)){
						contain = true;
						break;
					}
				}
				if(!contain){
					size++;
				}
			}
		}
		if(size > 0){
			SoundToast.makeText(listView.getContext(), "有"+size+"条更新", isSound).show();
		}else{
			SoundToast.makeText(listView.getContext(), "暂无更新", false).show();
		}
	}

}
