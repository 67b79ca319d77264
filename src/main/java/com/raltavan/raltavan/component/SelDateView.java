/*
 * A compound view that shows one date and steps it back or forward by a day, month or year
 * according to `selType`, or lets the user pick one in a `PWSelDate` popup. Forward moves and
 * picks may not pass `curDate`, the end of the day on which the view was built. Each accepted
 * change rewrites the centre text and hands the date to the registered listener through
 * `doAction`. Only the date is saved and restored with the view state.
 */
package com.raltavan.raltavan.component;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWSelDate;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.util.Calendar;
import java.util.Date;

public class SelDateView extends LinearLayout {

	/**
	 * Set to the current time by `init(null)` during construction, so it is non-null unless
	 * `setDate(null)` is called.
	 */
	protected Date date;

	protected OnClickListener lastDateListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Moving back has no lower bound. With a `selType` outside the three constants, the
			// date is left alone but the listener is still notified.
			if (selType == SEL_TYPE_MONTH) {
				date = Tools.addMonth(date, -1);
				currentDateText.setText(Strings.textDate(date, "yyyy-MM"));
			} else if (selType == SEL_TYPE_DATE) {
				date = Tools.addDay(date, -1);
				currentDateText.setText(Strings.textDate(date));
			}else if (selType == SEL_TYPE_YEAR) {
				date = Tools.addYear(date, -1);
				currentDateText.setText(Strings.textDate(date, "yyyy"));
			}
			doAction();
		}

	};
	protected OnClickListener nextDateListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (selType == SEL_TYPE_MONTH) {
				date = Tools.addMonth(date, 1);
				// The date steps forward first and is checked afterwards. Example: a month date in
				// the current month steps into next month, which passes `curDate`, so the step is
				// undone, a toast is shown, and the early return skips `doAction`.
				if(date.getTime() > curDate.getTime()){
					date = Tools.addMonth(date, -1);
					UIUtils.showToast(getContext(), "客官莫急，只能统计到本月了！");
					return;
				}
				currentDateText.setText(Strings.textDate(date, "yyyy-MM"));
			}  else if (selType == SEL_TYPE_DATE) {
				date = Tools.addDay(date, 1);
				if(date.getTime() > curDate.getTime()){
					date = Tools.addDay(date, -1);
					UIUtils.showToast(getContext(), "客官莫急，只能统计到今天了！");
					return;
				}
				currentDateText.setText(Strings.textDate(date));
			} else if (selType == SEL_TYPE_YEAR) {
				date = Tools.addYear(date, 1);
				if(date.getTime() > curDate.getTime()){
					date = Tools.addYear(date, -1);
					UIUtils.showToast(getContext(), "客官莫急，只能统计到今年了！");
					return;
				}
				currentDateText.setText(Strings.textDate(date, "yyyy"));
			} 
			doAction();
		}

	};

	/**
	 * Computed once at construction, so a view that stays open past midnight keeps the earlier
	 * day's limit.
	 */
	protected Date curDate;
	protected LinearLayout lastDateArrowImage;
	protected TextView lastDateText;
	/**
	 * Defaults to 0, which is `SEL_TYPE_DATE`, until `setSelType` is called.
	 */
	protected int selType;
	protected TextView currentDateText;
	protected TextView nextDateText;
	protected LinearLayout nextDateArrowImage;

	public static final int SEL_TYPE_DATE = 0;
	public static final int SEL_TYPE_MONTH = 1;
	public static final int SEL_TYPE_YEAR = 2;

	/**
	 * 保存状态
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		// `selType` is not saved, so `resetText` after a restore formats the date with whatever
		// type the view holds at that moment.
		savedState.date = date;
		return savedState;
	}

	/**
	 * 恢复状态
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof SavedState) {
			SavedState savedState = (SavedState) state;
			super.onRestoreInstanceState(savedState.getSuperState());
			date = savedState.date;
			resetText();
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	public static class SavedState extends BaseSavedState {

		Date date;

		public SavedState(Parcelable arg0) {
			super(arg0);
		}

		public SavedState(Parcel in) {
			super(in);
			readFromParcel(in);
		}

		private void readFromParcel(Parcel in) {
			// The date travels as epoch milliseconds; `writeToParcel` therefore needs a non-null
			// date.
			date = new Date(in.readLong());
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeLong(date.getTime());
		}

		/**
		 * The Parcelable contract requires this creator so the framework can rebuild the saved
		 * state from a Parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

	}

	// 事件
	private OnEventListener<Date> onEventListener;

	public void setOnEventListener(OnEventListener<Date> onEventListener) {
		this.onEventListener = onEventListener;
	}

	public SelDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}

	public SelDateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initControls();
	}

	private void initControls() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.n_unit_sel_date, this, true);

		lastDateText = (TextView) findViewById(R.id.tv_last_date);
		lastDateArrowImage = (LinearLayout) findViewById(R.id.iv_last_date_arrow);
		lastDateArrowImage.setOnClickListener(lastDateListener);

		currentDateText = (TextView) findViewById(R.id.tv_current_date);
		nextDateText = (TextView) findViewById(R.id.tv_next_date);
		nextDateArrowImage = (LinearLayout) findViewById(R.id.iv_next_date_arrow);
		nextDateArrowImage.setOnClickListener(nextDateListener);

		findViewById(R.id.lin_sel_date).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Maps `selType` to the popup's mode number; any unknown type falls to mode 2, the
				// same as year.
				int pwSelDate;
				if(selType == SEL_TYPE_DATE){
					pwSelDate = 0;
				}else if(selType == SEL_TYPE_MONTH){
					pwSelDate = 1;
				}else{
					pwSelDate = 2;
				}
				final PWSelDate pw = new PWSelDate(getContext(), date, pwSelDate, false);
				pw.setOnEventListener(new OnEventListener<Object>() {

					@Override
					public void onEvent(View view, EventAction<Object> action) {
						Date selDate = pw.getDate();
						// A picked date past the limit gets a toast and is dropped, leaving `date`
						// as it was and notifying no one.
						if(selDate.getTime() > curDate.getTime()){
							if(selType == SEL_TYPE_MONTH){
								UIUtils.showToast(getContext(), "客官莫急，只能统计到本月了");
							}else if(selType == SEL_TYPE_DATE){
								UIUtils.showToast(getContext(), "客官莫急，只能统计到今天了");
							}else if(selType == SEL_TYPE_YEAR){
								UIUtils.showToast(getContext(), "客官莫急，只能统计到今年了");
							}
							return;
						}else{
							date = selDate;
						}
						if (selType == SEL_TYPE_MONTH) {
							currentDateText.setText(Strings.textDate(date, "yyyy-MM"));
						} else if (selType == SEL_TYPE_DATE) {
							currentDateText.setText(Strings.textDate(date));
						}else if (selType == SEL_TYPE_YEAR) {
							currentDateText.setText(Strings.textDate(date, "yyyy"));
						}
						doAction();
					}

				}).show(v);

			}
		});

		// Setting today's clock to 23:59:59 lets every moment of today pass the forward checks.
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23,
				59, 59);
		curDate = cal.getTime();

		// `date` is still null here, so this shows the current time, formatted for day mode
		// because `selType` is still 0.
		init(date);
	}

	protected void resetText() {
		if (selType == SEL_TYPE_DATE) {
			currentDateText.setText(Strings.textDate(date));
			lastDateText.setText("前一天");
			nextDateText.setText("后一天");
		} else if (selType == SEL_TYPE_MONTH) {
			currentDateText.setText(Strings.textDate(date, "yyyy-MM"));
			lastDateText.setText("前一月");
			nextDateText.setText("后一月");
		} else if (selType == SEL_TYPE_YEAR) {
			currentDateText.setText(Strings.textDate(date, "yyyy"));
			lastDateText.setText("前一年");
			nextDateText.setText("后一年");
		}

	}

	public void init() {
		init(null);
	}

	public void init(Date date) {
		// A null argument falls back to the current time. The labels are redrawn for the current
		// `selType`, so call `setSelType` before this method.
		this.date = date == null ? new Date() : date;
		resetText();
	}

	public void setDate(Date date) {
		// Unlike `init(Date)`, this neither redraws the text nor notifies the listener.
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	public void setSelType(int type) {
		// The text is not redrawn here; a later `init` call redraws it in the new format.
		this.selType = type;
	}

	public int getSelType() {
		return selType;
	}

	// 执行action
	private boolean doAction() {
		// The date is wrapped in an `EventAction` and sent with a null view. This returns false
		// only when the listener sets `isCancel`, and true when no listener is registered.
		boolean ret = true;
		if (onEventListener != null) {
			EventAction<Date> action = new EventAction<Date>();
			action.obj = date;
			onEventListener.onEvent(null, action);
			if (!action.isCancel) {
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}

}
