/*
 * Singleton that reads the company's commission rates and saves a whole list in one request: the
 * read fetches the of_company path and parses it with CommissionRate.getListFromJson, and the
 * batch write posts the single map that CommissionRate.toMap builds from the list.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.CommissionRate;

import java.util.List;
import java.util.Map;

public class CommissionRateDao extends BaseDao<CommissionRate> {

	private static final CommissionRateDao INSTANCE = new CommissionRateDao();

	public static final CommissionRateDao getInstance() {
		return INSTANCE;
	}

	public List<CommissionRate> findCommissionRatesOfCompany() {
		String url = "/commission_rates/of_company.json";
		String json = doGet(url);
		List<CommissionRate> list = CommissionRate.getListFromJson(json);
		return list;
	}

	public String batchInsertCommissionRates(List<CommissionRate> list) {
		String url = "/commission_rates/batch.json";
		Map<String, Object> params = CommissionRate.toMap(list);
		return doPost(url, params);
	}
	
}
