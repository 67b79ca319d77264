/*
 * Confirmation dialog that shows an account record's details for a customer through a list
 * adapter, titled top-up when debit type is 0 and debt repayment otherwise. The OK button forwards
 * the click to the listener set by the caller and then dismisses the dialog.
 */
package com.raltavan.raltavan.activity.account;

import android.content.Context;
import android.view.View;

import com.raltavan.raltavan.adapter.DialogAccountDetailAdapter;
import com.raltavan.raltavan.model.Account;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.pop.BaseAD;
import com.ty.raltavan.R;

public class DialogAccountForm extends BaseAD implements View.OnClickListener {

	private View.OnClickListener onClickListener;

	public DialogAccountForm setOnClickListener(
			View.OnClickListener onClickListener) {

		this.onClickListener = onClickListener;

		return this;
	}

	public DialogAccountForm(Context context, Account account,
			Customer customer) {
		super(context, R.layout.dialog_account_detail);

		// Sizes the dialog to 0.9 of the screen width and 8/9 of the height.
		setBaseSize(0.9f, 8f / 9f);

		String title = "";
		if(account.getDebitType()==0){
			title = "充值";
		}else{
			title = "还欠款";
		}
		setTitle(title+"确认");
		/**
		 * 加载内容
		 */
		DialogAccountDetailAdapter accountAdapter = new DialogAccountDetailAdapter(
				context, customer);
		aq.id(R.id.list).adapter(accountAdapter).getView();
		accountAdapter.setData(account);
		accountAdapter.notifyDataSetChanged();

		aq.id(R.id.btn_ok).clicked(this);
	}

	/**
	 * Calls the caller's listener before dismissing. With no listener set, OK just closes the
	 * dialog.
	 */
	@Override
	public void onClick(View v) {
		if (onClickListener != null) {
			onClickListener.onClick(v);
		}

		dialog.dismiss();
	}

}
