/*
 * Runs a trade entry form as a five-section grouped list: customer, customer account, trade items
 * with their employee commission rows, total, and payment breakdown. Selections made on other
 * screens come back through onActivityResult. Each one updates the shared state (customer,
 * tradeItems, coupon, baseTrade), then calls validateMoney to recompute the total and split it
 * into free, owe, coupon and stored-value deposit amounts, and then refreshes the adapter. Inline
 * edits of count, money and commission rates are checked in two steps: losing focus records the
 * field through inputDone(view, key), and the next focus gain or the save button runs inputDone()
 * to validate and apply it. Subclasses assign baseTrade and adapter in init, which initViews calls
 * before using them, and implement save, which onRightClick calls only after every check passes.
 */
package com.raltavan.raltavan.activity.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.account.AcAccountForm;
import com.raltavan.raltavan.activity.coupon.AcCouponList;
import com.raltavan.raltavan.activity.customer.AcSelCustomer;
import com.raltavan.raltavan.activity.product.AcProductSelector;
import com.raltavan.raltavan.activity.user.AcEmployeeListByShop;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.component.GroupListView;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.model.BaseTrade;
import com.raltavan.raltavan.model.Coupon;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Product;
import com.raltavan.raltavan.model.Trade;
import com.raltavan.raltavan.model.TradeItem;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWPrompt;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseAcTradeForm extends BaseAc {

	/**
	 * Request codes that onActivityResult uses to route each returned result; the product code is
	 * protected so subclasses can open the selector with it too.
	 */
	private static final int REQUEST_CODE_CUSTOMER = 1001;
	private static final int REQUEST_CODE_EMPLOYEE = 1002;
	protected static final int REQUEST_CODE_PRODUCT = 1003;
	private static final int REQUEST_CODE_COUPON = 1004;
	private static final int REQUEST_CODE_FREE_MONEY = 1005;
	private static final int REQUEST_CODE_OWE = 1006;
	private static final int REQUEST_CODE_ACCOUNT = 1007;

	private GroupListView listView;
	
	protected MyAdapter adapter;
	protected BaseTrade baseTrade;
	protected Customer customer;
	protected ArrayList<TradeItem> tradeItems;
	protected Coupon coupon;

	/**
	 * Set whenever a validation alert is shown and cleared by clickListener when the alert is
	 * dismissed; while it is true, inputDone() skips all checks.
	 */
	private boolean hasAlert;
	/**
	 * Edit field that last lost focus and is waiting to be checked by inputDone(); it is never
	 * cleared, so the same field is checked again until its tag matches its text.
	 */
	private View unfocusView;
	/**
	 * tradeItems index of the row that unfocusView belongs to.
	 */
	private int key;
	
	/**
	 * Written by the employee row click before showEmployeeSelector, and read again when the
	 * REQUEST_CODE_EMPLOYEE result arrives.
	 */
	private int index;//选择员工的下标

	private CustomerDao customerDao = CustomerDao.getInstance();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case REQUEST_CODE_CUSTOMER:
				if (bundle != null) {
					// A new customer brings new discounts, so every item is recalculated; passing
					// a null product keeps each item's saved price and count.
					customer = AcSelCustomer.onResult(data);
					for (TradeItem tradeItem : tradeItems) {
						calculateTradeItem(null, tradeItem);
					}
					validateMoney();
					adapter.notifyDataSetChanged();
					// Offers a top-up right away when the balance is zero or negative, because no
					// deposit could then be taken.
					if (customer.getMoney().compareTo(BigDecimal.ZERO) <= 0) {
						showChargeAlertView();
					}
				}
				break;
			case REQUEST_CODE_EMPLOYEE:
				if (bundle != null) {
					TradeItem tradeItem = tradeItems.get(index);
					List<User> users = AcEmployeeListByShop.onResult(data);
					// All three slots are cleared first, so choosing fewer employees than before
					// leaves no stale names or rates.
					tradeItem.setEmployee1Id(null);
					tradeItem.setEmployee1Name(null);
					tradeItem.setEmployee1Rate(null);
					tradeItem.setEmployee2Id(null);
					tradeItem.setEmployee2Name(null);
					tradeItem.setEmployee2Rate(null);
					tradeItem.setEmployee3Id(null);
					tradeItem.setEmployee3Name(null);
					tradeItem.setEmployee3Rate(null);
					// Only the first three users fill slots; any further users are ignored.
					for (int i = 0; i < users.size(); i++) {
						User employee = users.get(i);
						switch (i) {
						case 0:
							tradeItem.setEmployee1Id(employee.getId());
							tradeItem.setEmployee1Name(employee.getName());
							break;
						case 1:
							tradeItem.setEmployee2Id(employee.getId());
							tradeItem.setEmployee2Name(employee.getName());
							break;
						case 2:
							tradeItem.setEmployee3Id(employee.getId());
							tradeItem.setEmployee3Name(employee.getName());
							break;
						}
					}
					// Rates are split so they sum to 100, e.g. three employees get 34 + 33 + 33.
					// With zero users, or more than three, all rates stay null.
					if (users.size() == 1) {
						tradeItem.setEmployee1Rate(100);
					} else if (users.size() == 2) {
						tradeItem.setEmployee1Rate(50);
						tradeItem.setEmployee2Rate(50);
					} else if (users.size() == 3) {
						tradeItem.setEmployee1Rate(34);
						tradeItem.setEmployee2Rate(33);
						tradeItem.setEmployee3Rate(33);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case REQUEST_CODE_PRODUCT:
				if (bundle != null) {
					List<Product> products = AcProductSelector.onResult(data);
					// The list is rebuilt from the selection, so earlier edited counts, money and
					// employees are dropped. Each new item starts with the customer's owner as its
					// sole employee at 100%, which needs a non-null customer.
					tradeItems.clear();
					for (Product product : products) {
						TradeItem tradeItem = new TradeItem();
						tradeItem.setProductId(product.getId());
						tradeItem.setCategoryId(product.getCategoryId());
						tradeItem.setProductName(product.getName());
						tradeItem.setCommissionRate(product.getCommissionRate());
						tradeItem.setUnitHandworkMoney(product.getHandWorkMoney());
						tradeItem.setEmployee1Id(customer.getOwnerId());
						tradeItem.setEmployee1Name(customer.getOwnerName());
						tradeItem.setEmployee1Rate(100);
						calculateTradeItem(product, tradeItem);
						tradeItems.add(tradeItem);
					}
					validateMoney();
					adapter.notifyDataSetChanged();
				}
				break;
			case REQUEST_CODE_COUPON:
				if (bundle != null) {
					coupon = AcCouponList.onResult(data);
					validateMoney();
					adapter.notifyDataSetChanged();
				}
				break;
			case REQUEST_CODE_FREE_MONEY:
				if (bundle != null) {

					// The input dialog returns the typed amount as a string under "data".
					baseTrade.setFreeMoney(Strings.parseMoney(bundle.getString("data")));
					validateMoney();
					adapter.notifyDataSetChanged();
				}
				break;
			case REQUEST_CODE_OWE:
				if (bundle != null) {

					// Same flow as free money: the parsed amount takes part in the next payment
					// split.
					baseTrade.setOweMoney(Strings.parseMoney(bundle.getString("data")));
					validateMoney();
					adapter.notifyDataSetChanged();
				}
				break;
			case REQUEST_CODE_ACCOUNT:// 充值返回
				// After a top-up, reloads the customer in the background through aq.action; when
				// the callback reports code 0, the fresh customer replaces the old one and the
				// discounts and payment split are recomputed.
				aq.action(new Action<Customer>() {
					@Override
					public Customer action() {
						return customerDao.get(customer.getId());
					}

					@Override
					public void callback(int code, String url, Customer object, AjaxStatus status) {
						if (code == 0) {
							customer = object;
							for (TradeItem tradeItem : tradeItems) {
								calculateTradeItem(null, tradeItem);
							}
							adapter.notifyDataSetChanged();
							validateMoney();
						}
					}
				});
			}
		}
	}

	/**
	 * With a product, resets price from the product and count to 1; without one, keeps the item's
	 * price and count and only refreshes its discount and money.
	 */
	protected void calculateTradeItem(Product product, TradeItem tradeItem) {
		if (product != null) {
			tradeItem.setPrice(product.getPrice());
			tradeItem.setCount(1);
		}
		// 没有传入产品时按已保存的分类计算折扣
		Integer categoryId = product != null ? product.getCategoryId() : tradeItem.getCategoryId();
		// Category 17 takes the customer's item discount; any other category, or none, takes the
		// service discount.
		if (categoryId != null && categoryId == 17) {
			tradeItem.setDiscount(customer.getItemDiscount());
		} else {
			tradeItem.setDiscount(customer.getServiceDiscount());
		}
		// The item then recomputes its own money from the fields set above.
		tradeItem.calculateProductMoney();
	}

	/**
	 * Called from onRightClick only after customer, items and payment split all pass, and only
	 * while noDialog is true.
	 */
	protected abstract void save();

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_group_list);
		setLeftText("取消");
		setRightText("保存");
		init(savedInstanceState);
		baseTrade.setMoney(BigDecimal.ZERO);
		baseTrade.setDepositMoney(BigDecimal.ZERO);
		baseTrade.setCouponMoney(BigDecimal.ZERO);
		baseTrade.setFreeMoney(BigDecimal.ZERO);
		baseTrade.setOweMoney(BigDecimal.ZERO);
		// tradeItems is created after init, so init cannot fill it.
		tradeItems = new ArrayList<TradeItem>();
		listView = (GroupListView)aq.id(R.id.group_list).getView();
		listView.addHeader();
		listView.addFooter();
		// Binds the adapter to the view last selected with aq.id, which is the group list.
		aq.adapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Hook for subclasses; empty by default.
	 */
	protected void init(Bundle savedInstanceState) {
	}

	/**
	 * 判断金额
	 * 
	 * @return
	 */
	private boolean validateMoney() {
		// Recomputes the total from the items, then the payment split. It returns true only when
		// the part left for the stored-value card is between zero and the customer's balance.
		// Example: items 100, free 10, owe 0, coupon 30 gives a deposit of 60; with balance 80 the
		// deposit is 60 and the result is true, and with balance 50 the deposit is capped at 50,
		// the top-up prompt is shown and the result is false.
		boolean result = false;

		BigDecimal total = BigDecimal.ZERO;
		for (TradeItem tradeItem : tradeItems) {
			total = total.add(tradeItem.getMoney());
		}
		baseTrade.setMoney(total);

		BigDecimal payMoney = BigDecimal.ZERO;
		payMoney = payMoney.add(baseTrade.getFreeMoney()).add(baseTrade.getOweMoney());

		BigDecimal money = baseTrade.getMoney().subtract(payMoney);
		if (coupon != null) {
			// The coupon is capped at what is left after free and owe money, and never goes below
			// zero. Example: 80 left and a 100 coupon gives 80.
			if (coupon.getMoney().compareTo(money) > 0) {
				baseTrade.setCouponMoney(money.max(BigDecimal.ZERO));
			} else {
				baseTrade.setCouponMoney(coupon.getMoney());
			}
		} else {
			baseTrade.setCouponMoney(BigDecimal.ZERO);
		}

		payMoney = payMoney.add(baseTrade.getCouponMoney());
		
		BigDecimal depositMoney = baseTrade.getMoney().subtract(payMoney);
		
		// A negative balance counts as zero, so the deposit never goes below zero on that side.
		BigDecimal customerMoney = customer.getMoney();
		if (customerMoney.compareTo(BigDecimal.ZERO) < 0) {
			customerMoney = BigDecimal.ZERO;
		}
		
		if (depositMoney.compareTo(customerMoney) > 0) {
			baseTrade.setDepositMoney(customerMoney);
			// The prompt appears on every call that finds a shortfall, including calls made after
			// inline edits.
			showChargeAlertView();
		} else if (depositMoney.compareTo(BigDecimal.ZERO) < 0) {
			// Free, owe and coupon together exceed the total; the deposit shows zero but the split
			// is rejected.
			baseTrade.setDepositMoney(BigDecimal.ZERO);
		} else {
			baseTrade.setDepositMoney(depositMoney);
			result = true;
		}

		return result;
	}

	/**
	 * 余额不足提示
	 */
	private void showChargeAlertView() {
		// Confirming opens the account form for this customer; its result comes back as
		// REQUEST_CODE_ACCOUNT, which reloads the customer.
		new PWPrompt(this, "余额不足", "该顾客的储值账户余额不足，是否前去充值？")
			.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("account", customer);
					GoPageUtil.goPage(BaseAcTradeForm.this, AcAccountForm.class, bundle, REQUEST_CODE_ACCOUNT);
					UIUtils.anim2Left(BaseAcTradeForm.this);
				}
			}).show();
	}

	/**
	 * 进入服务或项目选择界面
	 * 
	 */
	protected void showProductSelector() {
		// The result arrives as REQUEST_CODE_PRODUCT and replaces tradeItems.
		AcProductSelector.open(this, REQUEST_CODE_PRODUCT, tradeItems, 0, 0);
		UIUtils.anim2Left(this);
	}

	/**
	 * Stores the shown text as the view's tag; inputDone() compares text against this tag to skip
	 * fields whose value has not changed.
	 */
	private void updateEditTextOrg(EditText et) {
		et.setTag(et.getText().toString());
	}

	/**
	 * Dismissing an alert clears hasAlert so the pending field can be checked again.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hasAlert = false;
		}
	};
	/**
	 * Set to false just before save, so a second save tap does nothing; this class never sets it
	 * back to true.
	 */
	protected boolean noDialog = true;
	
	/**
	 * 进入员工选择界面
	 */
	private void showEmployeeSelector() {
		// Preselects the item's current employees by id only, stopping at the first empty slot.
		ArrayList<User> employees = new ArrayList<User>();
		TradeItem tradeItem = tradeItems.get(index);
		Integer userId = null;
		for(int i=0;i<3;i++){
			switch (i) {
			case 0:
				userId = tradeItem.getEmployee1Id();
				break;
			case 1:
				userId = tradeItem.getEmployee2Id();
				break;
			case 2:
				userId = tradeItem.getEmployee3Id();
				break;
			}
			if(userId == null){
				break;
			}
			User user = new User();
			user.setId(userId);
			employees.add(user);
		}

		AcEmployeeListByShop.open(this, REQUEST_CODE_EMPLOYEE, employees, 0);
		UIUtils.anim2Left(this);
		
	}

	/**
	 * 校验是否是数字
	 * 
	 * @param et
	 * @return
	 */
	private boolean validateNumber(EditText et) {
		// Empty or non-integer text shows an alert and sets hasAlert; only an integer string
		// passes.
		boolean result = false;
		String val = et.getText().toString();
		if (TextUtils.isEmpty(val)) {
			hasAlert = true;
			UIUtils.alert(this, "请填写提成比例", clickListener);
		} else if (Strings.isInteger(val) == false) {
			hasAlert = true;
			UIUtils.alert(this, "提成比例必须为数字", clickListener);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 检测比例
	 * 
	 * @param et
	 * @param key
	 * @param cur
	 *            当前员工的下标
	 * @return
	 */
	private boolean checkRate(EditText et, int key, int cur) {
		// Adds the edited rate to the two stored rates, counting null as 0. The new rate is stored
		// only if the sum is exactly 100. Example: stored 50/50 and slot 0 edited to 60 gives 110,
		// so an alert is shown and the item keeps 50.
		boolean result = false;
		if (validateNumber(et)) {

			TradeItem tradeItem = tradeItems.get(key);

			int curRate = Strings.parseInt(et.getText().toString());

			Integer rate = null;
			int totalRate = 0;
			for(int i=0;i<3;i++) {
				if (i == cur) {
					rate = curRate;
				} else {
					switch (i) {
					case 0:
						rate = tradeItem.getEmployee1Rate();
						break;
					case 1:
						rate = tradeItem.getEmployee2Rate();
						break;
					case 2:
						rate = tradeItem.getEmployee3Rate();
						break;
					}
				}
				if (rate != null) {
					totalRate += rate;
				}
			}
			if (totalRate != 100) {
				hasAlert = true;
				UIUtils.alert(this, "提成比例之和必须是100%", clickListener);
			} else {
				switch (cur) {
				case 0:
					tradeItem.setEmployee1Rate(curRate);
					break;
				case 1:
					tradeItem.setEmployee2Rate(curRate);
					break;
				case 2:
					tradeItem.setEmployee3Rate(curRate);
					break;
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Only records the field and its row; checking is deferred to inputDone().
	 */
	private void inputDone(View view, int key) {
		unfocusView = view;
		this.key = key;
	}

	/**
	 * 当文本失去焦点时的操作
	 * 
	 * @return
	 */
	private boolean inputDone() {

		boolean result = false;
		if (unfocusView == null) {
			result = true;
		} else if (hasAlert == false) {
			EditText et = (EditText) unfocusView;
			String val = et.getText().toString();
			if (val.equals(et.getTag())) {
				result = true;
			} else {
				switch (unfocusView.getId()) {
				case R.id.et_spend_employee1_rate:// 员工1提成比例
					if (checkRate(et, key, 0) == false) {
						return result;
					}
					break;
				case R.id.et_spend_employee2_rate: // 员工2提成比例
					if (checkRate(et, key, 1) == false) {
						return result;
					}
					break;
				case R.id.et_spend_employee3_rate: // 员工3提成比例
					if (checkRate(et, key, 2) == false) {
						return result;
					}
					break;
				case R.id.item_product_count:// 服务数量
					if (TextUtils.isEmpty(val)) {
						hasAlert = true;
						UIUtils.alert(this, "请填写数量", clickListener);
						// The message is queued, so the handler moves focus back to the bad field
						// after the current focus change finishes.
						handler.sendMessage(handler.obtainMessage(0, et));
						return result;
					} else if (Strings.isInteger(val) == false) {
						hasAlert = true;
						UIUtils.alert(this, "数量必须为数字", clickListener);
						handler.sendMessage(handler.obtainMessage(0, et));
						return result;
					}
					int count = Strings.parseInt(val);
					// Recomputes money only if the count really changed.
					reComputeMoney(key, count);
					break;
				case R.id.item_product_money:// 金额
					if (TextUtils.isEmpty(val)) {
						hasAlert = true;
						UIUtils.alert(this, "请填写金额", clickListener);
						handler.sendMessage(handler.obtainMessage(0, et));
						return result;
					} else if (Strings.isNumeric(val) == false) {
						hasAlert = true;
						UIUtils.alert(this, "金额必须为数字", clickListener);
						handler.sendMessage(handler.obtainMessage(0, et));
						return result;
					}
					// A typed amount overrides the computed money without changing price or count.
					tradeItems.get(key).setMoney(Strings.parseMoney(val));
					break;
				}
				// The tag is updated only when the whole payment balances, so an edit that leaves
				// the split unbalanced is applied again on the next call.
				if (validateMoney()) {
					updateEditTextOrg(et);
				}
				adapter.notifyDataSetChanged();
				result = true;
			}

		}
		return result;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				View v = (View) msg.obj;
				if (v.isAttachedToWindow()) {
					v.requestFocus();
				}
			}
		}
	};

	@Override
	public void onRightClick() {
		// Moving focus to the divider makes any focused edit field lose focus, which records it so
		// inputDone() checks it before saving.
		aq.id(R.id.divide0).getView().requestFocus();
		if (inputDone()) {
			// Checks run in order: pending edit, customer, items, payment balance, then the
			// one-time save.
			if (customer == null) {
				UIUtils.delayAlert(this, "请选择顾客");
				showCustomerSelectorView();
			} else if (tradeItems.size() == 0) {
				UIUtils.delayAlert(this, "请" + getSelProductText());
				showProductSelector();
			} else if (validateMoney() == false) {
				hasAlert = true;
				UIUtils.alert(this, "支付金额跟总金额不相等", clickListener);
			} else if(noDialog){
				noDialog = false;
				save();
			}
		}
	}
	
	/**
	 * Label for the empty item row and for the missing-item prompt; empty unless a subclass
	 * overrides it.
	 */
	protected String getSelProductText(){
		return "";
	}

	/**
	 * Searches only the rows currently laid out, matching the packed-position tag; it returns null
	 * for rows scrolled off screen or rows that never set the tag.
	 */
	private View findItemView(int section, int row) {
		View result = null;
		int count = listView.getChildCount();
		Integer tag = MyAdapter.getPackedPosition(section, row);
		for (int i = 0; i < count; i++) {
			View childAt = listView.getChildAt(i);
			if (tag.equals(childAt.getTag(R.id.tag_type))) {
				result = childAt;
				break;
			}
		}
		return result;
	}

	/**
	 * Item key's product row is row key * 2 of section 2 (e.g. key 1 is row 2); its money field is
	 * rewritten directly so the visible text matches without a rebind.
	 */
	protected void reComputeMoney(int key, int count) {
		TradeItem tradeItem = tradeItems.get(key);
		if (Integer.valueOf(count).equals(tradeItem.getCount()) == false) {
			tradeItem.setCount(count);
			tradeItem.calculateProductMoney();
			View v = findItemView(2, key * 2);
			if (v != null) {
				v = v.findViewById(R.id.item_product_money);
				if (v != null) {
					((EditText) v).setText(Strings.textMoney(tradeItem.getMoney()));
				}
			}
		}
	}

	protected void showCustomerSelectorView() {
		AcSelCustomer.open(this, REQUEST_CODE_CUSTOMER, customer);
		UIUtils.anim2Left(this);
	}

	public class MyAdapter extends BaseGroupListAdapter<Trade> {

		/**
		 * Row in section 2 whose field has focus; that row gets its own view type, so its view is
		 * not reused for a different row.
		 */
		private int focusIndex = -1;

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		protected View initGroupView(int section, boolean isExpanded, View view, ViewGroup parent) {
			aq.id(R.id.header);
			switch (section) {
			case 0:
				aq.text("顾客");
				break;
			case 1:
				aq.text("顾客账户");
				break;
			case 2:
				aq.text("消费项目");
				break;
			case 3:
				aq.text("总金额");
				break;
			case 4:
				aq.text("支付明细");
				break;
			default:
				aq.text("");
				break;
			}
			return view;
		}

		@Override
		public int getGroupCount() {
			return 5;
		}

		@Override
		public int getChildrenCount(int section) {
			int result = 0;
			switch (section) {
			case 0:
			case 1:
				result = 1;
				break;
			case 2:
				int count = tradeItems.size();
				if (count == 0) {
					count = 1;
				} else {
					count *= 2;
				}
				result = count;
				break;
			case 3:
				result = 1;
				break;
			case 4:
				result = 4;
				break;
			}
			return result;
		}

		/**
		 * 重置item为"+"样式布局
		 */
		private View getSelView(View view) {
			View selView = getView(R.layout.item_common_sel, view);
			aq.id(R.id.item_action).visible();
			aq.id(R.id.item_content).text("");
			return selView;
		}

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			return groupPosition == 2 && childPosition == focusIndex ? 1 : 0;
		}

		@Override
		public int getChildTypeCount() {
			return 2;
		}

		@Override
		public View getChildView(final int section, final int row, boolean isLastChild, View view, ViewGroup parent) {

			// Clears the position tag on recycled views so findItemView cannot match a view that
			// now shows another row.
			if (view != null) {
				view.setTag(R.id.tag_type, null);
			}

			switch (section) {
			case 0:// 顾客
				if (row == 0) {
					view = getSelView(view);
					aq.id(view).clicked(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showCustomerSelectorView();
						}
					});
					aq.id(R.id.item_name).text("顾客");
					aq.id(R.id.item_content);
					if (customer == null) {
						aq.text("请选择");
					} else {
						aq.text(customer.getCustomerName());
					}
				}
				break;
			case 1:
				if (row == 0) {
					view = getView(R.layout.n_item_customer_money_cell, view);
					aq.clicked(null);
					aq.id(R.id.item_action).gone();
					if (customer != null) {
						aq.id(R.id.item_money).text(Strings.textMoney(customer.getMoney()));
						aq.id(R.id.item_owe).text(Strings.textMoney(customer.getOweMoney()));
						aq.id(R.id.item_rate).text(Strings.text(customer.getServiceDiscount()) + "%");
						aq.id(R.id.item_product_rate).text(Strings.text(customer.getItemDiscount()) + "%");
						aq.id(R.id.item_product_group_card_rate).text(Strings.text(customer.getCardDiscount()) + "%");// 度卡折扣
					}
				}
				break;
			case 2:// 消费项目
				if (tradeItems.size() == 0) {
					view = getSelView(view);
					aq.id(R.id.item_name);
					aq.text(getSelProductText());
					aq.id(view).clicked(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (customer == null) {
								UIUtils.delayAlert(BaseAcTradeForm.this, "请先选择顾客!");
								showCustomerSelectorView();
							}else{
								showProductSelector();
							}
						}
					});
				} else {
					// Even rows are product rows and odd rows are employee rows; row / 2 gives the
					// item, e.g. row 5 is item 2's employee row.
					final int key = row / 2;
					TradeItem tradeItem = tradeItems.get(key);
					if (row % 2 == 0) {// 项目行
						view = getView(R.layout.item_cashier_product, view);
						view.setTag(R.id.tag_type, getPackedPosition(section, row));
						aq.clicked(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showProductSelector();
							}
						});

						final View focusView = view;
						OnFocusChangeListener focusListener = new OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus) {
									// Captures the text at focus time as the baseline inputDone()
									// compares against.
									v.setTag(((EditText) v).getText().toString());
									if (focusIndex != row) {
										focusIndex = row;
										UIUtils.resetViewType(focusView, 1);
									}
									// Gaining focus checks the previous field, unless this field
									// is itself the pending one.
									if (unfocusView != v) {
										inputDone();
									}
								} else {
									inputDone(v, key);
								}
							}
						};
						aq.id(R.id.item_product_name).text(Strings.text(tradeItem.getProductName()));
						aq.id(R.id.item_product_group_price).text(Strings.textMoney(tradeItem.getPrice()));
						aq.id(R.id.item_product_discount).text(Strings.text(tradeItem.getDiscount()) + "%");
						aq.id(R.id.item_product_count).text(Strings.text(tradeItem.getCount())).getView().setOnFocusChangeListener(focusListener);
						updateEditTextOrg(aq.getEditText());
						aq.id(R.id.item_product_money).text(Strings.textMoney(tradeItem.getMoney())).getView().setOnFocusChangeListener(focusListener);
						updateEditTextOrg(aq.getEditText());
					} else {

						if (tradeItem.getEmployee1Id() == null) {// 没有选择员工,显示选择项
							view = getSelView(view);
							aq.id(R.id.item_name);
							aq.text("选择服务员工");
							aq.id(view).clicked(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									index = key;
									showEmployeeSelector();	
								}
							});
						}else {// 已经选择员工,显示员工提成列表
							view = getView(R.layout.item_cashier_employees, view);

							aq.clicked(new OnClickListener() {
								@Override
								public void onClick(View v) {
									index = key;
									showEmployeeSelector();
								}
							});

							final View focusView = view;
							OnFocusChangeListener focusListener = new OnFocusChangeListener() {

								@Override
								public void onFocusChange(View v, boolean hasFocus) {
									if (hasFocus) {
										if (focusIndex != row) {
											focusIndex = row;
											UIUtils.resetViewType(focusView, 1);
										}
										if (unfocusView != v) {
											inputDone();
										}
									} else {
										inputDone(v, key);
									}
								}
							};
							aq.id(R.id.tv_spend_employee_name1).text(Strings.text(tradeItem.getEmployee1Name()));
							aq.id(R.id.et_spend_employee1_rate).text(Strings.text(tradeItem.getEmployee1Rate())).getView().setOnFocusChangeListener(focusListener);
							updateEditTextOrg(aq.getEditText());

							aq.id(R.id.tv_spend_employee_name2).text(Strings.text(tradeItem.getEmployee2Name()));
							aq.id(R.id.et_spend_employee2_rate);
							// A slot with no rate cannot be edited, so only filled slots take part
							// in rate edits.
							if (tradeItem.getEmployee2Rate() == null) {
								UIUtils.setEditTextEditable(aq.getEditText(), false);
							} else {
								UIUtils.setEditTextEditable(aq.getEditText(), true);
								aq.text(Strings.text(tradeItem.getEmployee2Rate())).getView().setOnFocusChangeListener(focusListener);
								updateEditTextOrg(aq.getEditText());
							}

							aq.id(R.id.tv_spend_employee_name3).text(Strings.text(tradeItem.getEmployee3Name()));
							aq.id(R.id.et_spend_employee3_rate);
							if (tradeItem.getEmployee3Rate() == null) {
								UIUtils.setEditTextEditable(aq.getEditText(), false);
							} else {
								UIUtils.setEditTextEditable(aq.getEditText(), true);
								aq.text(Strings.text(tradeItem.getEmployee3Rate())).getEditText().setOnFocusChangeListener(focusListener);
								updateEditTextOrg(aq.getEditText());
							}
						}
					}
				}
				break;
			case 3:
				// Tagged so notifyDataSetChanged can update this cell in place.
				if (row == 0) {// 总金额
					view = getSelView(view);
					view.setTag(R.id.tag_type, getPackedPosition(section, row));
					aq.id(R.id.item_name).text("总金额");
					aq.id(R.id.item_content).text(Strings.textMoney(baseTrade.getMoney()));
					aq.id(R.id.item_action).invisible();
					aq.id(view).clicked(null);
				}
				break;
			case 4:
				view = getSelView(view);
				switch (row) {
				case 0:
					// The deposit cell is tagged for the same in-place update as the total.
					view.setTag(R.id.tag_type, getPackedPosition(section, row));
					aq.id(R.id.item_name).text("储值卡收");
					aq.id(R.id.item_content).text(Strings.textMoney(baseTrade.getDepositMoney()));
					aq.id(R.id.item_action).invisible();
					aq.id(view).clicked(null);
					break;
				case 1:
					aq.id(R.id.item_name).text("优惠券收");
					aq.id(R.id.item_content).text(Strings.textMoney(baseTrade.getCouponMoney()));
					aq.id(view).clicked(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (customer == null) {
								UIUtils.delayAlert(BaseAcTradeForm.this, "请选择顾客");
								showCustomerSelectorView();
							} else {
								AcCouponList.open(BaseAcTradeForm.this, REQUEST_CODE_COUPON, customer.getId(), 0);
								UIUtils.anim2Left(BaseAcTradeForm.this);
							}
						}
					});
					break;
				case 2:
					aq.id(R.id.item_name).text("免单金额");
					aq.id(R.id.item_content).text(Strings.textMoney(baseTrade.getFreeMoney()));
					aq.id(view).clicked(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (customer == null) {
								UIUtils.delayAlert(BaseAcTradeForm.this, "请选择顾客");
								showCustomerSelectorView();
							} else {
								UIUtils.openInputDialog(BaseAcTradeForm.this, REQUEST_CODE_FREE_MONEY, "免单金额", Strings.textMoney(baseTrade.getFreeMoney()),
										1);
							}
						}
					});
					break;
				case 3:
					aq.id(R.id.item_name).text("欠款金额");
					aq.id(R.id.item_content).text(Strings.textMoney(baseTrade.getOweMoney()));
					aq.id(view).clicked(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (customer == null) {
								UIUtils.delayAlert(BaseAcTradeForm.this, "请选择顾客");
								showCustomerSelectorView();
							} else {
								UIUtils.openInputDialog(BaseAcTradeForm.this, REQUEST_CODE_OWE, "欠款金额", Strings.textMoney(baseTrade.getOweMoney()),
										1);
							}
						}
					});
					break;
				}
				break;
			}
			return view;
		}

		@Override
		public void notifyDataSetChanged() {

			// Writes the total and deposit straight into their visible cells before the normal
			// refresh.
			View v = findItemView(3, 0);
			if (v != null) {
				((TextView) v.findViewById(R.id.item_content)).setText(Strings.textMoney(baseTrade.getMoney()));
			}

			v = findItemView(4, 0);
			if (v != null) {
				((TextView) v.findViewById(R.id.item_content)).setText(Strings.textMoney(baseTrade.getDepositMoney()));
			}

			super.notifyDataSetChanged();
		}
	}
}
