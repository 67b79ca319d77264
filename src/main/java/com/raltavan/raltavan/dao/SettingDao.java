/*
 * Maps settings records to REST paths and converts the JSON replies with Setting's static parsers,
 * through the inherited doGet, doPost, doPut and doDelete helpers. Besides lookup by id, a
 * no-argument get requests the of_user settings path. The write methods send the four notification
 * flags and return the raw response text.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Setting;

import java.util.HashMap;
import java.util.List;

public class SettingDao extends BaseDao<Setting> {

    private static SettingDao instance = new SettingDao();

    public static SettingDao getInstance() {
        return instance;
    }

    @Override
    public Setting get(Integer id) {
        String url = String.format("%s", String.format("/settings/%d.json", id));
        String result = doGet(url);
        return Setting.getFromJson(result);
    }

    /**
     * Overloads get(Integer) without an id; the path names no user.
     */
    public Setting get() {
        String url = String.format("%s", String.format("/settings/of_user.json"));
        String result = doGet(url);
        return Setting.getFromJson(result);
    }

    @Override
    public List<Setting> findAll() {
        String url = String.format("%s", "/settings.json");
        String result = doGet(url);
        return Setting.getListFromJson(result);
    }

    @Override
    public String insert(Setting setting) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = String.format("%s", "/settings.json");
        // Only the four notification flags are sent, and update sends the same set, so a new flag
        // must be added to both methods.
        params.put("setting[alienate_notification]", setting.getAlienateNotification());
        params.put("setting[birthday_notification]", setting.getBirthdayNotification());
        params.put("setting[order_notification]", setting.getOrderNotification());
        params.put("setting[visit_notification]", setting.getVisitNotification());
        return doPost(url, params);
    }

    @Override
    public String update(Setting setting) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The id goes only into the path; unlike OrderDao.update, it is not repeated in the body.
        String url = String.format("%s", String.format("/settings/%d.json", setting.getId()));
        params.put("setting[alienate_notification]", setting.getAlienateNotification());
        params.put("setting[birthday_notification]", setting.getBirthdayNotification());
        params.put("setting[order_notification]", setting.getOrderNotification());
        params.put("setting[visit_notification]", setting.getVisitNotification());
        return doPut(url, params);
    }

    @Override
    public String delete(Setting setting) {
        // Only the setting's id is used.
        String url = String.format("%s", String.format("/settings/%d.json", setting.getId()));
        return doDelete(url);
    }

}
