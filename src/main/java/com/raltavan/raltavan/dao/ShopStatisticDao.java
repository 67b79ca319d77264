/*
 * Fetches shop statistics for a day or a month, either for one shop or without a shop filter, by
 * putting the shop id and the date rendered by Strings.textDate into the query string. Methods
 * with singular names return one Statistic through getFromJson. findByDay and findByMonth return
 * lists through getListFromJson, and the per-period series go through getListFromJsonByYear.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Statistic;
import com.raltavan.raltavan.util.Strings;

import java.util.Date;
import java.util.List;

public class ShopStatisticDao extends BaseDao<Statistic> {
    private static ShopStatisticDao instance = new ShopStatisticDao();

    public static ShopStatisticDao getInstance() {
        return instance;
    }

    public Statistic getByDay(Integer shopId, Date date) {
        String url = String.format("/statistics/shop_day_statistic.json?shop_id=%d&date=%s", shopId, Strings.textDate(date));
        String json = doGet(url);
        return Statistic.getFromJson(json);
    }
    
    /**
     * No shop filter is sent, and the reply is parsed as a list.
     */
    public List<Statistic> findByDay(Date date) {
        String url = String.format("/statistics/shop_day_statistics.json?date=%s", Strings.textDate(date));
        String json = doGet(url);
        return Statistic.getListFromJson(json);
    }

    public Statistic getByMonth(Integer shopId, Date date) {
        // Requests the same path and query as StatisticDao.findShopAnalyzeByMonth, although that
        // method takes the date first and the shop id second.
        String url = String.format("/statistics/shop_month_statistic.json?shop_id=%d&date=%s", shopId, Strings.textDate(date));
        String json = doGet(url);
        return Statistic.getFromJson(json);
    }

    public List<Statistic> findByMonth(Date date) {
        String url = String.format("/statistics/shop_month_statistics.json?date=%s", Strings.textDate(date));
        String json = doGet(url);
        return Statistic.getListFromJson(json);
    }

    /**
     * Both this method and getByDays parse with getListFromJsonByYear rather than getListFromJson;
     * their endpoints differ only in months versus days.
     */
    public List<Statistic> getByMonths(Integer shopId, Date date) {
        String url = String.format("/statistics/shop_months_statistics.json?shop_id=%d&date=%s", shopId, Strings.textDate(date));
        String json = doGet(url);
        return Statistic.getListFromJsonByYear(json);
    }
    
    public List<Statistic> getByDays(Integer shopId, Date date) {
        String url = String.format("/statistics/shop_days_statistics.json?shop_id=%d&date=%s", shopId, Strings.textDate(date));
        String json = doGet(url);
        return Statistic.getListFromJsonByYear(json);
    }
    
}
