/*
 * Binds customer account records into swipeable list rows. For each row it shows the time and
 * type, then picks signed texts for the amount, balance and owed columns from the account, debit
 * and credit types. A side-swipe button reports a press to the listener set through
 * setListItemClickListener. That button is hidden unless the charge role is 2 and deletion has
 * been allowed with setCanDelete.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.raltavan.model.Account;
import com.raltavan.raltavan.ui.view.xlist.BaseSwipeAdapter;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class CustomerAccountAdapter extends BaseSwipeAdapter<Account, CustomerAccountAdapter.ViewHolder> {

	/**
	 * Defaults to false, so the swipe button stays hidden until setCanDelete(true) is called
	 * before rows are bound.
	 */
	private boolean	canDelete;

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public static final class ViewHolder {
		public TextView	timeText;
		public TextView	typeText;
		public TextView	moneyText;
		public TextView	accountMoneyText;
		public TextView	oweMoneyText;
		public TextView	swipEdit;
	}

	public CustomerAccountAdapter(Context c) {
		super(c, R.layout.item_customer_account);
	}

	@Override
	protected View initView(final int position, ViewHolder holder, final Account item, View convertView, ViewGroup parent) {
		holder.timeText.setText(Strings.textDate(item.getTime()));
		holder.typeText.setText(item.getAccountTypeName());
		// These unsigned values stay only when accountType is 0 and debitType is not 0, 1 or 2.
		// Every other branch overwrites them.
		holder.accountMoneyText.setText(Strings.textMoney(item.getMoney()));
		holder.oweMoneyText.setText(Strings.textMoney(item.getOweMoney()));
		// Account type 0 takes the debit-type branch, and every other account type takes the
		// credit-type branch.
		if (item.getAccountType() == 0) {
			// The money text is parsed back to a float only to drop its sign, and the float's own
			// toString sets the format, so "-12.50" is shown as "12.5". Float.parseFloat throws
			// NumberFormatException if textMoney returns text that is not a plain number.
			holder.moneyText.setText("" + Math.abs(Float.parseFloat(Strings.textMoney(item.getMoney()))));
			if (item.getDebitType() == 0) {
				holder.accountMoneyText.setText("+" + Strings.textMoney(item.getMoney()));
				holder.oweMoneyText.setText("+" + Strings.textMoney(item.getOweMoney()));
			} else if (item.getDebitType() == 1) {
				// Debit type 1 leaves the balance at zero and moves the amount into the owed
				// column as a negative figure.
				holder.accountMoneyText.setText("+ 0.00");
				holder.oweMoneyText.setText("-" + Strings.textMoney(item.getMoney()));
			} else if (item.getDebitType() == 2) {
				holder.accountMoneyText.setText("-" + Math.abs(Float.parseFloat(Strings.textMoney(item.getMoney()))));
				holder.oweMoneyText.setText("+ 0.00");
			}
		} else {
			// Credit type 4 shows the unsigned amount as a balance increase with nothing owed. Any
			// other credit type shows the trade amount, the balance falling by money and the owed
			// amount rising.
			if (item.getCreditType() == 4) {
				holder.moneyText.setText("" + Math.abs(Float.parseFloat(Strings.textMoney(item.getMoney()))));
				holder.accountMoneyText.setText("+" + Math.abs(Float.parseFloat(Strings.textMoney(item.getMoney()))));
				holder.oweMoneyText.setText("+ 0.00");
			} else {
				holder.moneyText.setText(Strings.textMoney(item.getTradeMoney()));
				holder.accountMoneyText.setText("-" + Strings.textMoney(item.getMoney()));
				holder.oweMoneyText.setText("+" + Strings.textMoney(item.getOweMoney()));
			}
		}
		// Only charge role 2 gets the swipe action, and every other role hides it.
		if (Local.getChageRole() == 2) {
			holder.swipEdit.setText("作废");
			holder.swipEdit.setOnTouchListener(new View.OnTouchListener() {// 侧拉作废
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Only ACTION_DOWN fires the listener, and that event is consumed even
							// when no listener is set. Move and up events return false.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								if (clickListener != null) {
									clickListener.setOnItemClick(item, position);
								}
								return true;
							}
							return false;
						}
					});
		} else {
			holder.swipEdit.setVisibility(View.GONE);
		}

		// Runs after the role check, so setCanDelete(false) hides the button even for role 2.
		if (!canDelete) {
			holder.swipEdit.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	protected ViewHolder initViewHolder(View convertView, ViewHolder holder) {
		// A new holder is always built from the inflated row, and the holder passed in is ignored.
		holder = new ViewHolder();
		holder.timeText = (TextView) convertView.findViewById(R.id.customer_account_time_text_view);
		holder.typeText = (TextView) convertView.findViewById(R.id.customer_account_type_text_view);
		holder.moneyText = (TextView) convertView.findViewById(R.id.customer_account_money_text_view);
		holder.accountMoneyText = (TextView) convertView.findViewById(R.id.customer_account_account_money_text_view);
		holder.oweMoneyText = (TextView) convertView.findViewById(R.id.customer_account_owe_money_text_view);
		holder.swipEdit = (TextView) convertView.findViewById(R.id.common_swip_edit);
		return holder;
	}

	public void setListItemClickListener(OnMyListItemClickListener onAccountListItemClickListener) {
		clickListener = onAccountListItemClickListener;
	}

	/**
	 * Null until setListItemClickListener is called, and the touch handler checks for null before
	 * calling it.
	 */
	private OnMyListItemClickListener clickListener;

	public interface OnMyListItemClickListener {
		void setOnItemClick(Account account, int position);
	}
}
