/*
 * Shows a pull-to-refresh, paged list of feeds whose source is picked by a DataSourceType passed
 * in the fragment arguments. initViews reads the arguments before building the list, because the
 * PagedListListener's doLoad calls the chosen source with the stored sourceId and feedType for
 * every page. Row buttons either toggle a feed's favorite through background actions or open the
 * answer form for a result. onActivityResult then reloads from page one or adds a comment to one
 * row, and updateFullView swaps the source at run time and restarts from page one.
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
import com.raltavan.raltavan.adapter.FeedListAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.FeedDao;
import com.raltavan.raltavan.model.Feed;
import com.raltavan.raltavan.model.FeedFavorite;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.io.Serializable;
import java.util.List;

public class FeedListItemFragment extends BaseFragment implements FeedListAdapter.OnMyListItemClickListener {

	private static final int FEED_FORM = 1;

	private static final int FEED_ANSWER = 2;

	private static final int REQUEST_CODE = 3;

	/**
	 * 列表控件
	 */
	private XListView listView;

	/**
	 * Feed列表适配器
	 */
	private FeedListAdapter adapter;

	private PagedListListener<Feed> pagedListListener;

	/**
	 * Read from the arguments and replaceable through updateFullView; doLoad asks it for its data
	 * source on every page.
	 */
	private DataSourceType dataSourceType;

	private String title;

	/**
	 * Defaults to 0 when the argument is missing; the customer and at sources do not use it at
	 * all.
	 */
	private int feedType;

	/**
	 * Copied from the enum constant's id whenever the type is taken, because that id lives on the
	 * shared constant. It is unboxed to int in doLoad, so it must not be null by the time a page
	 * loads.
	 */
	private Integer sourceId;


	@Override
	public int initInflateView() {
		return R.layout.common_xlistview;
	}

	@Override
	protected View initViews(View v, Bundle savedInstanceState) {

		// Must run before initListView: the list starts loading at the end of that method, and
		// doLoad needs dataSourceType, sourceId and feedType already set.
		extractDataSourceType();

		initListView(v);

		return v;
	}

	private void initListView(View v) {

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
				// Only the feed id goes to the detail page, and this goPage form takes no request
				// code.
				Bundle bundle = new Bundle();
				bundle.putInt("feedId", model.getId());
				GoPageUtil.goPage(getActivity(), AcFeedDetail.class, bundle);
				UIUtils.anim2Left(getActivity());
			}
		});

		// The fragment registers itself so that row buttons reach setOnItemClick with a type code.
		adapter = new FeedListAdapter(getActivity());
		adapter.setListItemClickListener(this);

		// Each load asks the current dataSourceType, so replacing that field changes where the
		// next page comes from. The id is the one taken when the type was set (sourceId), so
		// another list that sets the shared type's id does not change this one. perPage is not
		// passed on.
		pagedListListener = new PagedListListener<Feed>(aq, listView, adapter) {
			@Override
			protected List<Feed> doLoad(int curPage, int perPage) {

				return dataSourceType.getDataSource().loadFeedListByType(sourceId, feedType, curPage);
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
		// Kicks off the first load through the list view right after the paging listener has been
		// attached to it.
		listView.startLoadMore();
	}

	@Override
	public void setOnItemClick(int position, int type) {
		// Type 0 toggles the favorite and type 1 opens the answer form for a result; any other
		// code does nothing.
		switch (type) {
		case 0:
			// 收藏
			insertFavoriteAction(adapter.getItem(position), position);
			break;
		case 1:
			// 回复
			Bundle bundle = new Bundle();
			bundle.putInt("feedId", adapter.getItem(position).getId());
			bundle.putInt("postion", position);
			// FEED_ANSWER routes the form's OK result to onActivityResult, which adds one comment
			// to the row at the returned position.
			GoPageUtil.goPage(this, AcAnswerForm.class, bundle, FEED_ANSWER);
			UIUtils.anim2Up(getActivity());
			break;

		default:
			break;
		}
	}

	/**
	 * 收藏操作
	 */
	private void insertFavoriteAction(final Feed feed, final int position) {

		// A positive favorite id means this feed is already favorited, so the tap removes it; a
		// null or 0 id leads to an insert. For example, a feed with count 5 and favorite id 12
		// ends with count 4 and no id after a successful delete.
		if (feed.getFeedFavoriteId() != null && feed.getFeedFavoriteId() > 0) {
			aq.action(new Action<String>() {
				@Override
				public String action() {
					return FeedDao.getInstance().deleteFeedFavorite(feed.getFeedFavoriteId());
				}

				@Override
				public void callback(int code, String url, String object, AjaxStatus status) {
					// The callback updates the captured feed, whichever position it now holds.
					// Only code 0 changes the count.
					if (code == 0) {
						feed.setFeedFavoritesCount(feed.getFeedFavoritesCount() - 1);
						feed.setFeedFavoriteId(null);
						adapter.notifyDataSetChanged();
					}
				}
			});

		} else {
			aq.action(new Action<FeedFavorite>() {
				@Override
				public FeedFavorite action() {
					return FeedDao.getInstance().insertFeedFavorite(feed.getId());
				}

				@Override
				public void callback(int code, String url, FeedFavorite object, AjaxStatus status) {
					if (code == 0) {
						// The new favorite's id comes from the server reply, so the next tap on
						// the same feed takes the delete branch.
						feed.setFeedFavoritesCount(feed.getFeedFavoritesCount() + 1);
						feed.setFeedFavoriteId(object.getId());
						adapter.notifyDataSetChanged();
					}
				}
			});
		}

	}

	/**
	 * Each constant wraps a data source that maps an id, feed type and page to one FeedDao query.
	 * Enum constants are singletons and Java serializes them by name only, so the id field does
	 * not travel in a Bundle; readers see whatever was last set on the constant.
	 */
	public enum DataSourceType implements Serializable {

		DATATYPE_USER(new FeedListDataSource() {
			@Override
			public List<Feed> loadFeedListByType(int userId, int feedType, int pageNo) {
				return FeedDao.getInstance().findFeedsOfUser(userId, feedType, pageNo);
			}
		}),
		DATATYPE_SHOP(new FeedListDataSource() {
			@Override
			public List<Feed> loadFeedListByType(int shopId, int feedType, int pageNo) {
				return FeedDao.getInstance().findFeedsOfShop(shopId, feedType, pageNo);
			}
		}),
		/**
		 * This constant and DATATYPE_AT ignore feedType and query by id and page only.
		 */
		DATATYPE_CUSTOMER(new FeedListDataSource() {
			@Override
			public List<Feed> loadFeedListByType(int customerId, int feedType, int pageNo) {
				return FeedDao.getInstance().findFeedsOfCustomer(customerId, pageNo);
			}
		}),
		DATATYPE_AT(new FeedListDataSource() {
			@Override
			public List<Feed> loadFeedListByType(int userId, int feedType, int pageNo) {
				return FeedDao.getInstance().findFeedsOfAt(userId, pageNo);
			}
		}),
		DATATYPE_SUBJECT(new FeedListDataSource() {
			@Override
			public List<Feed> loadFeedListByType(int subjectId, int feedType, int pageNo) {
				// Subject queries take the page before the feed type, unlike the user and shop
				// queries.
				return FeedDao.getInstance().findFeedsOfSubject(subjectId, pageNo, feedType);
			}
		});

		private final FeedListDataSource dataSource;
		/**
		 * Mutable state on a shared constant: setting it affects every holder of the same
		 * constant.
		 */
		private Integer id;

		DataSourceType(final FeedListDataSource source) {
			this.dataSource = source;
		}

		public FeedListDataSource getDataSource() {
			return dataSource;
		}

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}
	}

	public interface FeedListDataSource {
		List<Feed> loadFeedListByType(int userId, int type, int pageNo);
	}

	private void extractDataSourceType() {
		Bundle bundle = this.getArguments();
		// The arguments must hold a dataSourceType, since its id is read on the very next line.
		dataSourceType = (DataSourceType) bundle.getSerializable("dataSourceType");
		sourceId = dataSourceType.getId();
		title = bundle.getString("title");
		feedType = bundle.getInt("feedType", 0);
	}
	
	public void updateFullView(DataSourceType dataSourceType) {

		this.dataSourceType = dataSourceType;
		this.sourceId = dataSourceType.getId();
		// Resetting to page 1 before starting a load makes the list fetch again from the first
		// page of the new source.
		pagedListListener.setCurPage(1);
		listView.startLoadMore();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case FEED_FORM:
				// An OK return from the form reloads from page 1, so the list picks up new feeds.
				pagedListListener.setCurPage(1);
				listView.startLoadMore();
				break;
			case FEED_ANSWER:
				Bundle bundlePoi = data.getExtras();
				if (bundlePoi != null) {
					// The row at the returned position gains one comment; the null check skips the
					// count when the adapter yields no item there, but the list is redrawn either
					// way.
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

}
