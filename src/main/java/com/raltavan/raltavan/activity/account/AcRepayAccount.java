/*
 * Builds the form for recording either a debt repayment or a refund for one customer, chosen by
 * the groupType extra. The Account is seeded from the passed customer with the owner as sole
 * employee at 100% and the owed amount or balance as the money. The grouped list edits money,
 * payment method, employees and note directly on that Account. Saving runs checkInput, opens a
 * signature screen, and its result drives repayAccount, which inserts the record with the
 * signature file and closes the screen.
 */
package com.raltavan.raltavan.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.cashier.AcConfirmSigner;
import com.raltavan.raltavan.activity.customer.AcSelCustomer;
import com.raltavan.raltavan.activity.user.AcEmployeeListByShop;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.AccountDao;
import com.raltavan.raltavan.model.Account;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AcRepayAccount extends BaseAc {

	public static final int TYPE_CUSTOMER = 10;
	public static final int TYPE_MONEY = 11;
	public static final int TYPE_PAY_METHOD = 12;
	public static final int TYPE_SEL_EMPLOYEE = 13;

	/**
	 * Request codes route onActivityResult. The signature result is what finally triggers the
	 * insert.
	 */
	private static final int REQUEST_CODE_CUSTOMER = 100;
	private static final int REQUEST_CODE_MONEY = 101;
	private static final int REQUEST_CODE_EMPLOYEE = 102;
	private static final int REQUEST_CODE_SIGN = 103;

	/**
	 * Any groupType other than 1 is handled as a refund.
	 */
	public static final int GROUP_TYPE_PAY_OWN = 1;
	public static final int GROUP_TYPE_RETURN_MONEY = 3;

	private MyAdapter adapter;
	private Account account;
	private Customer customer;

	/**
	 * 0 means cash and 1 means bank transfer, set by the radio group in group 0. It is copied into
	 * the Account only at save time.
	 */
	private int paymentMethod = 0;
	private int groupType;

	/**
	 * Holds the employee selection in slot order. It is rebuilt from the Account before the picker
	 * opens and replaced by the picker's result.
	 */
	private List<User> selectedUsers;

	@Override
	protected void initViews(Bundle savedInstanceState) {

		setContentView(R.layout.ac_group_list);
		account = new Account();
		Bundle bundle = getIntent().getExtras();
		// Without extras, customer stays null, the title is unset and checkInput later sends the
		// user to pick a customer.
		if (bundle != null) {

			customer = (Customer) bundle.getSerializable("customer");
			groupType = bundle.getInt("groupType");
			account.setEmployee1Id(customer.getOwnerId());
			account.setEmployee1Name(customer.getOwnerName());
			// The default commission split gives the customer's owner the full 100%.
			account.setEmployee1Rate(100);
			account.setCustomerId(customer.getId());
			account.setCustomerName(customer.getCustomerName());

			// Repayment starts from the owed amount. A refund starts from the stored balance, for
			// example a balance of 50.00 pre-fills 50.00.
			if (groupType == GROUP_TYPE_PAY_OWN) {
				account.setMoney(customer.getOweMoney());
			} else {
				account.setMoney(customer.getMoney());
			}

			if (groupType == GROUP_TYPE_PAY_OWN) {
				setTitle("还欠款");
			} else {
				setTitle("退款");
			}
		}

		setRightText("保存");
		selectedUsers = new ArrayList<User>();

		adapter = new MyAdapter(this);

		aq.id(R.id.group_list).adapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Copies the filled employee slots into selectedUsers in order 1 to 3, skipping slots with a
	 * null id, so the picker opens with the current split.
	 */
	private void showEmployeeSelector() {

		selectedUsers.clear();
		if (account.getEmployee1Id() != null) {

			User user = new User();
			user.setId(account.getEmployee1Id());
			user.setName(account.getEmployee1Name());
			user.setRate(account.getEmployee1Rate());
			selectedUsers.add(user);

		}
		if (account.getEmployee2Id() != null) {

			User user = new User();
			user.setId(account.getEmployee2Id());
			user.setName(account.getEmployee2Name());
			user.setRate(account.getEmployee2Rate());
			selectedUsers.add(user);

		}
		if (account.getEmployee3Id() != null) {

			User user = new User();
			user.setId(account.getEmployee3Id());
			user.setName(account.getEmployee3Name());
			user.setRate(account.getEmployee3Rate());
			selectedUsers.add(user);

		}

		AcEmployeeListByShop.open(AcRepayAccount.this, REQUEST_CODE_EMPLOYEE,
				selectedUsers, 0);
		UIUtils.anim2Up(AcRepayAccount.this);
	}

	private void toSelCustomer() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("selCustomer", customer);
		GoPageUtil.goPage(this, AcSelCustomer.class, bundle,
				REQUEST_CODE_CUSTOMER);
		UIUtils.anim2Left(AcRepayAccount.this);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the Account keeps its previous values.
		if (resultCode == RESULT_OK) {

			Bundle bundle = data.getExtras();

			switch (requestCode) {
			case REQUEST_CODE_MONEY:

				if (bundle != null) {

					account.setMoney(Strings.parseMoney(bundle
							.getString("data")));
					adapter.notifyDataSetChanged();
				}

				break;
			case REQUEST_CODE_EMPLOYEE:

				// Clears all three slot ids first, so slots the new selection leaves empty
				// disappear from the Account and the display.
				if (bundle != null) {

					selectedUsers.clear();
					account.setEmployee1Id(null);
					account.setEmployee2Id(null);
					account.setEmployee3Id(null);
					selectedUsers = (List<User>) bundle.getSerializable("item");

					// The list order maps to slots: index 0, 1 and 2 fill employees 1, 2 and 3.
					// Entries past the third are ignored, and an empty list leaves every slot
					// null.
					if (selectedUsers.size() > 0) {
						for (int i = 0; i < selectedUsers.size(); i++) {
							if (i == 0) {
								account.setEmployee1Id(selectedUsers.get(i)
										.getId());
								account.setEmployee1Rate(selectedUsers.get(i)
										.getRate());
								account.setEmployee1Name(selectedUsers.get(i)
										.getName());
							}
							if (i == 1) {
								account.setEmployee2Id(selectedUsers.get(i)
										.getId());
								account.setEmployee2Rate(selectedUsers.get(i)
										.getRate());
								account.setEmployee2Name(selectedUsers.get(i)
										.getName());
							}
							if (i == 2) {
								account.setEmployee3Id(selectedUsers.get(i)
										.getId());
								account.setEmployee3Rate(selectedUsers.get(i)
										.getRate());
								account.setEmployee3Name(selectedUsers.get(i)
										.getName());
							}
						}
					}

					adapter.notifyDataSetChanged();
				}

				break;
			case REQUEST_CODE_SIGN:
				if (bundle != null) {
					// The signature screen returns the signed image file, which is uploaded with
					// the record.
					File file = (File) bundle.getSerializable("file");
					repayAccount(file);
				}
				break;

			}

		}
	}

	/**
	 * Returns true when saving must stop and false when it may go on. A missing customer also
	 * opens the customer picker.
	 */
	private boolean checkInput() {

		if (customer == null) {
			UIUtils.delayAlert(this, "请先选择顾客!");
			toSelCustomer();
			return true;
		}

		// Compares with compareTo rather than equals, so a zero with any scale, such as 0.00,
		// counts as nothing to repay or refund.
		if (groupType == GROUP_TYPE_PAY_OWN) {
			if (customer != null
					&& customer.getOweMoney().compareTo(BigDecimal.ZERO) == 0) {
				UIUtils.alert(this, "该用户无欠款");
				return true;
			}
		} else {
			if (customer != null
					&& customer.getMoney().compareTo(BigDecimal.ZERO) == 0) {
				UIUtils.alert(this, "该用户无余额");
				return true;
			}
		}

		return false;
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		// Saving goes through the signature screen first. The insert happens only when its result
		// comes back in onActivityResult.
		if (!checkInput()) {
			GoPageUtil.goPage(this, AcConfirmSigner.class, REQUEST_CODE_SIGN);
		}
	}

	/**
	 * Lays out three groups: group 0 has the amount row and the payment method row, group 1 has
	 * the employee row, and group 2 has the note row. Edits write straight into the outer Account.
	 */
	private class MyAdapter extends BaseGroupListAdapter<Account> {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {

			return 3;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			int count = 0;
			switch (groupPosition) {
			case 0:
				count = 2;

				break;
			case 1:
				count = 1;

				break;
			case 2:
				count = 1;

				break;

			}
			return count;
		}

		@Override
		public View initGroupView(int groupPosition, boolean isExpanded,
				View view, ViewGroup parent) {

			String groupName = "";
			// Group headers are given empty text, so the groups show no titles.
			AQuery groupQuery = aq.id(R.id.header);
			switch (groupPosition) {

			case 0:
				groupName = "";
				groupQuery.text(groupName);

				break;
			case 1:
				groupName = "";
				groupQuery.text(groupName);

				break;
			case 2:
				groupName = "";
				groupQuery.text(groupName);

				break;

			}

			return view;
		}

		@Override
		public View getChildView(int groupPosition, final int row,
				boolean isLastChild, View view, ViewGroup parent) {

			view = getView(R.layout.item_common_sel, view);
			if (groupPosition == 1) {

				// The whole employee row opens the picker. Its text joins each filled slot as
				// name(rate%), for example Ann(60%)Bob(40%).
				view = getView(R.layout.n_item_employee_cell, view);

				aq.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						showEmployeeSelector();

					}
				});

				StringBuilder sb = new StringBuilder();

				if (account.getEmployee1Id() != null) {
					sb.append(account.getEmployee1Name()).append("(")
							.append(account.getEmployee1Rate()).append("%")
							.append(")");
				}
				if (account.getEmployee2Id() != null) {
					sb.append(account.getEmployee2Name()).append("(")
							.append(account.getEmployee2Rate()).append("%")
							.append(")");
				}
				if (account.getEmployee3Id() != null) {
					sb.append(account.getEmployee3Name()).append("(")
							.append(account.getEmployee3Rate()).append("%")
							.append(")");
				}
				aq.id(R.id.employeeName).text(sb.toString());

			} else if (groupPosition == 0) {

				if (row == 0) {
					view = getView(R.layout.item_common_edit, view);

					aq.id(R.id.item_name).text(
							UIUtils.showRedStar("金额"));
					aq.id(R.id.item_content).text(
							Strings.textMoney(account.getMoney()));

					aq.id(R.id.item_content).getEditText()
							.setHint("输入还欠款金额");

					// A listener is added every time the row is bound. Each one writes the parsed
					// amount into the Account, and clearing the field sets the money to null.
					aq.id(R.id.item_content).getEditText()
							.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s,
										int start, int before, int count) {

									if (s == null || s.toString().isEmpty()) {
										account.setMoney(null);

									} else {

										account.setMoney(Strings.parseMoney(s
												.toString()));
									}

								}

								@Override
								public void beforeTextChanged(CharSequence s,
										int start, int count, int after) {
								}

								@Override
								public void afterTextChanged(Editable s) {
								}
							});
				} else if (row == 1) {
					view = getView(R.layout.item_payment_method, view);

					((RadioGroup) aq.id(R.id.tradePayment).getView())
							.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										RadioGroup group, int checkedId) {

									switch (checkedId) {
									case R.id.radioCash:
										paymentMethod = 0;
										break;

									case R.id.radioBank:
										paymentMethod = 1;
										break;
									}

								}
							});

					// Rechecks the radio that matches paymentMethod, so a rebound row shows the
					// earlier choice.
					if (paymentMethod == 0) {
						aq.id(R.id.radioCash).checked(true);
					} else {
						aq.id(R.id.radioBank).checked(true);
					}
				}
			} else if (groupPosition == 2) {
				view = getView(R.layout.n_item_edit_note_cell, view);

				aq.id(R.id.edit_remark_left_cell_text).text("备注");
				aq.id(R.id.edit_remark_cell_text).text(Strings
						.text(account.getNote()));
				aq.id(R.id.edit_remark_cell_text).getEditText()
						.addTextChangedListener(new TextWatcher() {

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
								// Each keystroke stores the note text on the Account, which is
								// sent when saving.
								account.setNote(Strings.text(s.toString()));

							}

							@Override
							public void afterTextChanged(Editable s) {
							}
						});
			}

			return view;
		}
	}

	/**
	 * Debit type 1 marks a repayment and 2 a refund. Account type 0 makes it a plain account
	 * record.
	 */
	private void repayAccount(final File file) {

		if (groupType == GROUP_TYPE_PAY_OWN) {
			account.setDebitType(1);
		} else {
			account.setDebitType(2);
		}
		account.setAccountType(0);
		account.setPaymentMethod(paymentMethod);
		aq.action(new Action<String>() {

			@Override
			public String action() {
				return AccountDao.getInstance().insert(account, file);
			}

			@Override
			public void callback(int code, String url, String object,
					AjaxStatus status) {

				// On success the temporary signature file is deleted and RESULT_OK is returned so
				// the caller can refresh.
				if (code == 0) {

					if (account.getDebitType() == 1) {
						UIUtils.showToast(AcRepayAccount.this, "还欠款成功");
					} else {
						UIUtils.showToast(AcRepayAccount.this, "退款成功");
					}
					if (file != null) {
						file.delete();
					}
					AcRepayAccount.this.setResult(RESULT_OK);
					onBackPressed();
					finish();
				}
			}
		});
	}
}
