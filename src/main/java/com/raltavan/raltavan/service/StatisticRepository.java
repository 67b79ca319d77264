/*
 * Fetches one month's detail statistics for a customer or an employee. Each static method builds a
 * query path from the id and the date text from Strings.textDate. It sends the path through the
 * shared singleton's doGet and parses the reply with StatisticData.getFromJson.
 */
package com.raltavan.raltavan.service;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.StatisticData;
import com.raltavan.raltavan.util.Strings;

import java.util.Date;

/**
 * 顾客、员工某月的明细统计（含项目、产品列表）
 */
public class StatisticRepository extends BaseDao<StatisticData> {
	private static final StatisticRepository INSTANCE = new StatisticRepository();

	public static StatisticRepository getInstance() {
		return INSTANCE;
	}

	public static StatisticData getCustomerDetail(Date date, Integer customerId) {
		// The static methods go through INSTANCE because doGet is called on a BaseDao instance.
		return StatisticData.getFromJson(INSTANCE.doGet(String.format("/statistics/customer_month_statistic.json?customer_id=%d&date=%s", customerId, Strings.textDate(date))));
	}

	public static StatisticData getEmployeeDetail(Date date, Integer userId) {
		return StatisticData.getFromJson(INSTANCE.doGet(String.format("/statistics/employee_month_statistic.json?user_id=%d&date=%s", userId, Strings.textDate(date))));
	}
}
