/*
 * Builds REST-style paths for orders, sends them through the request helpers inherited from
 * BaseDao, and turns the JSON text that comes back into Order objects with Order's static parsers.
 * Reads go through doGet, creation through doPost, changes through doPut and removal through
 * doDelete. The write methods return the raw response string as it is. One instance is created
 * eagerly and shared through getInstance, and the class keeps no other state, so its methods can
 * be called in any order.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Order;
import com.raltavan.raltavan.util.Strings;

import java.util.HashMap;
import java.util.List;

public class OrderDao extends BaseDao<Order> {

    /**
     * The shared instance handed out by getInstance, created once when the class is initialised.
     */
    private static OrderDao instance = new OrderDao();

    public static OrderDao getInstance() {
        return instance;
    }

    @Override
    public Order get(Integer id) {
        // The id is formatted with %d, so id 7 gives /orders/7.json; a null id is printed by the
        // formatter as the text null rather than throwing.
        String url = String.format("%s", String.format("/orders/%d.json", id));
        String result = doGet(url);
        return Order.getFromJson(result);
    }

    @Override
    public List<Order> findAll() {
        String url = String.format("%s", "/orders.json");
        String result = doGet(url);
        return Order.getListFromJson(result);
    }

    public List<Order> findAllNotExpired(int page) {
        // Expired is fixed at 0 here and at 1 in findAllExpired, and the two methods are otherwise
        // identical; for example, page 2 gives /orders/of_employee.json?expired=0&page=2.
        String url = String.format("/orders/of_employee.json?expired=%d&page=%d", 0, page);
        String json = doGet(url);
        return Order.getListFromJson(json);
    }

    public List<Order> findAllExpired(int page) {
        String url = String.format("/orders/of_employee.json?expired=%d&page=%d", 1, page);
        String json = doGet(url);
        return Order.getListFromJson(json);
    }

    public List<Order> findAllNotExpiredByShop(int page, int shopId) {
        // Uses the same expired flag as the employee queries, plus the shop filter; page 3 of shop
        // 5 becomes of_shop.json?expired=0&page=3&shop_id=5.
        String url = String.format("/orders/of_shop.json?expired=%d&page=%d&shop_id=%d", 0, page, shopId);
        String json = doGet(url);
        return Order.getListFromJson(json);
    }

    public List<Order> findAllExpiredByShop(int page, int shopId) {
        String url = String.format("/orders/of_shop.json?expired=%d&page=%d&shop_id=%d", 1, page, shopId);
        String json = doGet(url);
        return Order.getListFromJson(json);
    }

    public List<Order> findAllByCustomer(int page, int customerId) {
        // No expired flag is sent here, so the customer list is requested without that filter.
        String url = String.format("/orders/of_customer.json?page=%d&customer_id=%d", page, customerId);
        String json = doGet(url);
        return Order.getListFromJson(json);
    }

    @Override
    public String insert(Order order) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = String.format("%s", "/orders.json");
        // Every key is wrapped as order[...]; HashMap gives no key order, so nothing may depend on
        // the order in which the fields are sent.
        params.put("order[customer_id]", order.getCustomerId());
        params.put("order[category_id]", order.getCategoryId());
        params.put("order[remark]", order.getRemark());
        // time uses the explicit yyyy-MM-dd HH:mm:ss pattern, while start_time further down relies
        // on Strings.textDateTime's own format, so the two are formatted independently.
        params.put("order[time]", Strings.textDate(order.getTime(), "yyyy-MM-dd HH:mm:ss"));
        params.put("order[user_id]", order.getUserId());
        params.put("order[product_id]", order.getProductId());
        params.put("order[duration]", order.getDuration());
        params.put("order[start_time]", Strings.textDateTime(order.getStartTime()));
        params.put("order[card_id]", order.getCardId());
        return doPost(url, params);
    }

    @Override
    public String update(Order order) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The id goes both into the path and, below, into order[id]; the create request carries no
        // id.
        String url = String.format("%s", String.format("/orders/%d.json", order.getId()));
        params.put("order[customer_id]", order.getCustomerId());
        params.put("order[category_id]", order.getCategoryId());
        params.put("order[remark]", order.getRemark());
        params.put("order[time]", Strings.textDate(order.getTime(), "yyyy-MM-dd HH:mm:ss"));
        params.put("order[id]", order.getId());
        params.put("order[user_id]", order.getUserId());
        params.put("order[product_id]", order.getProductId());
        params.put("order[duration]", order.getDuration());
        params.put("order[start_time]", Strings.textDateTime(order.getStartTime()));
        params.put("order[card_id]", order.getCardId());
        // Sent as a PUT to the id path, with the same fields as insert plus the id.
        return doPut(url, params);
    }

    @Override
    public String delete(Order entity) {
        // Only the id of the given order is used; its other fields are ignored.
        String url = String.format("%s", String.format("/orders/%d.json", entity.getId()));
        return doDelete(url);
    }

}
