/*
 * Singleton that maps company reads and writes onto /companies paths. Reads fetch with the
 * inherited doGet and parse with Company.getFromJson or getListFromJson. insert and update send
 * the same three form fields, name, city name and province id, through doPost and doPut, and
 * delete sends only the id path.
 */
package com.raltavan.raltavan.dao;

import android.annotation.SuppressLint;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Company;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyDao extends BaseDao<Company> {

	private static final CompanyDao INSTANCE = new CompanyDao();

	public static final CompanyDao getInstance() {
		return INSTANCE;
	}

	/**
	 * The DefaultLocale suppression silences Lint's warning that String.format here uses the
	 * default locale.
	 */
	@Override
	@SuppressLint("DefaultLocale")
	public Company get(Integer id) {
		String url = String.format("/companies/%d.json", id);
		String json = doGet(url);
		Company company = Company.getFromJson(json);
		return company;
	}

	@Override
	public List<Company> findAll() {
		String url = "/companies.json";
		String json = doGet(url);
		List<Company> list = Company.getListFromJson(json);
		return list;
	}

	@Override
	public String insert(Company company) {
		String url = "/companies.json";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("company[name]", company.getName());
		params.put("company[city_name]", company.getCityName());
		params.put("company[province_id]", company.getProvinceId());
		return doPost(url, params);
	}

	@Override
	@SuppressLint("DefaultLocale")
	public String update(Company company) {
		// Unlike insert, update puts the id into the path, e.g. id 7 gives /companies/7.json.
		String url = String.format("/companies/%d.json", company.getId());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("company[name]", company.getName());
		params.put("company[city_name]", company.getCityName());
		params.put("company[province_id]", company.getProvinceId());
		return doPut(url, params);
	}

	@Override
	@SuppressLint("DefaultLocale")
	public String delete(Company company) {
		String url = String.format("/companies/%d.json", company.getId());
		return doDelete(url);
	}

}
