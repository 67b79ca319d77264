/*
 * Shows one trade (data) for a customer as grouped label/value rows. The layout depends on the
 * trade type: 0 for a recharge card, 1 for a count card, 2 for a card swipe. Section 0 holds
 * customer facts from the constructor's customer, section 1 has one row per trade item, section 2
 * holds the total, and section 3 holds the payment breakdown. getGroupCount and getChildrenCount
 * must agree with the switch in getChildView, because each row index is used directly to pick a
 * label or a trade item.
 */
package com.raltavan.raltavan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.model.BaseTrade;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.TradeItem;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class DialogTradeDetailAdapter extends BaseGroupListAdapter<BaseTrade> {

    /**
     * The customer supplies the name, balance and discounts shown in section 0. Only data changes
     * per trade.
     */
    private Customer customer;

    public DialogTradeDetailAdapter(Context context, Customer customer) {

        super(context);

        this.customer = customer;
    }

    @Override
    public int getGroupCount() {
        // A swipe trade (type 2) has only the customer and item sections, so sections 2 and 3 are
        // never requested. Every other type gets all four sections.
        return data == null ? 0 : data.getTradeType() == 2 ? 2 : 4;
    }

    @Override
    public int getChildrenCount(int section) {
        if (section == 0) {

            // Section 0 has 1 row for type 2, 3 rows for type 1 and 4 rows for type 0. Any other
            // type gets 0 rows, so no customer header is shown.
            return data.getTradeType() == 2 ? 1 : data.getTradeType() == 1 ? 3 : data.getTradeType() == 0 ? 4 : 0;

        } else if (section == 1) {
            // There is one row per trade item. Row n in getChildView reads getTradeItems().get(n).
            return data == null ? 0 : data.getTradeItems().size();

        } else if (section == 2) {
            return 1;

        } else if (section == 3) {
            // There are four fixed payment rows: deposit, coupon, free and owed money.
            return 4;

        } else {
            return 0;
        }
    }

    /**
     * Sets both text views of the current row, which is the view prepared at the start of
     * getChildView.
     */
    private void setTexts(String textLabel, String detailTextLabel) {

        aq.id(R.id.textLabel).text(textLabel);
        aq.id(R.id.detailTextLabel).text(detailTextLabel);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int section, int row, boolean isExpanded, View convertView, ViewGroup parent) {

        // The base implementation supplies the row view before any label is written into it.
        convertView = super.getChildView(section, row, isExpanded, convertView, parent);

        aq.recycle(convertView);

        switch (section) {
        case 0:
            // A recharge card shows name, balance, product discount and service discount. Rows 2
            // and 3 append a literal % to the value from Strings.text.
            if (data.getTradeType() == 0) {// 充值卡

                if (row == 0) {
                    setTexts("顾客", Strings.text(customer.getCustomerName()));
                } else {
                    if (row == 1) {
                        setTexts("余额", Strings.textMoney(customer.getMoney()));
                    } else if (row == 2) {
                        setTexts("产品折扣", Strings.text(customer.getItemDiscount()) + "%");
                    } else if (row == 3) {
                        setTexts("项目折扣", Strings.text(customer.getServiceDiscount()) + "%");
                    }
                }
            } else if (data.getTradeType() == 1) {// 次卡

                if (row == 0) {
                    setTexts("顾客", Strings.text(customer.getCustomerName()));
                } else {
                    if (row == 1) {
                        setTexts("余额", Strings.textMoney(customer.getMoney()));
                    } else if (row == 2) {
                        setTexts("次卡折扣", Strings.text(customer.getCardDiscount()) + "%");
                    }

                }

            } else if (data.getTradeType() == 2) {// 划卡

                if (row == 0) {
                    setTexts("顾客", Strings.text(customer.getCustomerName()));
                }
            }
            break;
        case 1:
            if (data != null) {
                // For a trade with three items, rows 0, 1 and 2 map to items 0, 1 and 2, because
                // getChildrenCount returned the list size.
                TradeItem tradeItem = data.getTradeItems().get(row);
                aq.id(R.id.textLabel).text(Strings.text(tradeItem.getProductName()));
                if (data.getTradeType() == 0) {// 充值卡

                    // A recharge item lists price, discount, count and amount, then a blank line
                    // and three employee name/commission lines.
                    aq.id(R.id.detailTextLabel).text(
                            String.format("价格:\t%s\n折扣:\t%s%%\n数量:\t%s\n金额:\t%s\n\n"
                                    + "员工:%s\t  提成:%s%%\n员工:%s\t  提成:%s%%\n员工:%s\t  提成:%s%%",
                                    Strings.textMoney(tradeItem.getPrice()),
                                    Strings.text(tradeItem.getDiscount()),
                                    Strings.text(tradeItem.getCount()),
                                    Strings.textMoney(tradeItem.getMoney()),
                                    Strings.text(tradeItem.getEmployee1Name()),
                                    Strings.text(tradeItem.getEmployee1Rate()),
                                    Strings.text(tradeItem.getEmployee2Name()),
                                    Strings.text(tradeItem.getEmployee2Rate()),
                                    Strings.text(tradeItem.getEmployee3Name()),
                                    Strings.text(tradeItem.getEmployee3Rate())));
                } else if (data.getTradeType() == 1) {// 次卡
                    // A count card item shows the same four figures without the employee lines.
                    aq.id(R.id.detailTextLabel).text(
                            String.format("价格:\t%s\n折扣:\t%s%%\n数量:\t%s\n金额:\t%s",
                                    Strings.textMoney(tradeItem.getPrice()),
                                    Strings.text(tradeItem.getDiscount()),
                                    Strings.text(tradeItem.getCount()),
                                    Strings.textMoney(tradeItem.getMoney())));
                } else if (data.getTradeType() == 2) {// 划卡
                    // A swipe item shows only the swipe count and the three employee lines. For
                    // types outside 0 to 2, the detail text is left unset.
                    aq.id(R.id.detailTextLabel).text(
                            String.format("划卡次数:%s\n\n"
                                    + "员工:%s\t  提成:%s%%\n员工:%s\t  提成:%s%%\n员工:%s\t  提成:%s%%",
                                    Strings.text(tradeItem.getCount()),
                                    Strings.text(tradeItem.getEmployee1Name()),
                                    Strings.text(tradeItem.getEmployee1Rate()),
                                    Strings.text(tradeItem.getEmployee2Name()),
                                    Strings.text(tradeItem.getEmployee2Rate()),
                                    Strings.text(tradeItem.getEmployee3Name()),
                                    Strings.text(tradeItem.getEmployee3Rate())));
                }
            }
            break;
        case 2:
            if (row == 0) {
                // Section 2 has a single row showing data.getMoney() as the trade total.
                setTexts("总金额", Strings.textMoney(data.getMoney()));
            }
            break;
        case 3:
            if (row == 0) {
                // Section 3 splits how the trade was paid, in order: stored-value card, coupon,
                // waived amount, then owed amount.
                aq.id(R.id.textLabel).text("储值卡收");
                if (data != null)
                    aq.id(R.id.detailTextLabel).text(Strings.textMoney(data.getDepositMoney()));
            } else if (row == 1) {
                aq.id(R.id.textLabel).text("优惠券收");
                aq.id(R.id.detailTextLabel).text(Strings.textMoney(data.getCouponMoney()));
            } else if (row == 2) {
                aq.id(R.id.textLabel).text("免单金额");
                aq.id(R.id.detailTextLabel).text(Strings.textMoney(data.getFreeMoney()));
            } else if (row == 3) {
                aq.id(R.id.textLabel).text("欠款金额");
                aq.id(R.id.detailTextLabel).text(Strings.textMoney(data.getOweMoney()));
            }
            break;
        default:
            break;
        }

        return convertView;
    }
}
