package com.raltavan.raltavan.activity.feed;

import android.os.Bundle;

import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.fragment.feed.FeedListItemFragment;
import com.ty.raltavan.R;

/**
 * One user's, shop's, subject's, customer's or @me feed: a FeedListItemFragment under a title.
 */
public class AcFeedList extends BaseAc {

	private FeedListItemFragment fragment;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_ac_feed_list);
		setTitle(getIntent().getStringExtra("title"));
		fragment = new FeedListItemFragment();
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.feed_list_content, fragment).commit();
		// Callers open this for a result and reload their list on OK.
		setResult(RESULT_OK);
	}

	/**
	 * Shows another source in place, used when a link in this list is tapped.
	 */
	public void update(int id, String name, FeedListItemFragment.DataSourceType type) {
		type.setId(id);
		setTitle(name);
		fragment.updateFullView(type);
	}

	public static class ParamBuilder {
		/**
		 * The keys are the ones FeedListItemFragment reads from its arguments.
		 */
		public Bundle typeFeedList(Integer id, String name, FeedListItemFragment.DataSourceType type) {
			type.setId(id);
			Bundle bundle = new Bundle();
			bundle.putSerializable("dataSourceType", type);
			bundle.putString("title", name);
			return bundle;
		}
	}
}
