/*
 * Base data-access class whose CRUD methods return null unless a subclass overrides them. The do*
 * helpers forward a URL and an optional request map to one HttpClientUtil instance and return its
 * response string unchanged.
 */
package com.raltavan.raltavan.base;

import com.raltavan.raltavan.util.HttpClientUtil;

import java.util.List;
import java.util.Map;

public abstract class BaseDao<T> {

    /**
     * Static, so the instance is fetched once when the class loads and is shared by all
     * subclasses.
     */
    private static HttpClientUtil client = HttpClientUtil.getInstance();

    public T get(Integer id) {
        return null;
    }

    public List<T> findAll() {
        return null;
    }

    public String insert(T t) {
        return null;
    }

    public String update(T t) {
        return null;
    }

    public String delete(T t) {
        return null;
    }

    protected String doGet(String url){
        return client.doGet(url);
    }

    protected String doGet(String url,Map<String, Object> reqData){
        return client.doGet(url,reqData);
    }

    protected String doDelete(String url){
        return client.doDelete(url);
    }

    public String doPost(String url, Map<String,Object> reqData) {
        return client.doPost(url, reqData);
    }

    public String doPayPost(String url, Map<String,Object> reqData){
        // Payment posts go through the client's doPay, not doPost.
        return  client.doPay(url, reqData);
    }

    public String doPut(String url, Map<String,Object> reqData) {
        return client.doPut(url, reqData);
    }
}
