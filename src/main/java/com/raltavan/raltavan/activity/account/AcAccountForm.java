/*
 * Recharge form for a customer's account. It collects the amount, the part of it still owed, the
 * payment method, three discount percentages, up to three commission employees and a note, all in
 * a grouped list. The shared fields account, customer, paymentMethod and selectedUsers are written
 * both by the list rows' listeners and by onActivityResult, and the adapter redraws every row from
 * them. The flow is: a customer is chosen and their discounts are copied in, with their owner
 * taking the whole commission. Saving then runs checkInput and opens the signature screen, and the
 * signed result triggers the background insert and returns the customer to the caller.
 */
package com.raltavan.raltavan.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.cashier.AcConfirmSigner;
import com.raltavan.raltavan.activity.customer.AcSelCustomer;
import com.raltavan.raltavan.activity.user.AcEmployeeListByShop;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BasePersistGroupListAdapter;
import com.raltavan.raltavan.component.GroupListView;
import com.raltavan.raltavan.dao.AccountDao;
import com.raltavan.raltavan.model.Account;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AcAccountForm extends BaseAc {

	/**
	 * Each request code marks which screen or input dialog is returning, and each one matches one
	 * case in onActivityResult.
	 */
	private static final int REQUEST_CODE_CUSTOMER = 1001;
	private static final int REQUEST_CODE_EMPLOYEE = 1002;
	private static final int REQUEST_CODE_MONEY = 1003;
	private static final int REQUEST_CODE_SERVICE = 1004;
	private static final int REQUEST_CODE_ITEM = 1005;
	private static final int REQUEST_CODE_CARD = 1006;
	private static final int REQUEST_CODE_OWEMONEY = 1007;
	private static final int REQUEST_CODE_PAYMENTHOD = 1008;
	private static final int REQUEST_CODE_SIGN = 1009;

	/**
	 * The one record this form builds; every row writes into it and the insert sends it as a
	 * whole.
	 */
	private Account account = new Account();
	/**
	 * Starts as an empty Customer, so a null id means no customer has been chosen yet; checkInput
	 * and the row click handlers test exactly that.
	 */
	private Customer customer = new Customer();
	private GroupListView listView;
	private MyAdapter adapter;
	private AccountDao accountDao = AccountDao.getInstance();
	/**
	 * 0 means cash and 1 means bank card; it is copied into account only when the signature comes
	 * back.
	 */
	private int paymentMethod;
	/**
	 * Working list handed to the employee selector; it is rebuilt from the account's employee
	 * slots before the selector opens.
	 */
	private List<User> selectedUsers;

	private File file = null; // 签名文件

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK are ignored, so cancelling any screen leaves the form as it
		// was.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();

			switch (requestCode) {
			// Choosing a customer overwrites all three discounts with the customer's own and
			// resets the commission slots to the new owner at 100%, so any earlier employee choice
			// is dropped.
			case REQUEST_CODE_CUSTOMER:
				if (bundle != null) {
					customer = (Customer) bundle.getSerializable("item");
					account.setServiceDiscount(customer.getServiceDiscount());
					account.setItemDiscount(customer.getItemDiscount());
					account.setCardDiscount(customer.getCardDiscount());
					initEmployee();
					initEmployeeRate();
					adapter.notifyDataSetChanged();
				}
				break;
			// initEmployee empties all three slots first, so they are filled only from this
			// selection. Only indexes 0 to 2 are used: with two users, slots 1 and 2 are filled
			// and slot 3 keeps a null id and rate 0.
			case REQUEST_CODE_EMPLOYEE:
				if (bundle != null) {
					initEmployee();
					selectedUsers = (List<User>) bundle
							.getSerializable("item");
					if (selectedUsers.size() > 0) {
						for (int i = 0; i < selectedUsers.size(); i++) {
							if (i == 0) {
								account.setEmployee1Id(selectedUsers.get(i)
										.getId());
								account.setEmployee1Name(Strings
										.text(selectedUsers.get(i).getName()));
								account.setEmployee1Rate(selectedUsers.get(i)
										.getRate());
							}
							if (i == 1) {
								account.setEmployee2Id(selectedUsers.get(i)
										.getId());
								account.setEmployee2Name(Strings
										.text(selectedUsers.get(i).getName()));
								account.setEmployee2Rate(selectedUsers.get(i)
										.getRate());
							}
							if (i == 2) {
								account.setEmployee3Id(selectedUsers.get(i)
										.getId());
								account.setEmployee3Name(Strings
										.text(selectedUsers.get(i).getName()));
								account.setEmployee3Rate(selectedUsers.get(i)
										.getRate());
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case REQUEST_CODE_MONEY:
				// The input dialog returns text under "data", which is parsed as money.
				account.setMoney(Strings.parseMoney(bundle.getString("data")));
				adapter.notifyDataSetChanged();
				break;
			case REQUEST_CODE_SERVICE:
				// The discount dialogs return text that is parsed to an int percentage.
				account.setServiceDiscount(Strings.parseInt(bundle.getString("data")));
				adapter.notifyDataSetChanged();
				break;
			case REQUEST_CODE_ITEM:
				account.setItemDiscount(Strings.parseInt(bundle.getString("data")));
				adapter.notifyDataSetChanged();
				break;
			case REQUEST_CODE_CARD:
				account.setCardDiscount(Strings.parseInt(bundle.getString("data")));
				adapter.notifyDataSetChanged();
				break;
			case REQUEST_CODE_OWEMONEY:
				account.setOweMoney(Strings.parseMoney(bundle.getString("data")));
				adapter.notifyDataSetChanged();
				break;
			case REQUEST_CODE_PAYMENTHOD:
				// Any value other than 0 is shown as bank card.
				paymentMethod = bundle.getInt("data");
				if (paymentMethod == 0) {
					account.setPaymentMethodName("现金");
				} else {
					account.setPaymentMethodName("银行卡");
				}
				adapter.notifyDataSetChanged();
				break;
			case REQUEST_CODE_SIGN:
				// Customer id and payment method go into the account only here, just before the
				// insert, so the values chosen last are the ones saved.
				if (bundle != null) {
					file = (File) bundle.getSerializable("file");
					account.setCustomerId(customer.getId());
					account.setPaymentMethod(paymentMethod);
					account.setDebitType(0); // 充值

					// accountDao.insert runs inside action() and the result reaches callback. Only
					// id 0 is acted on; for any other id the screen stays open and the signature
					// file is kept.
					aq.action(new Action<String>() {

						@Override
						public String action() {
							return accountDao.insert(account, file);
						}

						@Override
						public void callback(int id, String object, String status, AjaxStatus ajaxStatus) {
							if (id == 0) {
								UIUtils.showToast(AcAccountForm.this, "充值成功");

								// The signature file is removed once the insert has succeeded.
								if (file != null) {
									file.delete();
								}

								// Hands the recharged customer back to the caller under "item"
								// with RESULT_OK.
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("item", customer);
								intent.putExtras(bundle);
								setResult(RESULT_OK, intent);

								// onBackPressed is followed by finish to close the form.
								onBackPressed();
								finish();
							}
						}

					});
				}
				break;
			}
		}
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_group_list);
		setTitle("充值");
		setRightText("保存");
		selectedUsers = new ArrayList<User>();
		// The owed amount starts at 0.00, so the comparison in checkInput has a value even if that
		// row is never edited.
		account.setOweMoney(Strings.parseMoney("0.00"));
		paymentMethod = 0;

		// A caller may pass a Customer under the "account" key. When it is present, discounts and
		// owner commission are filled in the same way as after picking from the customer selector.
		Bundle ownBundle = getIntent().getExtras();
		if (ownBundle != null) {
			customer = (Customer) ownBundle.getSerializable("account");
			
			if (customer != null) {
				account.setServiceDiscount(customer.getServiceDiscount());
				account.setItemDiscount(customer.getItemDiscount());
				account.setCardDiscount(customer.getCardDiscount());
				initEmployee();
				initEmployeeRate();
			}
			
		}

		// The adapter is created after the account is prefilled, so the first bind already shows
		// those values.
		adapter = new MyAdapter(this);
		listView = (GroupListView) aq.id(R.id.group_list).getView();
		// The header is added before the adapter is attached through aq.adapter.
		listView.addHeader();
		aq.adapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		// The signature screen opens only when every check passes; the insert itself waits for its
		// result in onActivityResult.
		if (checkInput()) {
			GoPageUtil.goPage(this, AcConfirmSigner.class, REQUEST_CODE_SIGN);
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only one message is shown.
	 * Each discount may be at most 100: 100 passes, 101 is rejected. The amount must not be below
	 * the owed part: money 100.00 with owe 150.00 compares to -1 and is rejected, while equal
	 * values pass.
	 */
	private boolean checkInput() {
		boolean canConfirm = false;

		// With no customer, the customer selector is opened as well as the alert.
		if (customer.getId() == null) {
			UIUtils.delayAlert(this, "请先选择顾客");
			showCustomerSelectorView();
		} else if (account.getMoney() == null) {
			UIUtils.alert(this, "请输入充值金额");
		} else if (account.getServiceDiscount() == null) {
			UIUtils.alert(this, "请输入产品折扣");
		} else if (account.getServiceDiscount() > 100) {
			UIUtils.alert(this, "产品折扣不能大于100%");
		} else if (account.getItemDiscount() == null) {
			UIUtils.alert(this, "请输入项目折扣");
		} else if (account.getItemDiscount() > 100) {
			UIUtils.showToast(this, "项目折扣不能大于100%");
		} else if (account.getCardDiscount() == null) {
			UIUtils.alert(this, "请输入次卡折扣");
		} else if (account.getCardDiscount() > 100) {
			UIUtils.alert(this, "次卡折扣不能大于100%");
		} else if (account.getMoney().compareTo(account.getOweMoney()) == -1) {
			UIUtils.alert(this, "充值金额不能小于其中欠款");
		} else {
			canConfirm = true;
		}

		return canConfirm;
	}

	private void initEmployee() {
		// Empties the selector list and every slot. Ids go to null because null id is the test
		// used everywhere for an empty slot.
		selectedUsers.clear();

		account.setEmployee1Id(null);
		account.setEmployee2Id(null);
		account.setEmployee3Id(null);
		account.setEmployee1Name("");
		account.setEmployee2Name("");
		account.setEmployee3Name("");
		account.setEmployee1Rate(0);
		account.setEmployee2Rate(0);
		account.setEmployee3Rate(0);
	}

	// 默认由顾客的负责人获得全部提成
	private void initEmployeeRate() {
		// Must follow initEmployee, which has just cleared the slots. The owner User added to
		// selectedUsers carries no rate, while the account slot gets 100.
		account.setEmployee1Id(customer.getOwnerId());
		account.setEmployee1Name(customer.getOwnerName());
		account.setEmployee1Rate(100);

		User user = new User();
		user.setId(customer.getOwnerId());
		user.setName(customer.getOwnerName());
		selectedUsers.add(user);
	}

	protected void showCustomerSelectorView() {
		Bundle bundle = new Bundle();
		// The current customer is passed under "selCustomer", which lets the picker know the
		// existing choice.
		bundle.putSerializable("selCustomer", customer);
		GoPageUtil.goPage(this, AcSelCustomer.class, bundle,
				REQUEST_CODE_CUSTOMER);
		UIUtils.anim2Left(this);
	}

	private void showEmployeeSelector() {
		// Rebuilds the list from the filled slots in slot order, carrying over their names and
		// rates; slots with a null id are skipped.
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

		AcEmployeeListByShop.open(this, REQUEST_CODE_EMPLOYEE, selectedUsers, 0);
		UIUtils.anim2Up(this);
	}

	/**
	 * Four groups: group 0 holds the six money, payment and discount rows, group 1 the employee
	 * row, group 2 the note, and group 3 is empty.
	 */
	private class MyAdapter extends BasePersistGroupListAdapter<Account> {

		/**
		 * These values are the child view types. In group 0 each also equals its child position,
		 * which findItemView callers rely on.
		 */
		private static final int CLICK_TYPE_MONEY = 0; // 充值金额
		private static final int CLICK_TYPE_OWEMONEY = 1; // 其中欠款
		private static final int CLICK_TYPE_PAYMETHOD = 2; // 付款方式
		private static final int CLICK_TYPE_SERVICE = 3; // 产品折扣
		private static final int CLICK_TYPE_CARD = 4; // 疗程卡折扣
		private static final int CLICK_TYPE_ITEM = 5; // 项目折扣
		private static final int CLICK_TYPE_EMPLOYEE = 6; // 提成员工
		private static final int CLICK_TYPE_NOTE = 7; // 备注

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {
			return 4;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			switch (groupPosition) {
			case 0:
				count = 6;
				break;
			case 1:
				count = 1;
				break;
			case 2:
				count = 1;
				break;
			case 3:
				count = 0;
				break;
			}
			return count;
		}

		@Override
		public View initGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Every group header is set to empty text, and the convertView passed in is returned
			// unchanged.
			aq.id(R.id.header);
			switch (groupPosition) {
			case 0:
				aq.text("");
				break;
			case 1:
				aq.text("");
				break;
			case 2:
				aq.text("");
				break;
			case 3:
				aq.text("");
				break;
			}

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Clears the position tag on a recycled view, so a row reused for another type can't
			// be matched by findItemView.
			if (convertView != null) {
				convertView.setTag(R.id.tag_type, null);
			}

			final int viewType = getChildType(groupPosition, childPosition);
			switch (viewType) {
			case CLICK_TYPE_MONEY: // 充值金额
				convertView = getView(R.layout.item_common_edit, convertView);
				aq.id(R.id.item_name).text(UIUtils.showRedStar("金额"));
				if (account.getMoney() != null) {
					aq.id(R.id.item_content).text(Strings.textMoney(account.getMoney()));
				}
				aq.id(R.id.item_content).getEditText().setHint("输入本次充值金额");
				UIUtils.setTextWatcher(aq.id(R.id.item_content).getEditText(), new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Empty text sets the amount to null, so checkInput then reports the
						// amount as missing.
						if (s != null && !s.toString().isEmpty()) {
							account.setMoney(Strings.parseMoney(s.toString()));
						} else {
							account.setMoney(null);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				break;
			case CLICK_TYPE_OWEMONEY: // 其中欠款
				convertView = getView(R.layout.item_common_edit, convertView);
				aq.id(R.id.item_name).text(UIUtils.showRedStar("其中欠款"));
				aq.id(R.id.item_content).getEditText().setHint("输入欠款金额");
				// The field is filled from account.getOweMoney, and every edit parses the text
				// back into it.
				aq.id(R.id.item_content).getEditText().setText(Strings.textMoney(account.getOweMoney()));
				UIUtils.setTextWatcher(aq.id(R.id.item_content).getEditText(), new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						account.setOweMoney(Strings.parseMoney(s.toString()));
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				break;
			case CLICK_TYPE_PAYMETHOD: // 付款方式
				convertView = getView(R.layout.item_payment_method, convertView);
				((RadioGroup) aq.id(R.id.tradePayment).getView()).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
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
				// The listener is already attached here, so setChecked also runs it and writes the
				// same paymentMethod value back; for example, value 1 checks radioBank, which sets
				// 1 again.
				if (paymentMethod == 0) {
					((RadioButton) aq.id(R.id.radioCash).getView()).setChecked(true);
				} else {
					((RadioButton) aq.id(R.id.radioBank).getView()).setChecked(true);
				}
				break;
			case CLICK_TYPE_SERVICE: // 产品折扣
				convertView = getView(R.layout.item_seekbar_common, convertView);
				// The packed position is stored as a tag so findItemView can find this row among
				// the visible children.
				convertView.setTag(R.id.tag_type, getPackedPosition(groupPosition, childPosition));

				// When no customer is chosen, the customer picker opens; otherwise an input dialog
				// opens and its text comes back through REQUEST_CODE_SERVICE.
				aq.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (customer.getId() == null) {
							UIUtils.delayAlert(AcAccountForm.this, "请先选择顾客!");
							showCustomerSelectorView();
						} else {
							UIUtils.openInputDialog(AcAccountForm.this,
									REQUEST_CODE_SERVICE, "单次折扣",
									Strings.text(account.getServiceDiscount()),
									4);
						}
					}
				});

				// Dragging writes the discount straight into the account and updates only the
				// visible row's text, without rebinding the whole list.
				aq.id(R.id.timeline).getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						account.setServiceDiscount(progress);
						// CLICK_TYPE_SERVICE is passed as the child position; it is 3, and
						// getChildType maps child 3 of group 0 to this same row.
						View view = findItemView(0, CLICK_TYPE_SERVICE);
						if (view != null) {
							((TextView) view.findViewById(R.id.item_content)).setText(Tools.getDiscountName(progress));
						}
					}
				});

				aq.id(R.id.item_name).text("单次折扣");
				aq.id(R.id.item_content).text(Tools.getDiscountName(account.getServiceDiscount()));
				// Progress is set after the listener is attached, so the bar starts at the
				// account's current discount.
				aq.id(R.id.timeline).getSeekBar().setProgress(account.getServiceDiscount());
				break;
			case CLICK_TYPE_CARD: // 疗程卡折扣
				convertView = getView(R.layout.item_seekbar_common, convertView);
				// Same tagging as the service row, here for child 4.
				convertView.setTag(R.id.tag_type, getPackedPosition(groupPosition, childPosition));

				aq.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (customer.getId() == null) {
							UIUtils.delayAlert(AcAccountForm.this, "请先选择顾客!");
							showCustomerSelectorView();
						} else {
							// The dialog result returns through REQUEST_CODE_CARD and replaces the
							// card discount.
							UIUtils.openInputDialog(AcAccountForm.this,
									REQUEST_CODE_CARD, "疗程卡折扣",
									Strings.text(account.getCardDiscount()),
									4);
						}
					}
				});

				aq.id(R.id.timeline).getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						account.setCardDiscount(progress);
						// CLICK_TYPE_CARD is 4, which matches this row's child position in group
						// 0.
						View view = findItemView(0, CLICK_TYPE_CARD);
						if (view != null) {
							((TextView) view.findViewById(R.id.item_content)).setText(Tools.getDiscountName(progress));
						}
					}
				});

				aq.id(R.id.item_name).text("疗程卡折扣");
				aq.id(R.id.item_content).text(Tools.getDiscountName(account.getCardDiscount()));
				aq.id(R.id.timeline).getSeekBar().setProgress(account.getCardDiscount());
				break;
			case CLICK_TYPE_ITEM: // 项目折扣
				convertView = getView(R.layout.item_seekbar_common, convertView);
				convertView.setTag(R.id.tag_type, getPackedPosition(groupPosition, childPosition));

				aq.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (customer.getId() == null) {
							UIUtils.delayAlert(AcAccountForm.this, "请先选择顾客!");
							showCustomerSelectorView();
						} else {
							// The dialog result returns through REQUEST_CODE_ITEM and replaces the
							// item discount.
							UIUtils.openInputDialog(AcAccountForm.this,
									REQUEST_CODE_ITEM, "产品折扣",
									Strings.text(account.getItemDiscount()),
									4);
						}
					}
				});
				aq.id(R.id.timeline).getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						account.setItemDiscount(progress);
						// CLICK_TYPE_ITEM is 5, which matches this row's child position in group
						// 0.
						View view = findItemView(0, CLICK_TYPE_ITEM);
						if (view != null) {
							((TextView) view.findViewById(R.id.item_content)).setText(Tools.getDiscountName(progress));
						}
					}
				});

				aq.id(R.id.item_name).text("产品折扣");
				aq.id(R.id.item_content).text(Tools.getDiscountName(account.getItemDiscount()));
				aq.id(R.id.timeline).getSeekBar().setProgress(account.getItemDiscount());
				break;
			case CLICK_TYPE_EMPLOYEE: // 提成员工
				convertView = getView(R.layout.n_item_employee_cell, convertView);

				aq.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The employee selector can only be opened once a customer exists, because
						// the slots start from that customer's owner.
						if (customer.getId() == null) {
							UIUtils.delayAlert(AcAccountForm.this, "请先选择顾客!");
							showCustomerSelectorView();
						} else {
							showEmployeeSelector();
						}
					}
				});

				// Joins each filled slot as name(rate%) with no separator between them, for
				// example "A(60%)B(40%)"; slots with a null id are left out.
				StringBuilder sb = new StringBuilder();
				if (account.getEmployee1Id() != null) {
					sb.append(account.getEmployee1Name())
							.append("(").append(account.getEmployee1Rate()).append("%").append(")");
				}
				if (account.getEmployee2Id() != null) {
					sb.append(account.getEmployee2Name())
							.append("(").append(account.getEmployee2Rate()).append("%").append(")");
				}
				if (account.getEmployee3Id() != null) {
					sb.append(account.getEmployee3Name())
							.append("(").append(account.getEmployee3Rate()).append("%").append(")");
				}

				aq.id(R.id.employeeName).text(sb.toString());
				break;

			case CLICK_TYPE_NOTE: // 备注
				convertView = getView(R.layout.n_item_edit_note_cell,
						convertView);
				aq.id(R.id.edit_remark_left_cell_text).text("备注");
				// The note text is read from the account on each bind, and each edit stores the
				// full text back.
				aq.id(R.id.edit_remark_cell_text).getEditText().setText(Strings.text(account.getNote()));
				UIUtils.setTextWatcher(aq.id(R.id.edit_remark_cell_text).getEditText(), new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						account.setNote(s.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				break;
			}
			return convertView;
		}

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			// Any position not matched below keeps the money type.
			int viewType = CLICK_TYPE_MONEY;

			if (groupPosition == 0) {
				switch (childPosition) {
				case 0:
					viewType = CLICK_TYPE_MONEY;
					break;
				case 1:
					viewType = CLICK_TYPE_OWEMONEY;
					break;
				case 2:
					viewType = CLICK_TYPE_PAYMETHOD;
					break;
				case 3:
					viewType = CLICK_TYPE_SERVICE;
					break;
				case 4:
					viewType = CLICK_TYPE_CARD;
					break;
				case 5:
					viewType = CLICK_TYPE_ITEM;
					break;
				}
			} else if (groupPosition == 1) {
				// Groups 1 and 2 have a single row each, so the child position is not checked.
				viewType = CLICK_TYPE_EMPLOYEE;
			} else if (groupPosition == 2) {
				viewType = CLICK_TYPE_NOTE;
			}

			return viewType;
		}

		@Override
		public int getChildTypeCount() {
			// There are eight types, one for each constant from 0 to 7, and every value
			// getChildType returns falls below this count.
			return 8;
		}

		/**
		 * Searches only the views currently attached to the list. It returns null when the row has
		 * scrolled off, and callers then skip the text update; the next bind shows the account's
		 * value anyway.
		 */
		private View findItemView(int groupPosition, int childPosition) {
			// 获取可见子项总数
			int totalChild = listView.getChildCount();
			Integer packedPosition = getPackedPosition(groupPosition, childPosition);
			for (int i = 0; i < totalChild; i++) {
				View view = listView.getChildAt(i);
				if (packedPosition.equals(view.getTag(R.id.tag_type))) {
					return view;
				}
			}
			return null;
		}
	}
}
