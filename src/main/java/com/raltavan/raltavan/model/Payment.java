package com.raltavan.raltavan.model;

/**
 * 支付记录；PaymentDao 只有 BaseDao 的默认实现，无字段
 */
public class Payment {
}
