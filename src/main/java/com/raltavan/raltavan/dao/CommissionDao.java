/*
 * Singleton that loads one employee's commissions for a month: findByMonth puts the user id and
 * the month, formatted by Strings.textDate, into the query, fetches with doGet and parses with
 * Commission.getListFromJson.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Commission;
import com.raltavan.raltavan.util.Strings;

import java.util.Date;
import java.util.List;

/**
 * 员工提成数据接口
 * 
 */
public class CommissionDao extends BaseDao<Commission> {

	private static final CommissionDao INSTANCE = new CommissionDao();

	public static final CommissionDao getInstance() {
		return INSTANCE;
	}

	public List<Commission> findByMonth(Integer userId, Date month) {
		String url = String.format("/commissions/month_of_employee.json?user_id=%d&date=%s", userId, Strings.textDate(month));
		String json = doGet(url);
		List<Commission> list = Commission.getListFromJson(json);
		return list;
	}
}
