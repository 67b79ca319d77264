/*
 * Edits the company's tiered commission rates as a vertical list of rows, one per money band,
 * followed by a trailing add row. Saved bands are loaded in the background and turned into rows by
 * insertView. The add and remove buttons split or merge the last band so the bands stay next to
 * each other, and any band newly made last ends at MAX_END_MONEY. One shared AQ, caq, is pointed
 * at whichever row is being read or changed, so each use must recycle it onto the right row first.
 * reset walks the rows to recompute start amounts and check them, both when an end field loses
 * focus and before saving through the DAO.
 */
package com.raltavan.raltavan.activity.commission;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.AQ;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.CommissionRateDao;
import com.raltavan.raltavan.model.CommissionRate;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 提成设置
 */
public class AcCommissionRateForm extends BaseAc {
	/**
	 * Pattern passed to Strings.textMoney for every start and end amount shown in the rows.
	 */
	private String format = "0";
	/**
	 * End amount given to a band when it is appended or when the band after it is removed; the
	 * last band's end field is read-only.
	 */
	private static final BigDecimal MAX_END_MONEY = new BigDecimal(99999999);

	private List<CommissionRate> data;
	/**
	 * Second query helper, kept separate from aq and moved from row to row with recycle. The row
	 * and view id it currently points at are state shared by insertView, the click handlers and
	 * reset.
	 */
	private AQ caq;
	/**
	 * Holds one row per band in order, with the add row as the final child; reset and the add
	 * handler both depend on this layout.
	 */
	private LinearLayout listview;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_commission_rate_form);
		setTitle("业绩提成设置");
		setRightText("保存");
		caq = new AQ(this);
		listview = (LinearLayout) aq.id(R.id.list).getView();
		// Loads the saved bands off the UI thread. The callback builds rows only when code is 0;
		// otherwise the list stays empty.
		aq.action(new Action<List<CommissionRate>>() {

			@Override
			public List<CommissionRate> action() {
				return CommissionRateDao.getInstance()
						.findCommissionRatesOfCompany();
			}

			@Override
			public void callback(int code, String url, List<CommissionRate> object,
					AjaxStatus status) {
				if (code == 0) {
					data = object;
					LayoutInflater inflater = LayoutInflater
							.from(AcCommissionRateForm.this);
					int count = data.size();
					for (int i = 0; i < count; i++) {
						// Only the final loaded band is flagged last, so its end field is locked
						// and it is the only row that shows a remove button.
						insertView(inflater, i, data.get(i), i == count - 1);
					}
					// The null item produces the add row, placed after all bands.
					insertView(inflater, count, null, true);
					listview.invalidate();
				}
			}

		});
	}

	@SuppressLint("InflateParams")
	private void insertView(final LayoutInflater inflater, final int index,
			final CommissionRate item, boolean isLast) {
		View v = inflater.inflate(R.layout.item_commission_rate, null);
		// Points caq at the new row so the id lookups below target its views.
		caq.recycle(v);
		if (item != null) {
			caq.id(R.id.item_action).image(R.drawable.icon_remove);
			EditText et_start = caq.id(R.id.item_start_money).getEditText();
			UIUtils.setEditTextText(et_start,
					Strings.textMoney(format, item.getStartMoney()));
			UIUtils.setEditTextEditable(et_start, false);
			EditText et = caq.id(R.id.item_end_money)
					.text(Strings.textMoney(format, item.getEndMoney()))
					.getEditText();
			et.setOnFocusChangeListener(focusListener);
			// Middle bands can have their end edited, but the last band's end stays locked.
			UIUtils.setEditTextEditable(et, !isLast);
			UIUtils.setMoneyEditText(caq.id(R.id.item_rate)
					.text(Strings.textMoney(item.getRate(), "0")).getEditText());
			caq.id(R.id.rel_item_action).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The first row can't be removed, which keeps at least one band. index is the
					// position captured when this row was created.
					if (index == 0) {
						UIUtils.showToast(AcCommissionRateForm.this, "至少需要一个业绩提成设置");
					} else {
						listview.removeViewAt(index);
						// After the removal the previous row becomes the last band: its end is
						// reset to MAX_END_MONEY and locked, and its remove button is shown again.
						caq.recycle(listview.getChildAt(index - 1));
						UIUtils.setEditTextEditable(caq.id(R.id.item_end_money)
								.text(Strings.textMoney(format, MAX_END_MONEY))
								.getEditText(), false);
						caq.id(R.id.rel_item_action).visible();
						listview.invalidate();
					}
				}

			});
			// caq still points at the action area selected just above, so only the last band shows
			// its remove button.
			if (isLast) {
				caq.visible();
			} else {
				caq.invisible();
			}
		} else {
			caq.id(R.id.item_action).image(R.drawable.icon_insert);
			caq.id(R.id.item_start_money).background(R.color.transparent);
			// caq still targets the start field, which in this row shows the add label instead of
			// an amount.
			UIUtils.setEditTextText(caq.getEditText(), "添加");
			caq.id(R.id.item_end_money).invisible();
			caq.id(R.id.item_rate).invisible();
			caq.id(R.id.item_symbol).invisible();
			caq.id(R.id.rel_item_action).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int count = listview.getChildCount();
					// count - 2 is the current last band, the row just above the add row.
					caq.recycle(listview.getChildAt(count - 2));
					String endMoney = caq.id(R.id.item_start_money).getText()
							.toString();
					UIUtils.setEditTextEditable(caq.id(R.id.item_end_money)
							.getEditText(), true);
					// The former last band is closed at its own start amount and its end made
					// editable. For example, a last band starting at 1000 becomes 1000 to 1000,
					// and the new band below it covers 1001 to MAX_END_MONEY.
					caq.text(endMoney);
					caq.id(R.id.rel_item_action).invisible();
					BigDecimal fEndMoney = Strings.parseMoney(endMoney);
					if (fEndMoney == null) {
						fEndMoney = new BigDecimal(0);
					}
					CommissionRate commissionRate = new CommissionRate();
					commissionRate.setStartMoney(fEndMoney.add(new BigDecimal(1)));
					commissionRate.setEndMoney(MAX_END_MONEY);
					// count - 1 inserts the new band directly before the add row.
					insertView(inflater, count - 1, commissionRate, true);
					listview.invalidate();
				}

			});
		}
		listview.addView(v, index);
	}

	/**
	 * Requests focus on the view carried in the message. reset uses it to move focus to a failing
	 * field by posting a message instead of calling requestFocus directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				((View) msg.obj).requestFocus();
			}
		}

	};

	/**
	 * Recomputes each band's start from the previous end and checks every row. It returns the
	 * bands in order, or null at the first empty end, end below start, or empty rate, after
	 * showing a toast and focusing that field. Starts begin at 0 and each next start is the prior
	 * end plus 1, so ends 1000 and 5000 give bands 0 to 1000 and 1001 to 5000.
	 */
	private List<CommissionRate> reset(View v) {
		BigDecimal lastEndMoney, fStartMoney;
		String startMoney, endMoney;
		String strRate;
		List<CommissionRate> list = new ArrayList<CommissionRate>();
		lastEndMoney = new BigDecimal(-1);
		// Minus one skips the trailing add row.
		int count = listview.getChildCount() - 1;
		for (int i = 0; i < count; i++) {
			caq.recycle(listview.getChildAt(i));
			fStartMoney = lastEndMoney.add(new BigDecimal(1));
			startMoney = Strings.textMoney(format, fStartMoney);
			UIUtils.setEditTextText(
					caq.id(R.id.item_start_money).getEditText(), startMoney);
			if (caq.id(R.id.item_end_money).getView() != v) {
			}
			// The id call in the condition above leaves caq on the end-money field, so this line
			// reads that field.
			endMoney = caq.getText().toString();
			if (TextUtils.isEmpty(endMoney)) {
				UIUtils.showToast(this, "请填写截止金额");
				handler.sendMessage(handler.obtainMessage(0, caq.getView()));
				return null;
			} else {
				// An end equal to the start passes; only an end below the start is rejected.
				if (Strings.parseMoney(endMoney).subtract(fStartMoney)
						.doubleValue() < 0) {
					UIUtils.showToast(this, "截止金额必须大于起始金额");
					handler.sendMessage(handler.obtainMessage(0, caq.getView()));
					return null;
				}
			}
			strRate = caq.id(R.id.item_rate).getText().toString();
			if (TextUtils.isEmpty(strRate)) {
				UIUtils.showToast(this, "请填写提成比率");
				handler.sendMessage(handler.obtainMessage(0, caq.getView()));
				return null;
			}
			lastEndMoney = Strings.parseMoney(endMoney);
			CommissionRate commissionRate = new CommissionRate();
			commissionRate.setEndMoney(lastEndMoney);
			commissionRate.setStartMoney(fStartMoney);
			commissionRate.setRate(Strings.parseMoney(strRate));
			list.add(commissionRate);
		}
		return list;
	}

	/**
	 * When an end field loses focus, reset runs again so the starts below follow the new end. The
	 * returned list is ignored, but its toasts and refocusing still happen.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean flag) {
			if (!flag) {
				reset(view);
			}
		}
	};

	@Override
	public void onRightClick() {
		super.onRightClick();
		// Saving runs only when every row passes the checks. The list is written in one batch in
		// the background, and the screen closes after code 0.
		final List<CommissionRate> list = reset(null);
		if (list != null) {
			aq.action(new Action<String>() {

				@Override
				public String action() {
					return CommissionRateDao.getInstance().batchInsertCommissionRates(list);
				}

				@Override
				public void callback(int code, String url, String object,
						AjaxStatus status) {
					if (code == 0) {
						UIUtils.showToast(AcCommissionRateForm.this, "设置完成");
						finish();
					}
				}

			});
		}
	}
}
