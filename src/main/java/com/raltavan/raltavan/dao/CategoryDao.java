/*
 * Singleton that maps category reads and writes onto /categories paths and parses replies with
 * Category's JSON helpers. Writes build the form map by hand: insert posts only category[name],
 * update sends the name and the id to the id path through doPut, and delete sends just the id
 * path.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Category;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryDao extends BaseDao<Category> {

	private static final CategoryDao INSTANCE = new CategoryDao();

	public static final CategoryDao getInstance() {
		return INSTANCE;
	}

	@Override
	public Category get(Integer categoryId) {
		String url = String.format("/categories/%d.json", categoryId);
		String json = doGet(url);
		Category card = Category.getFromJson(json);
		return card;
	}

	@Override
	public List<Category> findAll() {
		String url = "/categories.json";
		String json = doGet(url);
		List<Category> list = Category.getListFromJson(json);
		return list;
	}

	@Override
	public String insert(Category entity) {
		Map<String, Object> params = new HashMap<String, Object>();
		String url = "/categories.json";
		params.put("category[name]", entity.getCategoryName());
		return doPost(url, params);
	}
	
	@Override
	public String update(Category entity) {
		Map<String, Object> params = new HashMap<String, Object>();
		String url = String.format("/categories/%d.json",entity.getId());
		// The id is sent twice, once in the path and once as category[id].
		params.put("category[name]", entity.getCategoryName());
		params.put("category[id]", entity.getId());
		return doPut(url, params);
	}
	
	@Override
	public String delete(Category entity) {
		String url = String.format("/categories/%d.json", entity.getId());
		return doDelete(url);
	}

}
