/*
 * Holds one detailed statistics summary for an employee, customer or shop, parsed from a single
 * JSON object. It has counts, many BigDecimal amounts broken down by payment and card type, and
 * two lists of product statistics, one for products and one for services. Only getFromJson assigns
 * the private fields, and no setters exist, so an instance cannot be changed after parsing. Unlike
 * the other model parsers, this one returns null instead of a partly filled object when any step
 * fails.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 员工/顾客/门店统计明细；itemList、serviceList 为产品、项目的业绩
 */
public class StatisticData {
	/**
	 * The counts include the total, new and old visits, men and women, and shops. Each is Integer,
	 * so an absent value stays whatever Strings.getInt returns.
	 */
	private Integer count;
	private Integer newCount;
	private Integer oldCount;
	private Integer manCount;
	private Integer womanCount;
	private Integer shopCount;
	/**
	 * The first group of amounts covers overall money, commission, account and achievement totals,
	 * and payment channels such as cash and bank card.
	 */
	private BigDecimal money;
	private BigDecimal commission;
	private BigDecimal accountMoney;
	private BigDecimal accountCommission;
	private BigDecimal achievementMoney;
	private BigDecimal cashMoney;
	private BigDecimal bankCardMoney;
	private BigDecimal chargeMoney;
	private BigDecimal ownMoney;
	private BigDecimal repayMoney;
	private BigDecimal refundMoney;
	private BigDecimal depositMoney;
	private BigDecimal couponMoney;
	private BigDecimal freeMoney;
	private BigDecimal oweMoney;
	private BigDecimal manMoney;
	private BigDecimal womanMoney;
	private BigDecimal handWorkMoney;
	private BigDecimal serviceMoney;
	private BigDecimal itemMoney;
	private BigDecimal serviceCommission;
	private BigDecimal itemCommission;
	/**
	 * The card* amounts have the same breakdown as the plain ones (deposit, coupon, free, owe,
	 * man, woman), but are read from "card_"-prefixed keys, so the two groups come from separate
	 * JSON values and are never derived from each other here.
	 */
	private BigDecimal cardMoney;
	private BigDecimal cardDepositMoney;
	private BigDecimal cardCouponMoney;
	private BigDecimal cardFreeMoney;
	private BigDecimal cardOweMoney;
	private BigDecimal cardManMoney;
	private BigDecimal cardWomanMoney;
	/**
	 * itemList holds product results and serviceList holds service results. After a successful
	 * parse, each is either parsed or an empty list, never null.
	 */
	private List<ProductStatistic> itemList;
	private List<ProductStatistic> serviceList;

	public Integer getCount() {
		return count;
	}

	public Integer getNewCount() {
		return newCount;
	}

	public Integer getOldCount() {
		return oldCount;
	}

	public Integer getManCount() {
		return manCount;
	}

	public Integer getWomanCount() {
		return womanCount;
	}

	public Integer getShopCount() {
		return shopCount;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public BigDecimal getCommission() {
		return commission;
	}

	public BigDecimal getAccountMoney() {
		return accountMoney;
	}

	public BigDecimal getAccountCommission() {
		return accountCommission;
	}

	public BigDecimal getAchievementMoney() {
		return achievementMoney;
	}

	public BigDecimal getCashMoney() {
		return cashMoney;
	}

	public BigDecimal getBankCardMoney() {
		return bankCardMoney;
	}

	public BigDecimal getChargeMoney() {
		return chargeMoney;
	}

	public BigDecimal getOwnMoney() {
		return ownMoney;
	}

	public BigDecimal getRepayMoney() {
		return repayMoney;
	}

	public BigDecimal getRefundMoney() {
		return refundMoney;
	}

	public BigDecimal getDepositMoney() {
		return depositMoney;
	}

	public BigDecimal getCouponMoney() {
		return couponMoney;
	}

	public BigDecimal getFreeMoney() {
		return freeMoney;
	}

	public BigDecimal getOweMoney() {
		return oweMoney;
	}

	public BigDecimal getManMoney() {
		return manMoney;
	}

	public BigDecimal getWomanMoney() {
		return womanMoney;
	}

	public BigDecimal getHandWorkMoney() {
		return handWorkMoney;
	}

	public BigDecimal getServiceMoney() {
		return serviceMoney;
	}

	public BigDecimal getItemMoney() {
		return itemMoney;
	}

	public BigDecimal getServiceCommission() {
		return serviceCommission;
	}

	public BigDecimal getItemCommission() {
		return itemCommission;
	}

	public BigDecimal getCardMoney() {
		return cardMoney;
	}

	public BigDecimal getCardDepositMoney() {
		return cardDepositMoney;
	}

	public BigDecimal getCardCouponMoney() {
		return cardCouponMoney;
	}

	public BigDecimal getCardFreeMoney() {
		return cardFreeMoney;
	}

	public BigDecimal getCardOweMoney() {
		return cardOweMoney;
	}

	public BigDecimal getCardManMoney() {
		return cardManMoney;
	}

	public BigDecimal getCardWomanMoney() {
		return cardWomanMoney;
	}

	public List<ProductStatistic> getItemList() {
		return itemList;
	}

	public List<ProductStatistic> getServiceList() {
		return serviceList;
	}

	/**
	 * Parses the text as one JSON object. A bad document, such as a JSON array or malformed text,
	 * throws from the JSONObject constructor before any instance is made, so the method returns
	 * null.
	 */
	public static StatisticData getFromJson(String json) {
		StatisticData s = null;
		try {
			JSONObject j = new JSONObject(json);
			// The instance is created only after the JSON parses. Every field is then filled
			// inside the same try block.
			s = new StatisticData();
			s.count = Strings.getInt(j, "count");
			s.newCount = Strings.getInt(j, "new_count");
			s.oldCount = Strings.getInt(j, "old_count");
			s.manCount = Strings.getInt(j, "man_count");
			s.womanCount = Strings.getInt(j, "woman_count");
			s.shopCount = Strings.getInt(j, "shop_count");
			s.money = Strings.getMoney(j, "money");
			s.commission = Strings.getMoney(j, "commission");
			s.accountMoney = Strings.getMoney(j, "account_money");
			s.accountCommission = Strings.getMoney(j, "account_commission");
			s.achievementMoney = Strings.getMoney(j, "achievement_money");
			s.cashMoney = Strings.getMoney(j, "cash_money");
			s.bankCardMoney = Strings.getMoney(j, "bank_card_money");
			s.chargeMoney = Strings.getMoney(j, "charge_money");
			s.ownMoney = Strings.getMoney(j, "own_money");
			s.repayMoney = Strings.getMoney(j, "repay_money");
			s.refundMoney = Strings.getMoney(j, "refund_money");
			s.depositMoney = Strings.getMoney(j, "deposit_money");
			s.couponMoney = Strings.getMoney(j, "coupon_money");
			s.freeMoney = Strings.getMoney(j, "free_money");
			s.oweMoney = Strings.getMoney(j, "owe_money");
			s.manMoney = Strings.getMoney(j, "man_money");
			s.womanMoney = Strings.getMoney(j, "woman_money");
			s.handWorkMoney = Strings.getMoney(j, "hand_work_money");
			s.serviceMoney = Strings.getMoney(j, "service_money");
			s.itemMoney = Strings.getMoney(j, "item_money");
			s.serviceCommission = Strings.getMoney(j, "service_commission");
			s.itemCommission = Strings.getMoney(j, "item_commission");
			s.cardMoney = Strings.getMoney(j, "card_money");
			s.cardDepositMoney = Strings.getMoney(j, "card_deposit_money");
			s.cardCouponMoney = Strings.getMoney(j, "card_coupon_money");
			s.cardFreeMoney = Strings.getMoney(j, "card_free_money");
			s.cardOweMoney = Strings.getMoney(j, "card_owe_money");
			s.cardManMoney = Strings.getMoney(j, "card_man_money");
			s.cardWomanMoney = Strings.getMoney(j, "card_woman_money");
			// If "item_list" is missing, the result is an empty list and Strings.getArray is not
			// called. "service_list" on the next statement is handled the same way.
			s.itemList = j.has("item_list") ? ProductStatistic.getListFromJsonArray(Strings.getArray(j, "item_list"))
					: new ArrayList<ProductStatistic>();
			s.serviceList = j.has("service_list") ? ProductStatistic.getListFromJsonArray(Strings.getArray(j, "service_list"))
					: new ArrayList<ProductStatistic>();
		} catch (Exception e) {
			// Discards the partly filled object when any field or list fails to read. Callers get
			// either a complete result or null, and must check for null.
			s = null;
		}
		return s;
	}
}
