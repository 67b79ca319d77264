/*
 * Shows one account record (data) for a customer as a single group of label/value rows. It covers
 * recharges (debit type 0) and repayments (any other debit type). getChildrenCount sets the row
 * count from the debit type. getChildView fills rows 0 to 4 the same way for both types, then
 * picks the later rows with a second branch on the debit type. The constructor's customer supplies
 * the name, balance and pre-recharge discounts, while data supplies the amounts, payment method,
 * new discounts and employee commissions.
 */
package com.raltavan.raltavan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.model.Account;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class DialogAccountDetailAdapter extends BaseGroupListAdapter<Account> {
    
    /**
     * The customer's discounts are the "before" values shown in recharge row 5, next to data's
     * values in row 6.
     */
    private Customer customer;

    public DialogAccountDetailAdapter(Context context,Customer customer) {
        super(context);
        this.customer=customer;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int section) {
        // Debit type 0 (recharge) has 8 rows: customer, balance, amount, owed, payment method,
        // discounts before, discounts after, employees. Other types have 6 rows, 0 to 4 and
        // employees.
        return data == null ? 0 : (data.getDebitType()==0?8:6) ;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int section, int row, boolean isExpanded, View convertView,ViewGroup parent) {
        // The row view comes from the base implementation first, and every text update that
        // follows goes into that view.
        convertView = super.getChildView(section, row, isExpanded, convertView, parent);
        aq.recycle(convertView);

        if (row == 0) {
            aq.id(R.id.textLabel).text("顾客");
            if (data != null)
                aq.id(R.id.detailTextLabel).text(Strings.text(customer.getCustomerName()));
        } else if (row == 1) {
            aq.id(R.id.textLabel).text("余额");
            if (data != null)
                aq.id(R.id.detailTextLabel).text(Strings.textMoney(customer.getMoney()));
        } else if (row == 2) {
            // Row 2 always shows data.getMoney(). Only its label changes: recharge amount for
            // debit type 0, repayment amount otherwise.
            if(data.getDebitType()==0){
                aq.id( R.id.textLabel).text("充值金额");
            }else{
                aq.id( R.id.textLabel).text("还款金额");
            }
            if (data != null)
                aq.id(R.id.detailTextLabel).text(Strings.textMoney(data.getMoney()));
        } else if (row == 3) {
            aq.id(R.id.textLabel).text("其中欠款");
            if (data != null)
                aq.id(R.id.detailTextLabel).text(Strings.textMoney(data.getOweMoney()));
        } else if (row == 4) {
            aq.id(R.id.textLabel).text("付款方式");
            // Payment methods 0 and 1 get a name, and any other code keeps the initial payType.
            String payType = "";
            if (data != null) {
                if (data.getPaymentMethod() == 0) {
                    payType = "现金";
                } else if (data.getPaymentMethod() == 1) {
                    payType = "银行卡";
                }
                aq.id(R.id.detailTextLabel).text(Strings.text(payType));
            }
        }
        // This runs after the shared rows above. For repayments the employee block is row 5.
        if (data.getDebitType() == 0) {// 充值
            if (row == 5) {
                aq.id(R.id.textLabel).text("充值前折扣");
                // Each %s%% prints the value followed by a literal percent sign. So if
                // Strings.text gives "90" for the service discount, the first line reads 项目:90%,
                // and the product and card discounts follow on the next lines.
                if (data != null)
                    aq.id(R.id.detailTextLabel).text(String.format("项目:%s%%\n产品:%s%%\n次卡:%s%%",Strings.text(customer.getServiceDiscount()), Strings.text(customer.getItemDiscount()), Strings.text(customer.getCardDiscount()))
                            );
            }else if(row == 6){
                // This uses the same format as row 5 but reads from data, so rows 5 and 6 show the
                // discounts before and after this recharge.
                aq.id(R.id.textLabel).text("充值后折扣");
                if (data != null)
                    aq.id(R.id.detailTextLabel).text(String.format("项目:%s%%\n产品:%s%%\n次卡:%s%%",Strings.text(data.getServiceDiscount()), Strings.text(data.getItemDiscount()), Strings.text(data.getCardDiscount()))
                            );
            }else if(row == 7){
                // Three employee lines are printed in slot order 1 to 3, each as a name followed
                // by a commission percentage.
                aq.id(R.id.textLabel).text("员工");
                if (data != null)
                    aq.id(R.id.detailTextLabel).text(
                        String.format("员工:%s\t  提成:%s%%\n员工:%s\t  提成:%s%%\n员工:%s\t  提成:%s%%", 
                          Strings.text(data.getEmployee1Name()), Strings.text(data.getEmployee1Rate()) ,
                          Strings.text(data.getEmployee2Name()), Strings.text(data.getEmployee2Rate()) ,
                          Strings.text(data.getEmployee3Name()), Strings.text(data.getEmployee3Rate()))
                        );
            }
        }else{//还款
            // Repayments have six rows, so the employee block moves to row 5 and both discount
            // rows are skipped.
            if (row == 5) {
                aq.id(R.id.textLabel).text("员工");
                if (data != null)
                    aq.id(R.id.detailTextLabel).text(
                        String.format("员工:%s\t  提成:%s%%\n员工:%s\t  提成:%s%%\n员工:%s\t  提成:%s%%", 
                          Strings.text(data.getEmployee1Name()), Strings.text(data.getEmployee1Rate()) ,
                          Strings.text(data.getEmployee2Name()), Strings.text(data.getEmployee2Rate()) ,
                          Strings.text(data.getEmployee3Name()), Strings.text(data.getEmployee3Rate()))
                        );
            }
        }
        return convertView;
    }

}
