/*
 * Reads shops with doGet and parses them with Shop's static parsers. Writes send the map built by
 * shop.toParams through doPost or doPut and return the raw response text.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Shop;

import java.util.List;

public class ShopDao extends BaseDao<Shop> {

    private static ShopDao instance = new ShopDao();

    public static ShopDao getInstance() {
        return instance;
    }

    @Override
    public Shop get(Integer id) {
        String url = String.format("%s", String.format("/shops/%d.json", id));
        String result = doGet(url);
        return Shop.getFromJson(result);
    }

    @Override
    public List<Shop> findAll() {
        String url = String.format("%s", "/shops.json");
        String result = doGet(url);
        return Shop.getListFromJson(result);
    }

    @Override
    public String insert(Shop shop) {
        String url = String.format("%s", "/shops.json");
        // Create and update use the same parameter map; they differ only in the HTTP verb and in
        // update's id path.
        return doPost(url, shop.toParams());
    }

    @Override
    public String update(Shop shop) {
        String url = String.format("%s", String.format("/shops/%d.json", shop.getId()));
        return doPut(url, shop.toParams());
    }

    @Override
    public String delete(Shop shop) {
        // Only the id is taken from the shop.
        String url = String.format("%s", String.format("/shops/%d.json", shop.getId()));
        return doDelete(url);
    }

}
