/*
 * Singleton that pages through the articles of one category: the category id and page number go
 * into the query, which is fetched with the inherited doGet and parsed with
 * Article.getListFromJson.
 */
package com.raltavan.raltavan.dao;

import android.annotation.SuppressLint;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Article;

import java.util.List;

/**
 * 文章数据接口
 */
@SuppressLint("DefaultLocale")
public class ArticleDao extends BaseDao<Article> {
	private static final ArticleDao INSTANCE = new ArticleDao();

	public static final ArticleDao getInstance() {
		return INSTANCE;
	}

	public List<Article> findArticlesByCategory(Integer categoryId, Integer pageNo) {
		String url = String.format("/articles/of_category.json?article_category_id=%d&page=%d", categoryId, pageNo);
		String json = doGet(url);
		List<Article> list = Article.getListFromJson(json);
		return list;
	}

}
