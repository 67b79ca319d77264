/*
 * Singleton that maps Account reads and writes onto paths under /accounts. Each read builds a
 * path, hands it to the inherited doGet and parses the text with an Account JSON helper:
 * getFromJson for one account, getListFromJson for all, and getSimpleListFromJson for the shop and
 * customer queries. Each write hands the parameters from Account.toMap to doPost or doPut, and
 * delete hands an id path to doDelete.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Account;
import com.raltavan.raltavan.util.Strings;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 账户数据接口
 * 
 */
public class AccountDao extends BaseDao<Account> {

	private static final AccountDao INSTANCE = new AccountDao();

	public static final AccountDao getInstance() {
		return INSTANCE;
	}

	@Override
	public Account get(Integer accountId) {
		String url = String.format("/accounts/%d.json", accountId);
		String json = doGet(url);
		Account account = Account.getFromJson(json);
		return account;
	}

	@Override
	public List<Account> findAll() {
		String url = "/accounts.json";
		String json = doGet(url);
		List<Account> list = Account.getListFromJson(json);
		return list;
	}

	/**
	 * All four arguments go into the query, e.g. types 1, 2 and 3 give
	 * account_type=1&debit_type=2&credit_type=3 after the formatted date.
	 */
	public List<Account> findAccountsOfShopByDay(Date day, int accountType, int debitType, int creditType) {
		String url = String.format("/accounts/of_shop.json?date=%s&account_type=%d&debit_type=%d&credit_type=%d",
				Strings.textDate(day), accountType, debitType, creditType);
		String json = doGet(url);
		List<Account> list = Account.getSimpleListFromJson(json);
		return list;
	}

	public List<Account> findAccountsByCustomer(int customerId, int page) {
		String url = String.format("/accounts/of_customer.json?customer_id=%d&page=%d", customerId, page);
		String json = doGet(url);
		List<Account> list = Account.getSimpleListFromJson(json);
		return list;
	}

	@Override
	public String insert(Account entity) {
		String url = "/accounts.json";
		Map<String, Object> params = entity.toMap(null);
		return doPost(url, params);
	}

	/**
	 * Same path as insert; here the file goes into toMap, while the one-argument insert passes
	 * null.
	 */
	public String insert(Account entity, File file) {
		String url = "/accounts.json";
		Map<String, Object> params = entity.toMap(file);
		return doPost(url, params);
	}

	@Override
	public String update(Account entity) {
		// Uses the collection path with no id, whereas delete puts entity.getId() into the path.
		String url = "/accounts.json";
		Map<String, Object> params = entity.toMap(null);
		return doPut(url, params);
	}

	@Override
	public String delete(Account entity) {
		String url = String.format("/accounts/%d.json", entity.getId());
		return doDelete(url);
	}

}
