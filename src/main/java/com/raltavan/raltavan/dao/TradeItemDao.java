/*
 * Maps single trade items to requests under /trade_items, reading replies through TradeItem's JSON
 * parsers and writing only the product id and money fields. One eagerly created instance is shared
 * through getInstance.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.TradeItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * trade_item修改的接口
 * <p>
 */
public class TradeItemDao extends BaseDao<TradeItem> {

    private static final TradeItemDao INSTANCE = new TradeItemDao();

    public static final TradeItemDao getInstance() {
        return INSTANCE;
    }

    @Override
    public TradeItem get(Integer id) {
        String url = String.format("/trade_items/%d.json", id);
        String result = doGet(url);
        return TradeItem.getFromJson(result);
    }

    @Override
    public List<TradeItem> findAll() {
        String url = "/trade_items.json";
        String result = doGet(url);
        return TradeItem.getListFromJson(result);
    }

    @Override
    public String insert(TradeItem entity) {
        Map<String, Object> params = new HashMap<>();
        String url = "/trade_items.json";
        // Only product id and money are posted; no other TradeItem field is part of the request.
        params.put("trade_item[product_id]", entity.getProductId());
        params.put("trade_item[money]", entity.getMoney());
        return doPost(url, params);
    }

    @Override
    public String update(TradeItem entity) {
        Map<String, Object> params = new HashMap<>();
        String url = String.format("/trade_items/%d.json", entity.getId());
        params.put("trade_item[product_id]", entity.getProductId());
        params.put("trade_item[money]", entity.getMoney());
        // Besides appearing in the path, the id is repeated inside the parameters, which insert
        // does not do.
        params.put("trade_item[id]", entity.getId());
        return doPut(url, params);
    }

    @Override
    public String delete(TradeItem entity) {
        // Removal needs only the id; the text returned by doDelete is handed back unparsed.
        String url = String.format("/trade_items/%d.json", entity.getId());
        return doDelete(url);
    }
}
