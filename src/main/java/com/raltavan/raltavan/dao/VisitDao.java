/*
 * Sends follow-up visit plans to and from /visits: fetch one or all, list a customer's visits page
 * by page, and create, change or delete one. Replies are parsed by Visit's static JSON methods,
 * and writes send the customer, time, type and content fields. get and findAll keep the reply text
 * in the instance field result, which belongs to the single object every getInstance caller
 * shares.
 */
package com.raltavan.raltavan.dao;

import android.annotation.SuppressLint;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Visit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回访计划的接口
 */
public class VisitDao extends BaseDao<Visit> {

    private static final VisitDao INSTANCE = new VisitDao();

    public static final VisitDao getInstance() {
        return INSTANCE;
    }

    /**
     * Holds the latest reply text from get or findAll; each such call overwrites it, and nothing
     * else in this class reads it.
     */
    private String result;

    @SuppressLint("DefaultLocale")
    @Override
    public Visit get(Integer id) {
        String url = String.format("/visits/%d.json", id);
        result = doGet(url);
        return Visit.getFromJson(result);
    }

    @Override
    public List<Visit> findAll() {
        String url = "/visits.json";
        result = doGet(url);
        return Visit.getListFromJson(result);
    }

    @SuppressLint("DefaultLocale")
    public List<Visit> findByCustomerId(Integer customerId, int page) {
        // customerId 12 and page 1 give /visits/of_customer.json?customer_id=12&page=1; this reply
        // stays in a local variable rather than in result.
        String url = String.format("/visits/of_customer.json?customer_id=%d&page=%d", customerId, page);
        String json = doGet(url);
        return Visit.getListFromJson(json);
    }

    /**
     * 新建回访计划的接口
     *
     * @param entity
     * @return
     */
    @Override
    public String insert(Visit entity) {
        Map<String, Object> params = new HashMap<>();
        String url = "/visits.json";

        params.put("visit[customer_id]", entity.getCustomerId());
        // The time is put in the map as whatever object getTime returns, with no text formatting
        // in this method.
        params.put("visit[time]", entity.getTime());
        params.put("visit[visit_type]", entity.getVisitType());
        params.put("visit[content]", entity.getContent());
        return doPost(url, params);
    }

    /**
     * 修改回访计划的接口
     *
     * @param entity
     * @return
     */
    @SuppressLint("DefaultLocale")
    @Override
    public String update(Visit entity) {
        Map<String, Object> params = new HashMap<>();
        String url = String.format("/visits/%d.json", entity.getId());

        params.put("visit[customer_id]", entity.getCustomerId());
        params.put("visit[time]", entity.getTime());
        params.put("visit[visit_type]", entity.getVisitType());
        params.put("visit[content]", entity.getContent());
        // Update repeats the id inside the parameters as well as in the path.
        params.put("visit[id]", entity.getId());

        return doPut(url, params);
    }

    /**
     * 删除回访计划的接口
     *
     * @param entity
     * @return
     */
    @SuppressLint("DefaultLocale")
    @Override
    public String delete(Visit entity) {
        String url = String.format("/visits/%d.json", entity.getId());
        return doDelete(url);
    }
}
