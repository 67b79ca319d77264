/*
 * An article list item with an id, a title and a small cover image. The nested enum pairs each
 * category's display name with the number the server uses. getListFromJson is the only way these
 * fields get filled.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热文
 */
public class Article {

	/**
	 * 文章分类，val 为服务器的 article_category_id
	 */
	public enum ArticleCategory {
		ARTICLE_WECHAT("微信热文", 1), ARTICLE_BEAUTY("美容知识", 2);

		private final String name;
		private final Integer val;

		ArticleCategory(String name, Integer val) {
			this.name = name;
			this.val = val;
		}

		public String getName() {
			return name;
		}

		public Integer getVal() {
			return val;
		}
	}

	private Integer id;
	private String title;
	private String smallCover;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSmallCover() {
		return smallCover;
	}

	/**
	 * This never returns null; malformed input yields the articles read before the failure, or an
	 * empty list.
	 */
	public static List<Article> getListFromJson(String json) {
		List<Article> list = new ArrayList<Article>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				Article article = new Article();
				article.id = Strings.getInt(jsonObject, "id");
				article.title = Strings.getString(jsonObject, "title");
				article.smallCover = Strings.getString(jsonObject, "small_cover");
				list.add(article);
			}
		} catch (Exception e) {
		}
		return list;
	}
}
