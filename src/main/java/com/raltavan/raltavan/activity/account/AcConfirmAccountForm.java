/*
 * Confirmation screen for a debt repayment or a refund, built from the Customer and Account passed
 * as serializable extras. initViews titles the page by the account's debit type and fills a
 * read-only, three-group list through MyAdapter, which reads the same customer and account fields.
 * Pressing the right-hand "确定" button inserts the account through AccountDao. On success it shows
 * a toast, calls getApp().sendRequest for AcRepayAccount and closes the screen through
 * onBackPressed.
 */
package com.raltavan.raltavan.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.AccountDao;
import com.raltavan.raltavan.model.Account;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class AcConfirmAccountForm extends BaseAc {

	private MyAdapter adapter;
	/**
	 * The default instances are replaced in initViews by the intent extras, so a missing extra
	 * leaves null here.
	 */
	private Customer customer = new Customer();
	private Account account = new Account();

	@Override
	public void onRightClick() {

		aq.action(new Action<String>() {
			@Override
			public String action() {
				return AccountDao.getInstance().insert(account);
			}

			@Override
			public void callback(int code, String url, String object,
					AjaxStatus status) {
				if (code == 0) {
					// Debit type 1 means repaying a debt, and every other value is reported as a
					// refund, matching the title and the group header.
					if (account.getDebitType() == 1) {
						UIUtils.showToast(AcConfirmAccountForm.this, "还欠款成功");
					} else {
						UIUtils.showToast(AcConfirmAccountForm.this, "退款成功");
					}
					getApp().sendRequest(AcRepayAccount.class, 0);
					onBackPressed();
				}
			}

		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		// Both extras are required: a null account makes the debit type check below throw, and a
		// null customer fails when its row is drawn.
		customer = (Customer) getIntent().getSerializableExtra("customer");
		account = (Account) getIntent().getSerializableExtra("account");

		setContentView(R.layout.ac_group_list);
		
		if (account.getDebitType()==1) {
			setTitle("还欠款确认");	
		} else {
			setTitle("退款确认");	
			}
			
		setLeftText("取消");
		setRightText("确定");
		adapter = new MyAdapter(this);
		aq.id(R.id.group_list).adapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Group 0 holds the customer row, group 1 holds the amount and payment method rows, and group
	 * 2 holds one row listing up to three employees with their rates.
	 */
	private class MyAdapter extends BaseGroupListAdapter<Account> {

		// 顾客
		public static final int CHILD_TYPE_CUSTOMER = 0;
		// 金额
		public static final int CHILD_TYPE_MONEY = 1;
		// 付款方式
		public static final int CHILD_TYPE_PAYMETHOD = 2;

		public static final int CHILD_TYPE_EMPLOYEE = 3;

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {
			// The group count is fixed at three; getChildrenCount and getChildType must stay in
			// step with it.
			return 3;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int size = 0;
			// Positions outside 0 to 2 get no children.
			switch (groupPosition) {
			case 0:
				size = 1;
				break;
			case 1:
				size = 2;
				break;
			case 2:
				size = 1;
				break;
			}
			return size;
		}

		@Override
		public View initGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			aq.id(R.id.header);
			switch (groupPosition) {
			case 0:
				aq.text("顾客");
				break;
			case 1:
				if (account.getDebitType() == 1) {
					aq.text("还欠款");
				} else {
					aq.text("退款");
				}
				break;
			case 2:
				aq.text("销售员工");
				break;
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View convertView2 = getView(R.layout.item_common_sel,
					convertView);
			aq.id(R.id.item_action).gone();

			// Rows are chosen by type rather than by position, so adding a row also means updating
			// getChildType and getChildTypeCount.
			int type = getChildType(groupPosition, childPosition);
			switch (type) {
			case CHILD_TYPE_CUSTOMER:
				aq.id(R.id.item_name).text("顾客");
				aq.id(R.id.item_content).text(Strings.text(customer.getCustomerName()));
				break;
			case CHILD_TYPE_MONEY:
				aq.id(R.id.item_name).text("金额");
				aq.id(R.id.item_content)
				.text(Strings.textMoney(account.getMoney()));
				break;
			case CHILD_TYPE_PAYMETHOD:
				aq.id(R.id.item_name).text("付款方式");		
				// Account type 0 shows cash; any other value shows bank card.
				if (account.getAccountType() == 0) {
				aq.id(R.id.item_content).text("现金");
				} else {
				aq.id(R.id.item_content).text("银行卡");
				}
				
				break;
			case CHILD_TYPE_EMPLOYEE:
				aq.id(R.id.item_name).text("");
				// An employee slot with a null id prints an empty name and rate, giving a line
				// like "员工:\t  提成:%"; the %% yields a literal percent sign.
				aq.id(R.id.item_content).text(String.format("员工:%s\t  提成:%s%%\n员工:%s\t  提成:%s%%\n员工:%s\t  提成:%s%%", 
					account.getEmployee1Id()==null ? "":Strings.text(account.getEmployee1Name()), 
					account.getEmployee1Id()==null ? "":Strings.text(account.getEmployee1Rate()), 
					account.getEmployee2Id()==null ? "":Strings.text(account.getEmployee2Name()), 
					account.getEmployee2Id()==null ? "":Strings.text(account.getEmployee2Rate()), 
					account.getEmployee3Id()==null ? "":Strings.text(account.getEmployee3Name()),
					account.getEmployee3Id()==null ? "":Strings.text(account.getEmployee3Rate())
					));
				break;
			}
			return convertView2;
		}

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			// For example, group 1, child 1 gives CHILD_TYPE_PAYMETHOD, and any group past 1 gives
			// CHILD_TYPE_EMPLOYEE.
			int type = CHILD_TYPE_CUSTOMER;
			if (groupPosition == 0) {
				type = CHILD_TYPE_CUSTOMER;
			} else if (groupPosition == 1) {
				if (childPosition == 0) {
					type = CHILD_TYPE_MONEY;
				} else {
					type = CHILD_TYPE_PAYMETHOD;
				}
			} else {
				type = CHILD_TYPE_EMPLOYEE;
			}
			return type;
		}

		@Override
		public int getChildTypeCount() {
			// Matches the four CHILD_TYPE constants, 0 to 3, so row views can be reused by type.
			return 4;
		}

	}
}
