/*
 * Reads notifications singly, in full or by employee page, and creates or deletes them by building
 * /notifications paths for the BaseDao helpers and parsing responses with Notification's JSON
 * readers. One shared instance comes from getInstance.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Notification;

import java.util.HashMap;
import java.util.List;

public class NotificationDao extends BaseDao<Notification> {

    private static final NotificationDao INSTANCE = new NotificationDao();

    public static final NotificationDao getInstance() {
        return INSTANCE;
    }

    @Override
    public Notification get(Integer id) {

        String url = String.format("/notifications/%d.json", id);
        String result = doGet(url);
        return Notification.getFromJson(result);
    }

    @Override
    public List<Notification> findAll() {
        String url = "/notifications.json";
        String result = doGet(url);
        return Notification.getListFromJson(result);
    }

    //获取所有信息
    public List<Notification> findAll(Integer page) {

        // Unlike the no-argument findAll, this overload queries the employee path and adds the
        // page, e.g. page 2 gives /notifications/of_employee.json?page=2.
        String url = String.format("/notifications/of_employee.json?page=%d", page);
        String result = doGet(url);
        return Notification.getListFromJson(result);
    }

    @Override
    public String insert(Notification entity) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = String.format("/notifications.json");

        return doPost(url, params);
    }

    @Override
    public String delete(Notification entity) {
        // Only the entity's id is used, to build the path.
        String url = String.format("/notifications/%d.json", entity.getId());
        return doDelete(url);
    }

}
