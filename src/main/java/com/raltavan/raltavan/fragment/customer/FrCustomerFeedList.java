/*
 * Lists the feeds a customer has shared, page by page, and handles the per-item actions the
 * adapter reports: toggling a like, writing an answer and opening the author's feed list. Feeds
 * come from FeedDao by customer id through a PagedListListener. Like changes update the Feed
 * object in place once the server confirms them. A returned answer raises a row's comment count
 * locally, and coming back from the author's list reloads from page 1.
 */
package com.raltavan.raltavan.fragment.customer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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
import com.raltavan.raltavan.fragment.feed.FeedListItemFragment;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Feed;
import com.raltavan.raltavan.model.FeedFavorite;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.util.List;

/**
 * 顾客档案 顾客的分享
 *
 */
public class FrCustomerFeedList extends BaseFragment implements FeedListAdapter.OnMyListItemClickListener {
    private XListView listView;
    private Customer customer;
    private FeedListAdapter adapter;
    private int customerId;
    /**
     * Request codes for the two screens opened for a result; onActivityResult switches on them.
     */
    private final static int FEED_FORM = 1;
    private final static int FEED_ANSWER = 2;
    /**
     * Created in initViews and reused by onActivityResult, which resets its page before reloading.
     */
    PagedListListener<Feed> pagedListListener;


    @Override
    public int initInflateView() {
        return R.layout.common_xlistview;
    }

    @Override
    protected View initViews(View v, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        aq.id(R.id.common_xlistview_title).gone();
        aq.id(R.id.common_xlistview_relative_layout).gone();
        customer = (Customer) bundle.getSerializable("customer");
        // Falls back to 0 when the arguments carry no customer.
        customerId = (customer == null) ? 0 : customer.getId();

        listView = (XListView) v.findViewById(R.id.common_xlistview);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        // Both directions are enabled, so the list can be refreshed from the top and extended from
        // the bottom.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps open the feed detail by id only; the Feed object itself is not passed
                // on.
                Feed feed = (Feed) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putInt("feedId", feed.getId());
                GoPageUtil.goPage(getActivity(), AcFeedDetail.class, bundle);
                UIUtils.anim2Left(getActivity());
            }

        });

        adapter = new FeedListAdapter(getActivity());
        adapter.setListItemClickListener(this);

        pagedListListener = new PagedListListener<Feed>(aq, listView, adapter) {
            @Override
            protected List<Feed> doLoad(int curPage, int perPage) {
                // Only curPage reaches the DAO, so the page size is decided by FeedDao.
                return FeedDao.getInstance().findFeedsOfCustomer(customerId, curPage);
            }
        };

        // Triggers the first page load as soon as the views exist.
        listView.startLoadMore();

        return v;
    }

    /**
     * Puts the given drawable at the right of the radio_title text, sized to match the white
     * down-arrow icon. The arrow is loaded only to read its minimum width and height, which become
     * the bounds of the new drawable, so an icon of another size is drawn in the arrow's box.
     * setCompoundDrawables draws with whatever bounds are already set, which is why they are set
     * first.
     */
    public void setIcon(int drawableId) {
        Resources resources = aq.getContext().getResources();
        Drawable changeDrawable = resources.getDrawable(drawableId);
        Drawable drawable = resources.getDrawable(R.drawable.icon_arrow_down_white);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        changeDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        TextView rb = (TextView) aq.id(R.id.radio_title).getView();
        rb.setCompoundDrawables(null, null, changeDrawable, null);
    }

    @Override
    public void setOnItemClick(int position, int type) {
        // Looked up once for the author case; the like and answer cases look the item up again by
        // the same position.
        final Feed feed = adapter.getItem(position);
        switch (type) {
            case 0:
                // like / unlike
                insertAction(adapter.getItem(position), position);
                break;
            case 1:
                // answer
                Bundle bundle = new Bundle();
                bundle.putInt("feedId", adapter.getItem(position).getId());
                bundle.putInt("postion", position);
                // Opened for a result under FEED_ANSWER so that onActivityResult can raise the
                // comment count.
                GoPageUtil.goPage(this, AcAnswerForm.class, bundle, FEED_ANSWER);
                UIUtils.anim2Up(getActivity());
                break;
            case 2:
                // author's feeds
                if (feed != null && feed.getUserId() != null) {
                    GoPageUtil.goPage(this, AcFeedList.class,
                            new AcFeedList.ParamBuilder().typeFeedList(
                                    feed.getUserId(),
                                    feed.getUserName(),
                                    FeedListItemFragment.DataSourceType.DATATYPE_USER),
                            FEED_FORM);
                    UIUtils.anim2Left(getActivity());
                }
                break;
        }
    }

    /**
     * Toggles the like on one feed. A positive favorite id means the feed is already liked, so the
     * favorite is deleted; otherwise a new one is inserted. Example: a count of 5 with favorite id
     * 12 becomes 4 with no id after the delete, and a count of 5 with no id becomes 6 with the new
     * favorite's id after the insert. Nothing changes locally unless the callback code is 0.
     */
    private void insertAction(final Feed feed, final int position) {
        if (feed.getFeedFavoriteId() != null && feed.getFeedFavoriteId() > 0) {
            aq.action(new Action<String>() {
                @Override
                public String action() {
                    return FeedDao.getInstance().deleteFeedFavorite(feed.getFeedFavoriteId());
                }

                @Override
                public void callback(int code, String url, String object, AjaxStatus status) {
                    if (code == 0) {
                        // The captured feed is updated, whichever position it now holds.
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
                        feed.setFeedFavoritesCount(feed.getFeedFavoritesCount() + 1);
                        // The returned favorite's id is stored, so the next tap on this feed takes
                        // the delete branch.
                        feed.setFeedFavoriteId(object.getId());
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }


    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);

        if (result == Activity.RESULT_OK) {
            Bundle bundle;
            switch (request) {
                case FEED_FORM:
                    // Page 1 plus startLoadMore reloads the list from the start after the author's
                    // list returns OK.
                    pagedListListener.setCurPage(1);
                    listView.startLoadMore();
                    break;
                case FEED_ANSWER:
                    bundle = data.getExtras();
                    if (bundle != null) {
                        int position = bundle.getInt("position");
                        // The count is raised in place rather than fetched again, so only the one
                        // row changes.
                        adapter.getItem(position).setFeedCommentsCount(
                                adapter.getItem(position).getFeedCommentsCount() + 1);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
