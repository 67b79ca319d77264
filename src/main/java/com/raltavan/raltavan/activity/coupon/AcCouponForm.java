/*
 * Collects the amount, type, expiry date and note for a coupon given to a customer, and inserts it
 * when the right button is pressed. The customer comes from the intent extras. The adapter
 * attaches listeners to each row that edit the coupon's fields in place, so the coupon object
 * holds the shared form state. The kind field holds the radio choice separately and is copied onto
 * the coupon only at save time. Both objects are kept across recreation through the saved instance
 * state. A result code of 0 from the insert sets RESULT_OK and closes the form.
 */
package com.raltavan.raltavan.activity.coupon;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.dao.CouponDao;
import com.raltavan.raltavan.model.Coupon;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWSelDate;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.math.BigDecimal;

/**
 * @description 送优惠卷表单
 */
public class AcCouponForm extends BaseAc {
	private Customer customer = new Customer();
	private Coupon coupon = new Coupon();

	private MyAdapter adapter;

	// 类型：1 代金券，2 项目劵
	private int kind = 2;

	@Override
	protected void initViews(final Bundle savedInstanceState) {
		// Restored objects are read first; intent extras read afterwards still overwrite the
		// customer, so only the coupon draft actually comes from the saved state.
		if (savedInstanceState != null) {
			customer = (Customer) savedInstanceState.getSerializable("customer");
			coupon = (Coupon) savedInstanceState.getSerializable("coupon");
		}

		setContentView(R.layout.ac_group_list);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			customer = (Customer) bundle.getSerializable("customer");
		}

		setTitle("送优惠券");
		setRightText("保存");

		adapter = new MyAdapter(this);

		aq.id(R.id.group_list).adapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the half-filled coupon lets the typed amount, the chosen date and the note
		// survive activity recreation.
		outState.putSerializable("customer", customer);
		outState.putSerializable("coupon", coupon);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRightClick() {
		// A null amount, or one equal to zero by compareTo (so 0.00 counts too), blocks the save
		// with an alert.
		if (coupon.getMoney() == null || coupon.getMoney().compareTo(BigDecimal.ZERO) == 0) {
			UIUtils.alert(this, "请输入优惠券金额");
			return;
		}

		if (coupon.getExpiredDate() == null) {
			UIUtils.alert(this, "请选择有效期");
			return;
		}

		// Customer id and kind are applied only after both checks pass, so the radio choice
		// reaches the coupon at this point only.
		coupon.setCustomerId(customer.getId());
		coupon.setKind(kind);

		aq.action(new Action<String>() {
			@Override
			public String action() {
				return CouponDao.getInstance().insert(coupon);
			}

			@Override
			public void callback(int code, String url, String object, AjaxStatus status) {
				if (code == 0) {
					UIUtils.showToast(AcCouponForm.this, "送优惠券成功");

					// RESULT_OK tells the screen that opened this form that a coupon was created.
					setResult(RESULT_OK);
					onBackPressed();
					finish();
				}
			}
		});
	}

	// ****Adapter****
	private class MyAdapter extends BaseGroupListAdapter<Coupon> {
		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {
			// A single untitled group with four rows: amount, type, expiry date and note, in that
			// order.
			return 1;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			switch (groupPosition) {
			case 0:
				return 4;
			}

			return 0;
		}

		@Override
		public View initGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			aq.id(R.id.header);

			switch (groupPosition) {
			case 0:
				aq.text("");
				break;
			}

			return convertView;
		}

		@Override
		public View getChildView(int section, int row, boolean isLastChild, View convertView, ViewGroup parent) {
			if (row == 0) {
				convertView = getView(R.layout.item_common_edit, convertView);
				aq.clickable(false);

				aq.id(R.id.item_name).text(UIUtils.showRedStar("金额"));
				if (coupon.getMoney() != null) {
					aq.id(R.id.item_content).text(Strings.textMoney(coupon.getMoney()));
				}

				aq.id(R.id.item_content).getEditText().setHint("输入优惠券金额");
				UIUtils.setTextWatcher(aq.id(R.id.item_content).getEditText(), new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Empty text resets the amount to null, which onRightClick then rejects;
						// otherwise the text is parsed with Strings.parseMoney on each change.
						if (s != null && !s.toString().isEmpty()) {
							coupon.setMoney(Strings.parseMoney(s.toString()));
						} else {
							coupon.setMoney(null);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			} else if (row == 1) {
				convertView = getView(R.layout.item_payment_method, convertView);
				aq.id(R.id.paymentmenthod).text("类型");
				aq.id(R.id.radioCash).text("项目劵");
				aq.id(R.id.radioBank).text("代金券");
				// The two radio buttons reuse a payment-method layout: radioCash stands for the
				// project coupon (kind 2) and radioBank for the cash voucher (kind 1).
				RadioGroup radioGroup = (RadioGroup) aq.id(R.id.tradePayment).getView();
				// kind 代金券:1 项目劵:2
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radioCash:
							kind = 2;
							break;
						case R.id.radioBank:
							kind = 1;
							break;
						}

					}
				});
				// kind 代金券:1 项目劵:2
				if (kind == 2) {
					RadioButton radioButton = (RadioButton) aq.id(R.id.radioCash).getView();
					radioButton.setChecked(true);
				} else {
					RadioButton radioButton = (RadioButton) aq.id(R.id.radioBank).getView();
					radioButton.setChecked(true);
				}

			} else if (row == 2) {
				convertView = getView(R.layout.item_common_sel, convertView);
				aq.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker starts from the current expiry date, which is null until the
						// user picks one.
						PWSelDate pw = new PWSelDate(aq.getContext(), coupon.getExpiredDate(), 0);
						pw.setOnEventListener(new OnEventListener<Object>() {
							@Override
							public void onEvent(View v, EventAction<Object> action) {
								// Refreshing the adapter rebinds row 2 so the chosen date appears;
								// this is also the value onRightClick checks for null.
								coupon.setExpiredDate(pw.getDate());

								adapter.notifyDataSetChanged();
							}
						}).show(AcCouponForm.this.aq.id(R.id.group_list).getView());
					}
				});

				aq.id(R.id.item_content).visible();
				aq.id(R.id.item_action).visible();

				aq.id(R.id.item_name).text(UIUtils.showRedStar("有效期至"));
				aq.id(R.id.item_content).text(Strings.textDate(coupon.getExpiredDate()));
			} else if (row == 3) {
				convertView = getView(R.layout.n_item_edit_note_cell, convertView);
				aq.id(R.id.edit_remark_left_cell_text).text("备注");
				aq.id(R.id.edit_remark_cell_text).text(Strings.text(coupon.getNote()));

				UIUtils.setTextWatcher(aq.id(R.id.edit_remark_cell_text).getEditText(), new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// The note is rewritten on every change, so the coupon holds the latest
						// text without a separate save step.
						coupon.setNote(Strings.text(s.toString()));
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}

			return convertView;
		}
	}
}
