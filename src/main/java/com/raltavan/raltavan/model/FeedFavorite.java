/*
 * Represents a favorite on a feed post and who made it, and builds both the request that creates
 * one and the object read from the response.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 动态的收藏（赞）；在 Feed 中由 gson 解析
 */
public class FeedFavorite implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String userName;
	private String userSmallAvatar;

	public Integer getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserSmallAvatar() {
		return userSmallAvatar;
	}

	public static Map<String, Object> toMap(int feedId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The only key is feed_favorite[feed_id].
		params.put("feed_favorite[feed_id]", feedId);
		return params;
	}

	public static FeedFavorite getFromJson(String json) {
		FeedFavorite favorite = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// The object is created once the string parses, so if a later field read fails, the
			// favorite comes back with only the earlier fields set; a parse failure returns null.
			favorite = new FeedFavorite();
			favorite.id = Strings.getInt(jsonObject, "id");
			favorite.userName = Strings.getString(jsonObject, "user_name");
			favorite.userSmallAvatar = Strings.getString(jsonObject, "user_small_avatar");
		} catch (Exception e) {
		}
		return favorite;
	}
}
