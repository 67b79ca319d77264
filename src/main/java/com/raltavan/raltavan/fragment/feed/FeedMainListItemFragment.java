/*
 * Shows the main paged feed list, either one customer's feeds or all feeds of a type, chosen in
 * doLoad by whether a Customer came in the arguments. Row taps open the feed detail, and row
 * buttons toggle favorites, open the answer form, or open a user or shop feed list. Every path
 * except favorites starts a request whose OK result either reloads from page 1 or adds a comment
 * to one row. onEventMainThread handles bus events the same way: type 1 bumps a row's comment
 * count and type 0 forces a refresh.
 */
package com.raltavan.raltavan.fragment.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.feed.AcAnswerForm;
import com.raltavan.raltavan.activity.feed.AcFeedDetail;
import com.raltavan.raltavan.activity.feed.AcFeedList;
import com.raltavan.raltavan.adapter.FeedListAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.FeedDao;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Feed;
import com.raltavan.raltavan.model.FeedFavorite;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.EventCommon;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.util.List;

public class FeedMainListItemFragment extends BaseFragment implements FeedListAdapter.OnMyListItemClickListener {
	private static final int FEED_REFRESH = 1;

	private static final int FEED_ANSWER = 2;

	/**
	 * 列表控件
	 */
	private XListView listView;

	/**
	 * Feed列表适配器
	 */
	private FeedListAdapter adapter;


	private int feedType;

	/**
	 * Package-private, unlike the other fields; onActivityResult resets its page to 1 before
	 * reloading.
	 */
	PagedListListener<Feed> pagedListListener;

	/**
	 * Optional; when null the list shows all feeds of feedType instead of one customer's.
	 */
	private Customer customer;

	@Override
	public int initInflateView() {
		return R.layout.common_xlistview;
	}

	@Override
	protected View initViews(View v, Bundle savedInstanceState) {
		Bundle bundle = this.getArguments();
		// Both arguments are read here because doLoad first runs at the end of this method.
		feedType = bundle.getInt("feedType", 0);
		customer = (Customer) bundle.getSerializable("customer");
		
		aq.id(R.id.common_xlistview_title).gone();
		listView = (XListView) v.findViewById(R.id.common_xlistview);
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Feed model = (Feed) parent.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				// The id goes in as a Serializable Integer rather than an int, and FEED_REFRESH
				// makes an OK return from the detail page reload the list.
				bundle.putSerializable("feedId", model.getId());
				GoPageUtil.goPage(FeedMainListItemFragment.this, AcFeedDetail.class, bundle, FEED_REFRESH);
				UIUtils.anim2Left(getActivity());
			}
		});

		adapter = new FeedListAdapter(getActivity());
		adapter.setListItemClickListener(this);

		pagedListListener = new PagedListListener<Feed>(aq, listView, adapter) {
			@Override
			protected List<Feed> doLoad(int curPage, int perPage) {
				// The customer query takes feedType first, then the customer id and page; neither
				// query uses perPage.
				return customer != null ? FeedDao.getInstance().findFeedsOfCustomer(feedType, customer.getId(), curPage) : FeedDao.getInstance().findFeedsByPage(feedType, curPage);
			}
			@Override
			public boolean isNotice() {
				return true;
			}
			@Override
			public boolean isSound() {
				return true;
			}
		};
		listView.startLoadMore();

		return v;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case FEED_REFRESH:
				// Resetting to page 1 before the load makes the list start over from the first
				// page.
				pagedListListener.setCurPage(1);
				listView.startLoadMore();
				break;
			case FEED_ANSWER:
				Bundle bundlePoi = data.getExtras();
				if (bundlePoi != null) {
					int position = bundlePoi.getInt("position");
					Feed item = adapter.getItem(position);
					if(item != null ){
						item.addFeedCommentsCount(1);
					}
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void onEventMainThread(EventCommon event) {
		super.onEventMainThread(event);
		if(event.getType() == 1){
			int postion = (Integer)event.getObject();
			Feed item = adapter.getItem(postion);
			if(item != null ){
				item.addFeedCommentsCount(1);
			}
			adapter.notifyDataSetChanged();
		}else if(event.getType() == 0){
			refreshData();
		}
	}
	
	@Override
	public void setOnItemClick(int position, int type) {
		// Fetched once for the user and shop cases, which check it for null; the favorite and
		// reply cases look the item up again.
		Feed feed = adapter.getItem(position);
		switch (type) {
		case 0:
			// 收藏
			insertAction(adapter.getItem(position), position);
			break;
		case 1:
			// 回复
			Bundle bundle = new Bundle();
			bundle.putInt("feedId", adapter.getItem(position).getId());
			bundle.putInt("postion", position);
			GoPageUtil.goPage(this, AcAnswerForm.class, bundle, FEED_ANSWER);
			UIUtils.anim2Up(getActivity());
			break;
		case 2:
			// 用户
			if (feed != null && feed.getUserId() != null) {
				GoPageUtil.goPage(this, 
						AcFeedList.class, 
						new AcFeedList.ParamBuilder().typeFeedList(feed.getUserId(),feed.getUserName(),FeedListItemFragment.DataSourceType.DATATYPE_USER), 
						FEED_REFRESH);
				UIUtils.anim2Left(getActivity());
			}
			break;
		case 3:
			// 门店
			if (feed != null && feed.getShopId() != null) {
				GoPageUtil.goPage(this, 
						AcFeedList.class, 
						new AcFeedList.ParamBuilder().typeFeedList(feed.getShopId(),feed.getShopName(),FeedListItemFragment.DataSourceType.DATATYPE_SHOP), 
						FEED_REFRESH);
				UIUtils.anim2Left(getActivity());
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * Forces the list view's own refresh; type 0 bus events land here.
	 */
	public void refreshData(){
		listView.forceRefresh();
	}
	
	/**
	 * 收藏操作
	 */
	private void insertAction(final Feed feed, final int position) {
		// Same toggle as the other feed list: a positive favorite id deletes, anything else
		// inserts. For example, a count of 3 with no favorite id becomes 3 + 1 = 4 and takes the
		// server's new id.
		if(feed.getFeedFavoriteId() != null && feed.getFeedFavoriteId()>0){
			aq.action(new Action<String>() {
				@Override
				public String action() {
					return FeedDao.getInstance().deleteFeedFavorite(feed.getFeedFavoriteId());
				}
				@Override
				public void callback(int code, String url, String object, AjaxStatus status) {
					// Updates the captured feed, whichever position it now holds, and only when
					// code is 0.
					if(code==0){
						feed.setFeedFavoritesCount(feed.getFeedFavoritesCount()-1);
						feed.setFeedFavoriteId(null);
						adapter.notifyDataSetChanged();
					}
				}
			});

		}else{
			aq.action(new Action<FeedFavorite>() {
				@Override
				public FeedFavorite action() {
					return FeedDao.getInstance().insertFeedFavorite(feed.getId());
				}
				@Override
				public void callback(int code, String url, FeedFavorite object, AjaxStatus status) {
					if(code==0){
						feed.setFeedFavoritesCount(feed.getFeedFavoritesCount()+1);
						feed.setFeedFavoriteId(object.getId());
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	
	
}
