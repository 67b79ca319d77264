/*
 * Holds one commission record and builds it from JSON text. getListFromJson parses an array and
 * getFromJson parses a single object, and both hand each object to getFromJSONObject. That method
 * reads snake_case keys through the Strings helpers into the setters. Parse failures are caught
 * and dropped, so callers get an empty or shortened list, or null, instead of an exception.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Commission implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Type codes 0 and 1. setCommissionType stores any Integer, so nothing in this class checks a
     * value against these two.
     */
    public static final int TYPE_ACCOUNT = 0;
    public static final int TYPE_TRADE = 1;

    private Integer id;
    private Integer tradeId;
    private Date time;
    private String customerName;
    private String commissionTypeName;
    private String productName;
    private Integer accountId;
    /**
     * Amounts are BigDecimal values read by Strings.getMoney, so sums of them keep exact decimal
     * digits instead of binary floating-point rounding.
     */
    private BigDecimal money;
    private Integer commissionType;
    private BigDecimal accountMoney;
    private BigDecimal tradeMoney;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTradeId() {
        return tradeId;
    }

    public void setTradeId(Integer tradeId) {
        this.tradeId = tradeId;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCommissionTypeName() {
        return commissionTypeName;
    }

    public void setCommissionTypeName(String commissionTypeName) {
        this.commissionTypeName = commissionTypeName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public Integer getCommissionType() {
        return commissionType;
    }

    public void setCommissionType(Integer commissionType) {
        this.commissionType = commissionType;
    }

    public Integer getAccountId() {
        return accountId;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public BigDecimal getAccountMoney() {
        return accountMoney;
    }

    public void setAccountMoney(BigDecimal accountMoney) {
        this.accountMoney = accountMoney;
    }

    public BigDecimal getTradeMoney() {
        return tradeMoney;
    }

    public void setTradeMoney(BigDecimal tradeMoney) {
        this.tradeMoney = tradeMoney;
    }

    /**
     * The returned list is never null. Text that is not a JSON array gives an empty list. If
     * element i cannot be read as an object, the caught exception ends the loop at that point: a
     * three-element array that fails at index 1 yields a list holding only the first commission.
     */
    public static List<Commission> getListFromJson(String json) {
        List<Commission> commissions = new ArrayList<Commission>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                Commission commission = Commission.getFromJSONObject(jsonArray
                        .getJSONObject(i));
                commissions.add(commission);
            }
        } catch (Exception e) {}
        return commissions;
    }

    /**
     * Returns null when the text is not a JSON object or the mapping throws, so callers must check
     * for null.
     */
    public static Commission getFromJson(String json) {
        Commission commission = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            commission = Commission.getFromJSONObject(jsonObject);
        } catch (Exception e) {}
        return commission;

    }

    /**
     * Maps each snake_case key onto its field in turn, with no has() checks. What an absent key
     * produces depends on the Strings helpers. Any exception raised here propagates to the two
     * public parsers, which drop it.
     */
    private static Commission getFromJSONObject(JSONObject json) {
        Commission commission = new Commission();
        commission.setId(Strings.getInt(json, "id"));
        commission.setTradeId(Strings.getInt(json, "trade_id"));
        commission.setCustomerName(Strings.getString(json, "customer_name"));
        commission.setAccountId(Strings.getInt(json, "account_id"));
        commission.setCommissionType(Strings.getInt(json, "commission_type"));
        commission.setTime(Strings.getDateTime(json, "time"));
        commission.setCommissionTypeName(Strings.getString(json,
                "commission_type_name"));
        commission.setProductName(Strings.getString(json, "product_name"));
        commission.setMoney(Strings.getMoney(json, "money"));
        commission.setAccountMoney(Strings.getMoney(json, "account_money"));
        commission.setTradeMoney(Strings.getMoney(json, "trade_money"));
        return commission;
    }

}
