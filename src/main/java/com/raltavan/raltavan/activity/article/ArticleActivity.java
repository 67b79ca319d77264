/*
 * Shows one marketing list screen. initViews reads the "type" extra; only the value 15 sets a
 * title and builds a MarketingAdapter with this activity as its click listener, and any other
 * value only shows an error toast. Taps come back to onClick, which maps the tapped view's type to
 * an article category and opens ArticleListActivity with that category.
 */
package com.raltavan.raltavan.activity.article;

import android.os.Bundle;
import android.view.View;

import com.raltavan.raltavan.adapter.MarketingAdapter;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.model.Article;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

public class ArticleActivity extends BaseAc implements View.OnClickListener {

	/**
	 * Compared with MarketingAdapter.getType(v) in onClick: 18 opens the WECHAT article list and
	 * 19 the BEAUTY list.
	 */
	public static final int ARTICLE_CATEGORIES_WECHAT = 18; // 微信推广
	public static final int ARTICLE_CATEGORIES_2 = 19;

	private int type;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_group_list);

		type = getIntent().getIntExtra("type", 0);
		if (type == 15) {
			setTitle("热文广告");
			initAdapter(15);     //热文广告界面
		}else{
			UIUtils.showToast(this, "传值出现错误");
		} 
	}

	// 加载适配器
	private void initAdapter(int type) {
		aq.id(R.id.header).gone();

		MarketingAdapter adapter = new MarketingAdapter(this);
		adapter.setGroupType(type);
		aq.id(R.id.group_list).adapter(adapter);

		adapter.setOnClickListener(this); 
	}

	@Override
	public void onClick(View v) {
		// This local shadows the type field; it holds the tapped view's category code, not the
		// screen type read in initViews.
		int type = MarketingAdapter.getType(v);
		switch (type) { 
		case ARTICLE_CATEGORIES_WECHAT:      //微信推广
			// The list only opens when Local.getUser() is non-null, because ArticleListActivity
			// passes that user into its URL builder; otherwise the tap does nothing.
			if (Local.getUser() != null) {  
				GoPageUtil.goPage(this, ArticleListActivity.class, new ArticleListActivity.ParamBuilder().category(Article.ArticleCategory.ARTICLE_WECHAT));
				UIUtils.anim2Left(this);
			}
			break;

		case ARTICLE_CATEGORIES_2:
			if (Local.getUser() != null) {
				GoPageUtil.goPage(this, ArticleListActivity.class, new ArticleListActivity.ParamBuilder().category(Article.ArticleCategory.ARTICLE_BEAUTY));
				UIUtils.anim2Left(this);
			}
			break; 

		// Any other view type, including unknown codes from the adapter, is ignored.
		default:
			break;
		}
	}
}
