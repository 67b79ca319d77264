/*
 * Singleton that loads monthly analysis rows from three statistics paths, one each for the shop,
 * its customers and its employees. Each method formats the day with Strings.textDate, adds shop_id
 * for the customer and employee reports, fetches with the inherited doGet and parses with
 * Analyze.getListFromJson.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Analyze;
import com.raltavan.raltavan.util.Strings;

import java.util.Date;
import java.util.List;

public class AnalyzeDao extends BaseDao<Analyze> {

	private static AnalyzeDao instance = new AnalyzeDao();

	public static AnalyzeDao getInstance() {
		return instance;
	}

	/**
	 * 获取商家当月的分析报告
	 */
	public List<Analyze> findShopAnalyzeByMonth(Date day) {
		String url = String.format("/statistics/shop_month_analyze.json?date=%s",Strings.textDate(day));
		String json = doGet(url);
		List<Analyze> list=Analyze.getListFromJson(json);
		return list;
	}

	/**
	 * shopId is formatted with %d, so a null shopId is written into the query as "null".
	 */
	public List<Analyze> findCustomerAnalyzeByMonth(Integer shopId, Date day) {
		String url = String.format("/statistics/customer_month_analyze.json?date=%s&shop_id=%d", Strings.textDate(day),
				shopId);
		String json = doGet(url);
		List<Analyze> list = Analyze.getListFromJson(json);
		return list;
	}

	public List<Analyze> findEmployeeAnalyzeByMonth(Integer shopId, Date day) {
		String url = String.format("/statistics/employee_month_analyze.json?date=%s&shop_id=%d",
				Strings.textDate(day), shopId);
		String json = doGet(url);
		List<Analyze> list = Analyze.getListFromJson(json);
		return list;
	}
}
