/*
 * Builds request paths and form parameters for trade records and hands them to the inherited
 * doGet, doPost, doPut and doDelete calls. Returned JSON text is turned into Trade objects by
 * Trade's static parsers; the shop and customer listings use the simple list parser. Writes
 * flatten a trade and its items into one map whose keys use bracketed names, with a numeric index
 * grouping each item's fields. One instance is created when the class loads and handed out by
 * getInstance, and the class declares no instance fields, so calls share no state here.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Product;
import com.raltavan.raltavan.model.Trade;
import com.raltavan.raltavan.model.TradeItem;
import com.raltavan.raltavan.util.Strings;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 和消费交易相关的操作
 * <p/>
 */

public class TradeDao extends BaseDao<Trade> {

    /**
     * Created eagerly at class load, so every caller of getInstance works with this same object.
     */
    private static final TradeDao INSTANCE = new TradeDao();

    public static final TradeDao getInstance() {
        return INSTANCE;
    }

    @Override
    public Trade get(Integer id) {
        // The id goes into the path through %d; a null id is formatted as the text null rather
        // than failing here.
        String url = String.format("/trades/%d.json", id);
        String result = doGet(url);
        return Trade.getFromJson(result);
    }

    @Override
    public List<Trade> findAll() {
        String url = "/trades.json";
        String result = doGet(url);
        return Trade.getListFromJson(result);
    }

    /**
     * 新老顾客成交记录
     *
     * @param tradeType 成交类型
     * @param date      指定日期
     * @return
     */
    public List<Trade> findTradesOfShop(int tradeType, Date date) {
        // Both filters travel in the query string, the date first turned into text by
        // Strings.textDate; for tradeType 1 the path becomes
        // /trades/of_shop.json?trade_type=1&date= followed by that text.
        String url = String.format("/trades/of_shop.json?trade_type=%d&date=%s", tradeType,
                Strings.textDate(date));
        String json = doGet(url);
        // Parsed with getSimpleListFromJson, not the getListFromJson parser that findAll uses.
        return Trade.getSimpleListFromJson(json);
    }

    public List<Trade> findTradesOfCustomer(Integer customerId, int page) {
        // Paged listing: customerId 7 and page 2 give
        // /trades/of_customer.json?customer_id=7&page=2.
        String url = String.format("/trades/of_customer.json?customer_id=%d&page=%d", customerId, page);
        String json = doGet(url);
        return Trade.getSimpleListFromJson(json);
    }

    @Override
    public String delete(Trade entity) {
        // Only the trade's id is needed, and the text returned by doDelete is passed back
        // unparsed.
        String url = String.format("/trades/%d.json", entity.getId());
        return doDelete(url);
    }

    /**
     * Posts a new trade together with all of its items in a single request, optionally with one
     * attached file, and returns the response text.
     */
    public String insert(Trade trade, File file) {
        String url = "/trades.json";

        Map<String, Object> params = new HashMap<>();

        // trade相关的数据
        params.put("trade[coupon_id]", trade.getCouponId());
        params.put("trade[coupon_money]", trade.getCouponMoney());
        params.put("trade[deposit_money]", trade.getDepositMoney());
        params.put("trade[customer_id]", trade.getCustomerId());
        params.put("trade[owe_money]", trade.getOweMoney());
        params.put("trade[free_money]", trade.getFreeMoney());
        params.put("trade[trade_type]", trade.getTradeType());
        params.put("trade[charge_money]", trade.getChargeMoney());
        params.put("trade[charge_payment_method]", trade.getChargePayment());

        // tradeItem相关的数据
        int size = trade.getTradeItems().size();
        // Each item i gets its own group of keys, so a trade with two items yields
        // trade[trade_items_attributes][0][price] and trade[trade_items_attributes][1][price];
        // since the index differs per item, no key overwrites another. getTradeItems must return a
        // non-null list, and an empty list adds no item keys.
        for (int i = 0; i < size; i++) {
            TradeItem tradeItem = trade.getTradeItems().get(i);
            params.put(String.format("trade[trade_items_attributes][%d][trade_item_type]", i),
                    tradeItem.getTradeItemType());
            params.put(String.format("trade[trade_items_attributes][%d][card_id]", i), tradeItem.getCardId());
            params.put(String.format("trade[trade_items_attributes][%d][category_id]", i), tradeItem.getCategoryId());
            params.put(String.format("trade[trade_items_attributes][%d][product_id]", i), tradeItem.getProductId());
            params.put(String.format("trade[trade_items_attributes][%d][price]", i), tradeItem.getPrice());
            params.put(String.format("trade[trade_items_attributes][%d][commission_rate]", i),
                    tradeItem.getCommissionRate());
            params.put(String.format("trade[trade_items_attributes][%d][product_name]", i),
                    tradeItem.getProductName());
            params.put(String.format("trade[trade_items_attributes][%d][count]", i), tradeItem.getCount());
            params.put(String.format("trade[trade_items_attributes][%d][discount]", i), tradeItem.getDiscount());
            params.put(String.format("trade[trade_items_attributes][%d][money]", i), tradeItem.getMoney());
            params.put(String.format("trade[trade_items_attributes][%d][unit_handwork_money]", i),
                    tradeItem.getUnitHandworkMoney());
            // Up to three employees can be credited per item, each sent as an id with its own
            // rate.
            params.put(String.format("trade[trade_items_attributes][%d][employee1_id]", i),
                    tradeItem.getEmployee1Id());
            params.put(String.format("trade[trade_items_attributes][%d][employee1_rate]", i),
                    tradeItem.getEmployee1Rate());
            params.put(String.format("trade[trade_items_attributes][%d][employee2_id]", i),
                    tradeItem.getEmployee2Id());
            params.put(String.format("trade[trade_items_attributes][%d][employee2_rate]", i),
                    tradeItem.getEmployee2Rate());
            params.put(String.format("trade[trade_items_attributes][%d][employee3_id]", i),
                    tradeItem.getEmployee3Id());
            params.put(String.format("trade[trade_items_attributes][%d][employee3_rate]", i),
                    tradeItem.getEmployee3Rate());
        }

        // The attachment is added under file[] only when one is given; with null the request
        // carries the trade fields alone.
        if (file != null) {
            params.put("file[]", file);
        }

        return doPost(url, params);
    }

    /**
     * Items are built from the given products rather than from the trade's own item list, so
     * lstProduct alone decides which items are sent.
     */
    public String update(Trade trade, List<Product> lstProduct) {
        Map<String, Object> params = new HashMap<>();
        String url = String.format("/trades/%d.json", trade.getId());
        params.put("trade[customer_id]", trade.getCustomerId());
        // The trade time is converted to text with Strings.textDate before it is added.
        params.put("trade[time]", Strings.textDate(trade.getTime()));
        params.put("trade[money]", trade.getMoney());
        params.put("trade[trade_type]", trade.getTradeType());

        // Products are indexed from zero in list order like the items in insert, but each carries
        // only category, product id, price and commission; with three products the keys run from
        // [0] to [2].
        for (int i = 0; i < lstProduct.size(); i++) {
            params.put(String.format("trade[trade_items_attributes][%d][category_id]", i),
                    lstProduct.get(i).getCategoryId());
            params.put(String.format("trade[trade_items_attributes][%d][product_id]", i), lstProduct.get(i).getId());
            params.put(String.format("trade[trade_items_attributes][%d][price]", i), lstProduct.get(i).getPrice());
            params.put(String.format("trade[trade_items_attributes][%d][commission]", i),
                    lstProduct.get(i).getCommission());
        }

        // Sent with doPut to the trade's own path, and the response text is returned as is.
        return doPut(url, params);
    }

}
