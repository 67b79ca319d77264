/*
 * Fetches per-employee statistics for one day or one month, either for one user or for all,
 * through four GET paths under /statistics. Each method renders the date with Strings.textDate,
 * adds it and, in the single-user forms, the user id to the query, and parses the reply with
 * Statistic's single or list parser.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Statistic;
import com.raltavan.raltavan.util.Strings;

import java.util.Date;
import java.util.List;

/**
 * 员工统计
 */
public class UserStatisticDao extends BaseDao<Statistic> {

    private static UserStatisticDao instance = new UserStatisticDao();

    public static UserStatisticDao getInstance() {
        return instance;
    }


    /**
     * 获取某天某美容师的统计
     *
     * @param date
     */
    public Statistic getByDay(Integer userId, Date date) {
        // userId 4 gives user_id=4 in the query, followed by the date text from Strings.textDate.
        String url = String.format("/statistics/user_day_statistic.json?user_id=%d&date=%s", userId,
                Strings.textDate(date));
        String json = doGet(url);
        return Statistic.getFromJson(json);
    }

    /**
     * 拿到某天的所有美容师的统计
     *
     * @param date
     * @return
     */
    public List<Statistic> findByDay(Date date) {
        // Without a user id the reply is a list, one Statistic per employee, parsed with
        // getListFromJson.
        String url = String.format("/statistics/user_day_statistics.json?date=%s", Strings.textDate(date));
        String json = doGet(url);
        return Statistic.getListFromJson(json);
    }

    /**
     * 获取某月某美容师的统计
     *
     * @param date
     */
    public Statistic getByMonth(Integer userId, Date date) {
        // Same query shape as getByDay; only the path names the month statistic, and the caller
        // still passes a full Date formatted the same way.
        String url = String.format("/statistics/user_month_statistic.json?user_id=%d&date=%s", userId,
                Strings.textDate(date));
        String json = doGet(url);
        return Statistic.getFromJson(json);
    }

    /**
     * 拿到某月所有美容师的统计
     *
     * @param date
     * @return
     */
    public List<Statistic> findByMonth(Date date) {
        String url = String.format("/statistics/user_month_statistics.json?date=%s", Strings.textDate(date));
        String json = doGet(url);
        return Statistic.getListFromJson(json);
    }
}
