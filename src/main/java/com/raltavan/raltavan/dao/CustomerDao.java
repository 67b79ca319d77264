/*
 * Maps customer operations onto request paths under /customers and hands them to the BaseDao
 * helpers doGet, doPost, doPut and doDelete. Text responses become Customer objects or lists
 * through Customer.getFromJson and Customer.getListFromJson. Writes build a flat map of
 * customer[...] form keys, with fixed fallback numbers for unset fields, and may attach one file
 * under file[]. Assignment, reclaiming and account binding post only ids and discard the response.
 * Callers share one instance through getInstance.
 */
package com.raltavan.raltavan.dao;

import android.annotation.SuppressLint;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class CustomerDao extends BaseDao<Customer> {
    /**
     * Created when the class loads, so every getInstance call returns this same object.
     */
    private static final CustomerDao INSTANCE = new CustomerDao();

    public static final CustomerDao getInstance() {
        return INSTANCE;
    }

    //获取顾客信息
    @Override
    public Customer get(Integer id) {
        // A null id formats as the text null rather than throwing, so the path becomes
        // /customers/null.json.
        String url = String.format("/customers/%d.json", id);
        String result = doGet(url);
        return Customer.getFromJson(result);
    }

    //获取顾客
    @Override
    public List<Customer> findAll() {

        String url = String.format("/customers.json");
        String result = doGet(url);
        return Customer.getListFromJson(result);
    }
    //获取顾客
    public List<Customer> findRelatedCustomersOfEmployee() {

        String url = String.format("/customers/related_of_employee.json");
        String result = doGet(url);
        return Customer.getListFromJson(result);
    }

    //根据店ID获取顾客
    public List<Customer> findByShopId(Integer shopId, Integer level) {
        // Example: shopId 4 and level 2 give /customers/of_shop.json?shop_id=4&level=2; the
        // one-argument overload below leaves level out of the query.
        String url = String.format("/customers/of_shop.json?shop_id=%d&level=%d", shopId, level);
        String json = doGet(url);
        return Customer.getListFromJson(json);
    }

    //根据店ID获取顾客
    public List<Customer> findByShopId(Integer shopId) {
        String url = String.format("/customers/of_shop.json?shop_id=%d", shopId);
        String json = doGet(url);
        return Customer.getListFromJson(json);
    }

    public List<Customer> findByEmployeeId() {
        String url = String.format("/customers/of_employee.json");
        String json = doGet(url);
        return Customer.getListFromJson(json);
    }

    //增加顾客信息
    public String insert(Customer entity, File file) {
        // insert and update(entity, file) fill the same ten keys with the same fallbacks, so a
        // field added to one needs adding to the other.
        Map<String, Object> params = new HashMap<String, Object>();
        String url = String.format("/customers.json");

        params.put("customer[name]", entity.getCustomerName());
        // Unset numeric fields are replaced rather than omitted: gender and birthday_type fall
        // back to 0, while blood_type, customer_type and level fall back to -1. For example, a
        // customer whose level was never set is sent with customer[level] = -1.
        params.put("customer[gender]", (entity.getGender() == null) ? 0 : entity.getGender());
        params.put("customer[birthday]", Strings.textDate(entity.getBirthday()));
        params.put("customer[blood_type]", (entity.getBloodType() == null) ? -1 : entity.getBloodType());
        params.put("customer[mobile]", entity.getMobile());
        params.put("customer[phone]", entity.getPhone());
        params.put("customer[customer_type]", (entity.getCustomerType() == null) ? -1 : entity.getCustomerType());
        params.put("customer[remark]", entity.getRemark());
        params.put("customer[level]", (entity.getLevel() != null) ? entity.getLevel() : -1);
        params.put("customer[birthday_type]", (entity.getBirthdayType() != null) ? entity.getBirthdayType() : 0);

        // The file key is present only when a file is given; with null, only the text fields are
        // sent.
        if (file != null) {
            params.put("file[]", file);
        }

        return doPost(url, params);
    }


    //批量增加顾客信息
    public String batchInsertCustomers(Customer customer) {

        // The single customer is wrapped in a one-element list so the list-based
        // Customer.toBatchParams can build the request.
        List<Customer> customers = new ArrayList<Customer>();
        customers.add(customer);

        String mobiles = "";
        try {
            if (customers != null && customers.size() > 0) {
                Map<String, Object> params = Customer.toBatchParams(customers);
                mobiles = doPost("/customers/batch.json", params);
            }
        } catch (Exception e) {
            // Any exception from building the parameters or posting yields null, which callers
            // must handle apart from a normal response string.
            return null;
        }
        return mobiles;

    }

    //修改顾客信息
    @Override
    public String update(Customer entity) {
        // Delegates with a null file, so no file[] key is sent.
        return update(entity, null);
    }

    //修改顾客信息
    public String update(Customer entity, File file) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The path takes the id from the entity itself, and the request goes through doPut rather
        // than doPost.
        String url = String.format("/customers/%d.json", entity.getId());

        params.put("customer[name]", entity.getCustomerName());
        params.put("customer[gender]", (entity.getGender() == null) ? 0 : entity.getGender());
        params.put("customer[birthday]", Strings.textDate(entity.getBirthday()));
        params.put("customer[blood_type]", (entity.getBloodType() == null) ? -1 : entity.getBloodType());
        params.put("customer[mobile]", entity.getMobile());
        params.put("customer[phone]", entity.getPhone());
        params.put("customer[customer_type]", (entity.getCustomerType() == null) ? -1 : entity.getCustomerType());
        params.put("customer[remark]", entity.getRemark());
        params.put("customer[level]", (entity.getLevel() != null) ? entity.getLevel() : -1);
        params.put("customer[birthday_type]", (entity.getBirthdayType() != null) ? entity.getBirthdayType() : 0);

        if (file != null) {
            params.put("file[]", file);
        }

        return doPut(url, params);
    }

    //删除顾客
    @Override
    public String delete(Customer entity) {
        // Only the entity's id is used, to build the path.
        String url = String.format("/customers/%d.json", entity.getId());
        return doDelete(url);
    }

    //分配顾客到员工
    public void allocate(Integer employeeId, List<Integer> customerIds) {
        String url = String.format("/customers/allocate.json");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("owner_id", employeeId);
        // The ids go in as the Object[] from toArray under the bracketed key; a null list throws
        // NullPointerException before anything is sent.
        params.put("customer_ids[]", customerIds.toArray());
        doPost(url, params);
    }

    public void bindCustomerVip(Customer customer, int customerUserId) {
        // The customer id sits in the path and the account id in the body; a null customer throws
        // before any request.
        String url = String.format("/customers/%d/bind_customer_user.json", customer.getId());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("customer_user_id", customerUserId);
        doPost(url, params);
    }

    public void unbindCustomerVip(Customer customer) {
        String url = String.format("/customers/%d/unbind_customer_user.json", customer.getId());
        Map<String, Object> params = new HashMap<String, Object>();
        // The parameter map is empty; the customer is identified by the path alone.
        doPost(url, params);
    }

    //放入潜在
    public void recycle(List<Integer> customerIds) {
        String url = String.format("/customers/reclaim.json");
        Map<String, Object> params = new HashMap<String, Object>();
        // Same id-array encoding as allocate but with no owner_id; the response is discarded.
        params.put("customer_ids[]", customerIds.toArray());
        doPost(url, params);
    }
}
