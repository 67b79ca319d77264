/*
 * An abstract serializable base holding the items and money amounts shared by trades, plus three
 * codes for the tradeType field. It has no parsing, validation or arithmetic of its own.
 */
package com.raltavan.raltavan.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public abstract class BaseTrade implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Codes 0 to 2 for tradeType; the readable label is kept apart in tradeTypeName.
	 */
	public static final int TRADE_TYPE_PRODUCT = 0;
	public static final int TRADE_TYPE_CARD = 1;
	public static final int TRADE_TYPE_CONSUME_CARD = 2;

	/**
	 * Subclasses reach these fields directly as protected members. The getter hands back the same
	 * list reference, so changes made through it change this trade.
	 */
	protected List<TradeItem> tradeItems;
	protected BigDecimal money;
	/**
	 * Each amount is an independent BigDecimal left null until set; nothing here keeps it
	 * consistent with money.
	 */
	protected BigDecimal freeMoney;
	protected BigDecimal oweMoney;
	protected BigDecimal depositMoney;
	protected BigDecimal couponMoney;
	protected Integer tradeType;
	protected String tradeTypeName;

	public List<TradeItem> getTradeItems() {
		return tradeItems;
	}

	public void setTradeItems(List<TradeItem> tradeItems) {
		this.tradeItems = tradeItems;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public BigDecimal getFreeMoney() {
		return freeMoney;
	}

	public void setFreeMoney(BigDecimal freeMoney) {
		this.freeMoney = freeMoney;
	}

	public BigDecimal getOweMoney() {
		return oweMoney;
	}

	public void setOweMoney(BigDecimal oweMoney) {
		this.oweMoney = oweMoney;
	}

	public BigDecimal getDepositMoney() {
		return depositMoney;
	}

	public void setDepositMoney(BigDecimal depositMoney) {
		this.depositMoney = depositMoney;
	}

	public BigDecimal getCouponMoney() {
		return couponMoney;
	}

	public void setCouponMoney(BigDecimal couponMoney) {
		this.couponMoney = couponMoney;
	}

	public Integer getTradeType() {
		return tradeType;
	}

	public void setTradeType(Integer tradeType) {
		this.tradeType = tradeType;
	}

	public String getTradeTypeName() {
		return tradeTypeName;
	}

	public void setTradeTypeName(String tradeTypeName) {
		this.tradeTypeName = tradeTypeName;
	}
}
