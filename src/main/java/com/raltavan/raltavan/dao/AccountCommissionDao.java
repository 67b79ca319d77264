/*
 * Singleton that fetches an employee's commission-account entries for one day: findByDay puts the
 * day, formatted by Strings.textDate, into the of_employee query, passes the path to the inherited
 * doGet and parses the reply with AccountCommission.getSimpleListFromJson.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.AccountCommission;
import com.raltavan.raltavan.util.Strings;

import java.util.Date;
import java.util.List;

/**
 * 员工提成账户数据接口
 * 
 */
public class AccountCommissionDao extends BaseDao<AccountCommission> {

	private static final AccountCommissionDao INSTANCE = new AccountCommissionDao();

	public static final AccountCommissionDao getInstance() {
		return INSTANCE;
	}

	public List<AccountCommission> findByDay(Date day) {
		String url = String.format("/account_commissions/of_employee.json?date=%s", Strings.textDate(day));
		String jsonText = doGet(url);
		List<AccountCommission> list = AccountCommission.getSimpleListFromJson(jsonText);
		return list;
	}

}
