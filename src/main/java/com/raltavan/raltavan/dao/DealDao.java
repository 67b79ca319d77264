/*
 * Builds /deals request paths for single, paged and full lookups and for writes, passes them to
 * the BaseDao helpers and parses responses through Deal's JSON readers. insert and update without
 * a file defer to BaseDao. One shared instance is reached through getInstance.
 */
package com.raltavan.raltavan.dao;

import android.annotation.SuppressLint;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Deal;
import com.raltavan.raltavan.util.Strings;

import java.io.File;
import java.util.List;

@SuppressLint("DefaultLocale")
public class DealDao extends BaseDao<Deal> {
    private static final DealDao INSTANCE = new DealDao();

    public static final DealDao getInstance() {
        return INSTANCE;
    }

    //获取商品信息
    @Override
    public Deal get(Integer id) {
        String url = String.format("/deals/%d.json", id);
        String result = doGet(url);
        return Deal.getFromJson(result);
    }

    //分页获取商品信息
    public List<Deal> findDealsByPage(Integer pageId) {
        // pageId fills the page value, e.g. 3 gives /deals/of_company.json?page=3.
        String url = String.format("/deals/of_company.json?page=%d", pageId);
        String result = doGet(url);
        return Deal.getListFromJson(result);
    }

    //获取分享地址
    public String getDealShare(Integer id, Integer companyId, Integer userId, Integer shopId) {
        // Only builds and returns a relative path; no request is made. shopId goes through
        // Strings.integerToNotNullAndZeroString and is inserted with %s because that helper
        // returns text, e.g. id 5, company 2, user 9 gives
        // /marketing/deal?id=5&company_id=2&user_id=9&shop_id= followed by the helper's output.
        String url = String.format("/marketing/deal?id=%d&company_id=%d&user_id=%d&shop_id=%s", id, companyId, userId, Strings.integerToNotNullAndZeroString(shopId));
        return url;
    }

    @Override
    public List<Deal> findAll() {
        String url = "/deals.json";
        String result = doGet(url);
        return Deal.getListFromJson(result);
    }

    @Override
    public String insert(Deal entity) {
        return super.insert(entity);
    }

    //添加一个商品
    public String insertWithImage(Deal entity, File f) {
        String url = "/deals.json";
        // Deal.toParams builds the body for both this post and the put in update, so both send the
        // same fields.
        return doPost(url, Deal.toParams(entity, f));

    }

    @Override
    public String update(Deal entity) {
        return super.update(entity);
    }

    //修改商品
    public String update(Deal entity, File f) {
        String url = String.format("/deals/%d.json", entity.getId());
        return doPut(url, Deal.toParams(entity, f));
    }

    //删除商品
    @Override
    public String delete(Deal entity) {
        String url = String.format("/deals/%d.json", entity.getId());
        return doDelete(url);
    }

}
