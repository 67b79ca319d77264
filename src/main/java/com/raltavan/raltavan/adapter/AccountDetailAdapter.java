/*
 * Shows the details of one Account as an expandable list with a single group of label and value
 * rows. getChildrenCount picks how many rows exist from the record's accountType and debitType.
 * getChildView first chooses a row layout from debitType and the row index, then fills that layout
 * by row index. Both methods read the inherited data field, and getChildrenCount returns 0 while
 * it is null. The layout switch and the content switch must stay in step: for debitType 1, row 6
 * gets the signature layout and is also the row that writes the signature.
 */
package com.raltavan.raltavan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.model.Account;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

/**
 * 业绩
 */
public class AccountDetailAdapter extends BaseGroupListAdapter<Account> {

    public AccountDetailAdapter(Context context) {

        super(context);
    }

    @Override
    public int getGroupCount() {

        // There is exactly one group, holding the single Account in data.
        return 1;
    }

    // 行数取决于账务类型和消费类型
    @Override
    public int getChildrenCount(int section) {

        // For accountType 0 the count follows debitType: 0 gives 12 rows (0–11), 1 or 2 gives 9, 3
        // gives 7, and any other value gives none. Any other accountType gives the five shared
        // rows 0–4. Example: accountType 0 with debitType 3 gives 7 rows, the last being row 6
        // with the employee rates.
        return data == null ? 0 : data.getAccountType() == 0 ?
                data.getDebitType() == 0?12: //0:正常消费
                        data.getDebitType() == 1 || data.getDebitType() == 2 ?9:
                                data.getDebitType() == 3?7:
                                        0
                :
                5;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int section, int row, boolean isLastChild, View convertView, ViewGroup parent) {
        // The layout is chosen before any content is written, and every branch replaces
        // convertView with a newly obtained view because neighbouring rows need different layouts.
        // For debitType 0 the signature cell is row 7, the rate cell is row 10 and the note cell
        // is row 11.
        if (data.getDebitType() == 0) {
            if (row == 7) {
                convertView = getView(R.layout.n_item_common_sign_cell, null);
            } else if (row == 10) {
                convertView = getView(R.layout.n_item_employee_rate_cell, null);
            } else if (row == 11) {
                convertView = getView(R.layout.n_item_note_cell, null);
            } else {
                convertView = getView(R.layout.n_item_common_cell, null);
            }
        } else if (data.getDebitType() == 1 || data.getDebitType() == 2) {
            // For debitType 1 and 2 the special cells sit at rows 6, 7 and 8, because these
            // records have no owed-money row and no discount rows.
            if (row == 6) {
                convertView = getView(R.layout.n_item_common_sign_cell, null);
            } else if (row == 7) {
                convertView = getView(R.layout.n_item_employee_rate_cell, null);
            } else if (row == 8) {
                convertView = getView(R.layout.n_item_note_cell, null);
            } else {
                convertView = getView(R.layout.n_item_common_cell, null);
            }
        } else if (data.getDebitType() == 3) {
            // debitType 3 has only one special cell: the rate cell at its last row, 6.
            if (row == 6) {
                convertView = getView(R.layout.n_item_employee_rate_cell, null);
            } else {
                convertView = getView(R.layout.n_item_common_cell, null);
            }
        } else {
            // Rows 0–4 get the common label/detail cell in every branch. This covers accountType
            // other than 0, whose five rows all fall within 0–4.
            convertView = getView(R.layout.n_item_common_cell, null);
        }

        aq.recycle(convertView);

        // Rows 0–4 are the same for every record: time, customer, cashier, account type name and
        // money.
        if (row == 0) {
            aq.id(R.id.textLabel).text("时间");
            if (data != null) {
                aq.id(R.id.detailTextLabel).text(Strings.textDateTime(data.getTime()));
            }
        } else if (row == 1) {
            aq.id(R.id.textLabel).text("顾客");
            if (data != null) {
                aq.id(R.id.detailTextLabel).text(Strings.text(data.getCustomerName()));
            }
        } else if (row == 2) {
            aq.id(R.id.textLabel).text("前台");
            if (data != null) {
                aq.id(R.id.detailTextLabel).text(Strings.text(data.getCashierName()));
            }
        } else if (row == 3) {
            aq.id(R.id.textLabel).text("类型");
            if (data != null) {
                aq.id(R.id.detailTextLabel).text(Strings.text(data.getAccountTypeName()));
            }
        } else if (row == 4) {
            aq.id(R.id.textLabel).text("金额");
            if (data != null) {
                aq.id(R.id.detailTextLabel).text(Strings.textMoney(data.getMoney()));
            }
        } else if (row == 5) {
            // Row 5 shows the owed part of the money for debitType 0 and the payment method for
            // the other debitTypes. It is filled only for accountType 0, the only case with more
            // than five rows.
            if (data.getAccountType() == 0) {
                if (data.getDebitType() == 0) {//0:正常消费
                    aq.id(R.id.textLabel).text("其中欠款");
                    if (data != null) {
                        aq.id(R.id.detailTextLabel).text(Strings.textMoney(data.getOweMoney()));
                    }
                } else {
                    aq.id(R.id.textLabel).text("付款方式");
                    if (data != null) {
                        aq.id(R.id.detailTextLabel).text(Strings.text(data.getPaymentMethodName()));
                    }
                }
            }
        } else if (row == 6) {
            // Row 6 differs by debitType, matching the layouts chosen above: payment method for 0,
            // employee names and rates for 3, and the customer signature for 1 and 2.
            if (data.getAccountType() == 0) {
                if (data.getDebitType() == 0) {//0:正常消费
                    aq.id(R.id.textLabel).text("付款方式");
                    if (data != null) {
                        aq.id(R.id.detailTextLabel).text(Strings.text(data.getPaymentMethodName()));
                    }
                } else if (data.getDebitType() == 3) {
                    if (data != null) {
                        aq.id(R.id.itemEmployeeName1).text(Strings.text(data.getEmployee1Name()));
                        aq.id(R.id.itemEmployeeName2).text(Strings.text(data.getEmployee2Name()));
                        aq.id(R.id.itemEmployeeName3).text(Strings.text(data.getEmployee3Name()));
                        // Each rate is turned into text and a percent sign is appended.
                        aq.id(R.id.itemEmployeeRate1).text(Strings.text(data.getEmployee1Rate()) + "%");
                        aq.id(R.id.itemEmployeeRate2).text(Strings.text(data.getEmployee2Rate()) + "%");
                        aq.id(R.id.itemEmployeeRate3).text(Strings.text(data.getEmployee3Rate()) + "%");
                    }
                } else {
                    if (data != null) {
                        aq.id(R.id.textLabel).text("顾客签字");
                        // The signature image is set only when a large signature exists; otherwise
                        // the cell shows just its label.
                        if (data.getLargeSignature() != null) {
                            aq.id(R.id.detailTextSignLabel).image(data.getLargeSignature());
                        }
                    }
                }
            }
        } else if (row == 7) {
            // Row 7 holds the employee rates for debitType 1 and 2, and the customer signature for
            // debitType 0.
            if (data.getAccountType() == 0) {
                if (data.getDebitType() == 1 || data.getDebitType() == 2) {
                    if (data != null)//职工提成
                    {
                        aq.id(R.id.itemEmployeeName1).text(Strings.text(data.getEmployee1Name()));
                        aq.id(R.id.itemEmployeeName2).text(Strings.text(data.getEmployee2Name()));
                        aq.id(R.id.itemEmployeeName3).text(Strings.text(data.getEmployee3Name()));
                        aq.id(R.id.itemEmployeeRate1).text(Strings.text(data.getEmployee1Rate()) + "%");
                        aq.id(R.id.itemEmployeeRate2).text(Strings.text(data.getEmployee2Rate()) + "%");
                        aq.id(R.id.itemEmployeeRate3).text(Strings.text(data.getEmployee3Rate()) + "%");
                    }
                } else {
                    aq.id(R.id.textLabel).text("顾客签字");
                    if (data != null && data.getLargeSignature() != null) {
                        aq.id(R.id.detailTextSignLabel).image(data.getLargeSignature());
                    }
                }
            }
        } else if (row == 8) {
            // Row 8 holds the note for debitType 1 and 2, and the discounts from before the
            // recharge for debitType 0.
            if (data.getAccountType() == 0) {
                if (data.getDebitType() == 1 || data.getDebitType() == 2) {
                    if (data != null) {
                        aq.id(R.id.remark_cell_text).text(Strings.text(data.getNote()));
                    }
                } else {
                    aq.id(R.id.textLabel).text("充值前折扣");
                    if (data != null) {
                        // The detail text is three lines separated by %n, giving the last service,
                        // item and card discounts as names from Tools.getDiscountName.
                        aq.id(R.id.detailTextLabel).text(
                                String.format("    项目:%s%n" +
                                                "    产品:%s%n" + "疗程卡:%s",
                                                Tools.getDiscountName(data.getLastServiceDiscount()),
                                                Tools.getDiscountName(data.getLastItemDiscount()),
                                                Tools.getDiscountName(data.getLastCardDiscount())
                                )
                        );
                    }
                }
            }
        } else if (row == 9) {
            // Rows 9–11 exist only for debitType 0, so they need no type test. They hold the
            // discounts after the recharge, the employee rates and the note.
            aq.id(R.id.textLabel).text("充值后折扣");
            if (data != null) {
                aq.id(R.id.detailTextLabel).text(
                        String.format("    项目:%s%n" +
                                        "    产品:%s%n" + "疗程卡:%s",
                                        Tools.getDiscountName(data.getServiceDiscount()),
                                        Tools.getDiscountName(data.getItemDiscount()),
                                        Tools.getDiscountName(data.getCardDiscount())
                        )
                );
            }
        } else if (row == 10) {
            //职工提成
            if (data != null) {
                aq.id(R.id.itemEmployeeName1).text(Strings.text(data.getEmployee1Name()));
                aq.id(R.id.itemEmployeeName2).text(Strings.text(data.getEmployee2Name()));
                aq.id(R.id.itemEmployeeName3).text(Strings.text(data.getEmployee3Name()));
                aq.id(R.id.itemEmployeeRate1).text(Strings.text(data.getEmployee1Rate()) + "%");
                aq.id(R.id.itemEmployeeRate2).text(Strings.text(data.getEmployee2Rate()) + "%");
                aq.id(R.id.itemEmployeeRate3).text(Strings.text(data.getEmployee3Rate()) + "%");
            }
        } else if (row == 11) {//0:正常消费
            if (data != null) {
                aq.id(R.id.remark_cell_text).text(Strings.text(data.getNote()));
            }
        }
        return convertView;
    }

}
