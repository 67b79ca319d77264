/*
 * Requests a payment for an item through the inherited doPayPost helper and maps the JSON reply
 * into a Pay object. insert builds the three request parameters and posts them. It then hands the
 * reply text to getFromJson, which parses it and passes field copying on to getFromJSONObject. Any
 * failure while parsing or copying ends in a null Pay rather than an exception reaching the
 * caller.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Pay;
import com.raltavan.raltavan.util.Strings;

import java.util.HashMap;

import org.json.JSONObject;

public class PayDao extends BaseDao<String> {

    private static PayDao instance = new PayDao();

    public static PayDao getInstance() {
        return instance;
    }

    public Pay insert(int paymentType, int itemId, int count) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Unlike the other paths in this package, this path has no .json suffix, and it is posted
        // through doPayPost rather than doPost.
        String url = "/payments";
        params.put("paymentType", paymentType);
        params.put("itemId", itemId);
        params.put("count", count);
        String result = doPayPost(url, params);
        return getFromJson(result);
    }

    /**
     * Any exception thrown by the JSONObject constructor is caught here, so malformed text yields
     * null.
     */
    private static Pay getFromJson(String json) {
        Pay pay = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            pay = getFromJSONObject(jsonObject);
        } catch (Exception e) {
        }
        return pay;
    }

    private static Pay getFromJSONObject(JSONObject jsonObject) {
        Pay result = null;
        try {
            // The object is created before any field is read, so an exception while reading resets
            // result to null below and the caller never receives a half-filled Pay.
            result = new Pay();
            // out_trade_no becomes the Pay id; each other key is passed to the setter of matching
            // name.
            String id = Strings.getString(jsonObject, "out_trade_no");
            String money = Strings.getString(jsonObject, "money");
            String info = Strings.getString(jsonObject, "info");
            String appId = Strings.getString(jsonObject, "appid");
            String partnerId = Strings.getString(jsonObject, "partnerid");
            String prepayId = Strings.getString(jsonObject, "prepayid");
            String packageValue = Strings.getString(jsonObject, "package");
            String nonceStr = Strings.getString(jsonObject, "noncestr");
            String timeStamp = Strings.getString(jsonObject, "timestamp");
            String sign = Strings.getString(jsonObject, "sign");
            // paymentType is read as an Integer, while every other field stays a String.
            Integer paymentType = Strings.getInt(jsonObject, "paymentType");
            String tn = Strings.getString(jsonObject, "tn");
            result.setId(id);
            result.setMoney(money);
            result.setInfo(info);
            result.setAppId(appId);
            result.setPartnerId(partnerId);
            result.setPrepayId(prepayId);
            result.setPackageValue(packageValue);
            result.setNonceStr(nonceStr);
            result.setTimeStamp(timeStamp);
            result.setSign(sign);
            result.setPaymentType(paymentType);
            result.setTn(tn);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

}
