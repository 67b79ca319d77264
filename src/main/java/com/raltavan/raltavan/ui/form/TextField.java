/*
 * A horizontal LinearLayout that inflates a label-plus-input row and offers setters that pass
 * values to the inner TextView and EditText. Every constructor runs onCreateTextField, so both
 * child views exist before any setter can be called.
 */
package com.raltavan.raltavan.ui.form;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ty.raltavan.R;

public class TextField extends LinearLayout
{
	/**
	 * Indexed by setInputType: 0 is a decimal number, 1 plain text, 2 a phone number, 3 a date or
	 * time.
	 */
	private static final int[] INTPUT_TYPE = new int[] {
		InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER,
		InputType.TYPE_CLASS_TEXT,
		InputType.TYPE_CLASS_PHONE,
		InputType.TYPE_CLASS_DATETIME
	};
	
	private TextView tvLabel;
	private EditText edtInput;
	
	public TextField(Context context)
	{
		super(context);
		onCreateTextField();
	}

	public TextField(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		onCreateTextField();
	}

	public TextField(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		onCreateTextField();
	}
	
	private void onCreateTextField()
	{
		setOrientation(HORIZONTAL);
		LayoutInflater inflater=LayoutInflater.from(getContext());
		// The row is inflated with a null parent, so its root does not take layout params from
		// this view; addView then gives it default ones.
		View layout = inflater.inflate(R.layout.item_common_edit, null);
		tvLabel = (TextView)layout.findViewById(R.id.item_name);
		edtInput = (EditText)layout.findViewById(R.id.item_content);
		addView(layout);
	}
	
	public void setLabel(String label)
	{
		tvLabel.setText(label);
	}
	
	public void setText(String text)
	{
		edtInput.setText(text);
	}
	
	public void setHint(String hint)
	{
		edtInput.setHint(hint);
	}
	
	/**
	 * typeId must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException, and null
	 * throws when it is unboxed.
	 */
	public void setInputType(Integer typeId)
	{
		edtInput.setInputType(INTPUT_TYPE[typeId]);
	}
	
	public void setMaxLength(Integer maxLength)
	{
		// Replaces any filters already on the input with a single length limit.
		edtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}
}
