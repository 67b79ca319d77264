/*
 * Renders one trade as an expandable list of grouped rows: header details, the trade's line items,
 * a total or signature group, and a payment breakdown. getGroupCount and getChildrenCount set the
 * shape from the trade type. getChildView picks a row layout per group and type, points the
 * inherited aq helper at that row, then fills its labels from the inherited data field. With no
 * trade the group count is zero, so no rows are requested.
 */
package com.raltavan.raltavan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.model.Trade;
import com.raltavan.raltavan.model.TradeItem;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

public class TradeDetailAdapter extends BaseGroupListAdapter<Trade>{
	public TradeDetailAdapter(Context context) {
		super(context);
	}

	@Override
	public int getGroupCount() {
		// Type 2 gets three groups: header, items and a signature group. Every other type gets all
		// four, with the third group holding only the total and the fourth the payment breakdown.
		if(data == null){
			return 0;
		}else if(data.getTradeType() == 2){
			return 3;
		}else{
			return 4;
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group 0 always has four header rows and group 3 five payment rows, whatever the type.
		// Group 1 follows the size of the item list.
		if(groupPosition == 0)return 4;
		else if(groupPosition == 1)return data == null ? 0 : data.getTradeItems().size();
		else if(groupPosition == 2)return 1;
		else if(groupPosition == 3)return 5;
		else return 0;
	}
	
	/**
	 * Fills both labels of a common cell in one call; it is used only for the total-amount row.
	 */
	private void setTexts(String textLabel, String detailTextLabel){
		aq.id(R.id.textLabel).text(textLabel);
		aq.id(R.id.detailTextLabel).text(detailTextLabel);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A new row view is inflated on every call instead of reusing convertView, so each row
		// gets the layout its group and type need. Product-trade cells are used only for type-0
		// items, and sign cells for signature rows (group 2 of type 2, and the fifth row of group
		// 3).
		if(groupPosition == 1){
			if(data.getTradeType() == 0){
				convertView = getView(R.layout.n_item_product_trade_cell, null);
			}else{
				convertView = getView(R.layout.n_item_common_cell, null);
			}
		}else if(groupPosition == 2){
			if(data.getTradeType() == 2){
				convertView = getView(R.layout.n_item_common_sign_cell, null);
			}else{
				convertView = getView(R.layout.n_item_common_cell, null);
			}
		}else if(groupPosition == 3){
			if(childPosition == 4)convertView = getView(R.layout.n_item_common_sign_cell, null);
			else convertView = getView(R.layout.n_item_common_cell, null);
		}else{
			convertView = getView(R.layout.n_item_common_cell, null);
		}
		
		// Re-targets aq at the freshly inflated row so every aq.id lookup below resolves inside
		// it.
		aq.recycle(convertView);
		switch(groupPosition){
		case 0:
			if(childPosition == 0){
				aq.id(R.id.textLabel).text("时间");
				if(data != null)aq.id(R.id.detailTextLabel).text(Strings.textDateTime(data.getTime()));
			}else if(childPosition == 1){
				aq.id(R.id.textLabel).text("顾客");
				if(data != null)aq.id(R.id.detailTextLabel).text(Strings.text(data.getCustomerName()));
			}else if(childPosition == 2){
				aq.id(R.id.textLabel).text("前台");
				if(data != null)aq.id(R.id.detailTextLabel).text(Strings.text(data.getCashierName()));
			}else if(childPosition == 3){
				aq.id(R.id.textLabel).text("类型");
				if(data != null)aq.id(R.id.detailTextLabel).text(Strings.text(data.getTradeTypeName()));
			}
			break;
		case 1:
			if(data != null){
				// childPosition indexes straight into the item list, whose size getChildrenCount
				// reported.
				TradeItem ti = data.getTradeItems().get(childPosition);
				aq.id(R.id.item_product_trade_product).text(ti.getProductName());
				if(data.getTradeType() == 0){
					// Item types other than 1, 2 and 5 leave the type label untouched.
					if(ti.getTradeItemType() == 1){
						aq.id(R.id.item_product_trade_type).text("单次消费");
					}else if(ti.getTradeItemType() == 2){
						aq.id(R.id.item_product_trade_type).text("疗程卡");
					}else if(ti.getTradeItemType() == 5){
						aq.id(R.id.item_product_trade_type).text("客装产品");
					}
					
					aq.id(R.id.item_product_trade_price).text(Strings.textMoney(ti.getPrice()));
					// Discount is held as a percentage: 100 shows 无折 (no discount), while 85
					// becomes 8.5 followed by 折.
					aq.id(R.id.item_product_trade_discount).text(Strings.text(ti.getDiscount() == 100 ? "无" : ti.getDiscount() / 10.0)+"折");
					aq.id(R.id.item_product_trade_count).text(Strings.text(ti.getCount()));
					aq.id(R.id.item_product_trade_money).text(Strings.textMoney(ti.getMoney()));
					aq.id(R.id.itemEmployeeName1).text(Strings.text(ti.getEmployee1Name()));
					aq.id(R.id.itemEmployeeName2).text(Strings.text(ti.getEmployee2Name()));
					aq.id(R.id.itemEmployeeName3).text(Strings.text(ti.getEmployee3Name()));
					aq.id(R.id.itemEmployeeRate1).text(Strings.text(ti.getEmployee1Rate())+"%");
					aq.id(R.id.itemEmployeeRate2).text(Strings.text(ti.getEmployee2Rate())+"%");
					aq.id(R.id.itemEmployeeRate3).text(Strings.text(ti.getEmployee3Rate())+"%");
				}else if(data.getTradeType() == 1){
					aq.id(R.id.textLabel).text(ti.getProductName());
					// Type 1 items pack price, discount name, count and amount into the detail
					// label as four tab-separated lines.
					aq.id(R.id.detailTextLabel).text(String.format("价格:\t%s\n折扣:\t%s\n数量:\t%s\n金额:\t%s",
							Strings.textMoney(ti.getPrice()),
							Strings.text(Tools.getDiscountName(ti.getDiscount())),
							Strings.text(ti.getCount()),
							Strings.textMoney(ti.getMoney())));
				}else if(data.getTradeType() == 2){
					aq.id(R.id.textLabel).text(ti.getProductName());
					// Type 2 items show only the deduction count and the three employee names.
					aq.id(R.id.detailTextLabel).text(String.format("划卡次数:%s\n\n员工:%s\t%s\t%s",
							Strings.text(ti.getCount()),
							Strings.text(ti.getEmployee1Name()),
							Strings.text(ti.getEmployee2Name()),
							Strings.text(ti.getEmployee3Name())));
				}
			}
			break;
		case 2:
			// In type 2 this group is the signature row; otherwise its single child shows the
			// trade's total.
			if(data.getTradeType() == 2){
				aq.id(R.id.textLabel).text("顾客签字");
				// The signature image is only loaded when the trade carries one.
				if(data != null && data.getLargeSignature() != null){
					aq.id(R.id.detailTextSignLabel).image(data.getLargeSignature());
				}
			}else{
				if(childPosition == 0)setTexts("总金额", data != null ? Strings.textMoney(data.getMoney()) : "");
			}
			break;
		case 3:
			// Rows run: deposit card, coupon, owed amount, charged amount with its payment method
			// name, then the signature. The branches are not in row order; child 2 is the debt and
			// child 3 the payment.
			if(childPosition == 0){
				aq.id(R.id.textLabel).text("储值卡收");
				if(data != null)aq.id(R.id.detailTextLabel).text(Strings.textMoney(data.getDepositMoney()));
			}else if(childPosition == 1){
				aq.id(R.id.textLabel).text("优惠券收");
				if(data != null)aq.id(R.id.detailTextLabel).text(Strings.textMoney(data.getCouponMoney()));
			}else if(childPosition == 3){
				aq.id(R.id.textLabel).text("支付金额");
				if(data != null)aq.id(R.id.detailTextLabel).text(Strings.textMoney(data.getChargeMoney())+"("+Strings.text(data.getChargePaymentName())+")");
			}else if(childPosition == 2){
				aq.id(R.id.textLabel).text("欠款金额");
				if(data != null)aq.id(R.id.detailTextLabel).text(Strings.textMoney(data.getOweMoney()));
			}else if(childPosition == 4){
				aq.id(R.id.textLabel).text("顾客签字");
				if(data != null && data.getLargeSignature() != null){
					aq.id(R.id.detailTextSignLabel).image(data.getLargeSignature());
				}
			}
			break;
		}
		return convertView;
	}
}
