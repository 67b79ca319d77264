/*
 * Reads deal orders for one deal or for the company, page by page, by building request paths and
 * parsing the text response with DealOrder.getListFromJson. Single lookup, insert, update and
 * delete add nothing of their own and defer to BaseDao. One shared instance is reached through
 * getInstance.
 */
package com.raltavan.raltavan.dao;

import android.annotation.SuppressLint;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.DealOrder;

import java.util.List;

@SuppressLint("DefaultLocale")
public class DealOrderDao extends BaseDao<DealOrder> {
    private static final DealOrderDao INSTANCE = new DealOrderDao();

    public static final DealOrderDao getInstance() {
        return INSTANCE;
    }

    //获取交易信息
    @Override
    public DealOrder get(Integer id) {

        // No path is built here; the result is whatever the BaseDao default returns.
        return super.get(id);
    }

    //获取指定交易信息
    public List<DealOrder> findDealOrdersByPage(Integer dealId, Integer pageId) {
        // Both values go into the query, e.g. deal 7 and page 1 give
        // /deal_orders/of_deal.json?deal_id=7&page=1.
        String url = String.format("/deal_orders/of_deal.json?deal_id=%d&page=%d", dealId, pageId);
        String result = doGet(url);
        return DealOrder.getListFromJson(result);
    }

    //获取所有交易信息
    public List<DealOrder> findAllDealOrdersByPage(Integer pageId) {
        String url = String.format("/deal_orders/of_company.json?page=%d", pageId);
        String result = doGet(url);
        return DealOrder.getListFromJson(result);
    }

    @Override
    public List<DealOrder> findAll() {
        String url = "/dealorders.json";
        String result = doGet(url);
        return DealOrder.getListFromJson(result);
    }

    //添加一个商品交易
    @Override
    public String insert(DealOrder entity) {
        // This and the overrides below only call super, so their behaviour is that of BaseDao.
        return super.insert(entity);
    }

    //修改商品交易
    @Override
    public String update(DealOrder entity) {
        return super.update(entity);
    }

    //删除商品交易
    @Override
    public String delete(DealOrder entity) {
        return super.delete(entity);
    }
}
