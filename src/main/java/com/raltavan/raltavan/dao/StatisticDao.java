/*
 * Fetches statistics from the server and parses them with Statistic's static parsers. It covers
 * lookup by id, all records, a single month's figures for a shop, an employee or a customer, and
 * series of months for an employee or a customer. Each query puts the subject's id and the date
 * from Strings.textDate into the query string and sends it through the inherited doGet.
 * Single-month calls return one Statistic, and series calls return a list built by
 * getListFromJsonByYear.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Statistic;
import com.raltavan.raltavan.util.Strings;

import java.util.Date;
import java.util.List;

public class StatisticDao extends BaseDao<Statistic> {
    private static final StatisticDao INSTANCE = new StatisticDao();

    public static final StatisticDao getInstance() {
        return INSTANCE;
    }

    @Override
    public Statistic get(Integer id) {
        String url = String.format("/statistics/%d.json", id);
        String result = doGet(url);
        return Statistic.getFromJson(result);
    }

    @Override
    public List<Statistic> findAll() {
        String url = String.format("/statistics.json");
        String result = doGet(url);
        return Statistic.getListFromJson(result);
    }

    public Statistic findShopAnalyzeByMonth(Date date, Integer shopId) {
        // Takes the date before the shop id, the reverse of ShopStatisticDao.getByMonth, which
        // requests the same path; a null shopId is formatted as the text null.
        String url = String.format("/statistics/shop_month_statistic.json?shop_id=%d&date=%s", shopId, Strings.textDate(date));
        String json = doGet(url);
        return Statistic.getFromJson(json);
    }

    public Statistic findEmployeeAnalyzeByMonth(Date date, Integer userId) {
        String url = String.format("/statistics/employee_month_statistic.json?user_id=%d&date=%s", userId, Strings.textDate(date));
        String json = doGet(url);
        return Statistic.getFromJson(json);
    }

    public Statistic findCustomerAnalyzeByMonth(Date date, Integer customerId) {
        String url = String.format("/statistics/customer_month_statistic.json?customer_id=%d&date=%s", customerId, Strings.textDate(date));
        String json = doGet(url);
        return Statistic.getFromJson(json);
    }

    /**
     * The months series uses the year-oriented list parser, unlike findAll, which uses
     * getListFromJson.
     */
    public List<Statistic> findEmployeeAnalyzeByMonths(Date date, Integer userId) {
        String url = String.format("/statistics/employee_months_statistics.json?user_id=%d&date=%s", userId, Strings.textDate(date));
        String json = doGet(url);
        return Statistic.getListFromJsonByYear(json);
    }

    public List<Statistic> findCustomerAnalyzeByMonths(Date date, Integer customerId) {
        String url = String.format("/statistics/customer_months_statistics.json?customer_id=%d&date=%s", customerId, Strings.textDate(date));
        String json = doGet(url);
        return Statistic.getListFromJsonByYear(json);
    }
}
