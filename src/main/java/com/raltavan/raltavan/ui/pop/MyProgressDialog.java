/*
 * Wraps one ProgressDialog that is built once and reused. show sets the message each time, and
 * uses the net_loading string when it is given null.
 */
package com.raltavan.raltavan.ui.pop;

import android.app.ProgressDialog;
import android.content.Context;

import com.ty.raltavan.R;

public class MyProgressDialog
{
	private ProgressDialog dialog;
	private Context context;
	
	private String messageDef;
	
	public MyProgressDialog(Context context)
	{
		this.context = context;
		this.messageDef = context.getString(R.string.net_loading);
		initDialog();
	}
	
	private void initDialog()
	{
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(false);
		// The back key cancels it, but touches outside it do not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}

    public void show(String message)
    {
    	if (message != null)
    	{
    		dialog.setMessage(message);
    	}
    	else
    	{
    		dialog.setMessage(messageDef);
    	}
    	
    	dialog.show();
    }
    
    public void dismiss()
    {
    	dialog.dismiss();
    }
    
}
