/*
 * A dialog with one input field at 70% width. Its OK button checks that the field has text, then
 * lets an optional listener decide whether the dialog closes.
 */
package com.raltavan.raltavan.ui.pop;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.ui.UIUtils;
import com.ty.raltavan.R;

public class PWInput extends BaseAD implements OnClickListener
{
	public static final int INPUT_NUMBER = 0;
	public static final int INPUT_MONEY = 1;
	public static final int INPUT_TEXT = 2;
	
	private OnEventListener onEventListener;
	
	public PWInput setOnEventListener(OnEventListener onEventListener)
	{
		this.onEventListener = onEventListener;
		return this;
	}
	
	public PWInput(Context context, int inputType)
	{
		super(context, R.layout.unit_dialog_input);
		this.setBaseSize(0.7f, 0);
		EditText editInput = aq.id(R.id.tvShowContent).getEditText();
		switch(inputType)
		{
		// Only INPUT_NUMBER and INPUT_MONEY change the type; INPUT_TEXT and any other value keep
		// the layout's own input type.
		case 0:
			editInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 1:
			editInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		}
		aq.id(R.id.btn_ok).clicked(this);
	}

	@Override
	public void onClick(View v)
	{
		// Input of only whitespace counts as empty: it shows a toast and leaves the dialog open.
		if (aq.id(R.id.tvShowContent).getText().toString().trim().isEmpty())
		{
			UIUtils.showToast(context, "请填写内容");
		}
		else
		{
			EventAction action = new EventAction();
			if (onEventListener != null)
			{
				onEventListener.onEvent(aq.getView(), action);
			}
			// The listener can set isCancel on the action to keep the dialog open, for example
			// after it rejects the value.
			if (!action.isCancel)
			{
				dialog.dismiss();
			}
		}
	}
	
}
