/*
 * Shows a paged list of articles for one category and opens a tapped article in AcWebView.
 * initViews runs a fixed order: read the category from the "articleCategory" extra that
 * ParamBuilder writes, set the title from it, set up the XListView and a PagedListListener, then
 * request the first page. The listener calls doLoad with page numbers, and that goes to ArticleDao
 * by the category's value. A tap builds a relative URL from the article id and the current user's
 * ids.
 */
package com.raltavan.raltavan.activity.article;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltavan.raltavan.activity.AcWebView;
import com.raltavan.raltavan.adapter.ArticleListAdapter;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.ArticleDao;
import com.raltavan.raltavan.model.Article;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.util.List;

public class ArticleListActivity extends BaseAc {

    private Article.ArticleCategory articleCategory;

    private XListView listView;
    private ArticleListAdapter articleAdapter;
    
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.common_xlistview);
        // Must run first: setTitle and loadDataByPageNo both dereference articleCategory, so the
        // intent has to carry the extra.
        extractArticleType();
        setTitle();
        setListView();
        loadData();
    }

    private void extractArticleType() {
        this.articleCategory =
                (Article.ArticleCategory)getIntent().getSerializableExtra("articleCategory");
    }
    
    protected void setTitle() {
        // The category name gets the suffix 列表; a name N gives the title "N列表".
        setTitle(String.format("%s列表", articleCategory.getName()));
    }

    private void setListView() {
        listView = (XListView)findViewById(R.id.common_xlistview);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        // Pull-to-refresh is off and only load-more at the bottom fetches pages, so pages are only
        // ever appended.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Article article = (Article) parent.getItemAtPosition(position);
                // Local.getUser() is passed straight in and dereferenced in getArticleWebsite, so
                // a user must be present; ArticleActivity only opens this screen when one is.
                String url = getArticleWebsite(article.getId(), Local.getUser());
                AcWebView.open(ArticleListActivity.this, url);
                UIUtils.anim2Left(ArticleListActivity.this);
            }
        });
        articleAdapter = new ArticleListAdapter(this);
        // The listener is not kept in a field. Its doLoad passes curPage but drops perPage, so the
        // page size is whatever findArticlesByCategory uses.
        new PagedListListener<Article>(aq, listView, articleAdapter) {
            @Override
            protected List<Article> doLoad(int curPage, int perPage) {
                return loadDataByPageNo(curPage);
            }
        };
    }

    private void loadData() {
        // The first page is requested by starting a load-more on the list, not by calling the DAO
        // directly.
        listView.startLoadMore();
    }

    protected List<Article> loadDataByPageNo(Integer pageNo) {
        return ArticleDao.getInstance().findArticlesByCategory(articleCategory.getVal(), pageNo);
    }
    
    private String getArticleWebsite(Integer articleId, UserDetail userDetail) {
        // A null company or shop id becomes an empty value. For example, article 7, company null,
        // shop s1 and user 3 give "/marketing/article?id=7&company_id=&shop_id=s1&user_id=3".
        String url = String.format("/marketing/article?id=%d&company_id=%s&" +
                        "shop_id=%s&user_id=%d",
                articleId,
                userDetail.getCompanyId() == null ? "" : userDetail.getCompanyId(),
                userDetail.getShopId() == null ? "" : userDetail.getShopId(),
                userDetail.getId());
        return url;
    }

    public static class ParamBuilder {
        /**
         * The bundle key must match the one that extractArticleType reads.
         */
        public Bundle category(Article.ArticleCategory articleCategory) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("articleCategory", articleCategory);
            return bundle;
        }
    }
    
}
