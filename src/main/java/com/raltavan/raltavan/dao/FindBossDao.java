/*
 * Looks up shops by a boss's mobile number and links a company and shop, using its own JSON
 * readers that fill only the id, address and name of each Shop. The list reader expects a
 * top-level object with a shops array and copies the top-level company_id onto every shop. Parsing
 * failures are swallowed: the single reader returns null and the list reader returns whatever it
 * had collected.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Shop;
import com.raltavan.raltavan.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindBossDao extends BaseDao<Shop> {
    private static final FindBossDao INSTANCE = new FindBossDao();

    public static final FindBossDao getInstance() {
        return INSTANCE;
    }

    //找老板
    public List<Shop> FindBossMobile(String mobile) {
        String url = String.format("/users/boss.json?mobile=%s", mobile);
        String result = doGet(url);
        // Uses this class's static reader, so the company id of each shop is filled from the
        // response.
        return getListFromJson(result);
    }

    //老板添加
    public String BindBossShop(int companyId, int shopId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = String.format("/users/bind.json");
        params.put("company_id", companyId);
        params.put("shop_id", shopId);
        return doPost(url, params);
    }

    //shopList
    public static Shop getFromJSONObject(JSONObject json) {
        Shop shop = new Shop();
        shop.setId(Strings.getInt(json, "id"));
        shop.setAddress(Strings.getString(json, "address"));
        shop.setName(Strings.getString(json, "name"));

        return shop;

    }

    /**
     * Any parse failure is caught and yields null.
     */
    public static Shop getFromJson(String json) {
        Shop shop = null;
        try {
            JSONObject j = new JSONObject(json);
            shop = getFromJSONObject(j);
        } catch (Exception ignored) {
        }
        return shop;
    }

    public static List<Shop> getListFromJson(String json) {
        List<Shop> shops = new ArrayList<Shop>();

        try {
            JSONObject j = new JSONObject(json);
            JSONArray array = j.getJSONArray("shops");

            for (int i = 0; i < array.length(); i++) {
                Shop shop = getFromJSONObject(Strings.getJson(array, i));
                // company_id is read from the outer object on each pass, so every shop in one
                // response gets the same company id.
                shop.setCompanyId(Strings.getInt(j, "company_id"));
                shops.add(shop);

            }
        } catch (Exception ignored) {
        }
        // If an entry fails partway, shops added before it are kept and returned; a response
        // without a shops array gives an empty list.
        return shops;
    }
}
