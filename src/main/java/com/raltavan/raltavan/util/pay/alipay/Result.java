/*
 * Splits the raw string at each ';' and keeps the values of resultStatus and memo with their
 * braces removed; other parts, such as result, are ignored.
 */
package com.raltavan.raltavan.util.pay.alipay;

/**
 * 支付宝支付结果, parsed from "resultStatus={9000};memo={...};result={...}". Status 9000 is paid.
 */
public class Result {

    /**
     * Both start as "", so a null raw result or one without these keys gives empty strings, not
     * null.
     */
    private String status = "";
    private String memo = "";

    public Result(String rawResult) {
        if (rawResult == null) return;
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                status = value(part);
            } else if (part.startsWith("memo=")) {
                memo = value(part);
            }
        }
    }

    private static String value(String part) {
        String v = part.substring(part.indexOf('=') + 1);
        return v.startsWith("{") && v.endsWith("}") ? v.substring(1, v.length() - 1) : v;
    }

    public String getStatus() {
        return status;
    }

    /** The result's message (memo), e.g. "用户中途取消". */
    public String getResult() {
        return memo;
    }
}
