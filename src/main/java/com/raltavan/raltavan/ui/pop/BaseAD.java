/*
 * Base for AlertDialogs, centered or pinned to the bottom, whose content is a layout inflated once
 * in the constructor. Subclasses call setBaseSize and setTitle while they build. The first call to
 * show creates the dialog, and later calls reuse it. The window is resized only when a width
 * fraction above zero is set.
 */
package com.raltavan.raltavan.ui.pop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.raltavan.raltavan.base.AQ;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

public abstract class BaseAD
{
	protected Context context;
	protected LayoutInflater inflater;
	protected AlertDialog dialog;
	protected AQ aq;
	protected View view;
	/**
	 * widthBase and heightBase are fractions of Local.getWidthPx() and Local.getHeightPx(). A
	 * width of 0 means no resizing, and a height of 0 means wrap content.
	 */
	protected float widthBase = 0;
	protected float heightBase = 0;

	protected OnDismissListener dialogDismissListener;
	
	protected BaseAD(Context context, int layoutId)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.view = inflater.inflate(layoutId, null);
		this.aq = new AQ(view);
		// Any layout with a btn_cancel view gets this handler. It reads the dialog field only when
		// clicked, so it sees the dialog that show creates later.
		this.aq.id(R.id.btn_cancel).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				aq.dismiss(dialog);
			}
		});
	}
	
	protected void setTitle(String title)
	{
		TextView tv = aq.id(R.id.tvShowTitle).getTextView();
		if (null != tv)
		{
			tv.setHint(title);
		}
	}
	
	public BaseAD setDismissListener(OnDismissListener listener)
	{
		// The listener only reaches the dialog if it is set before the first show, because it is
		// attached when the dialog is created.
		this.dialogDismissListener = listener;
		return this;
	}
	
	public void show()
	{
		this.showCenter();
	}
	
	protected void showCenter()
	{
		if (dialog == null)
		{
			dialog = new AlertDialog.Builder(context).create();
			dialog.show();
			// The content is set after show, so the custom view replaces what the AlertDialog
			// installs when it is first shown.
			dialog.setContentView(view);
			dialog.setOnDismissListener(dialogDismissListener);
		}
		else
		{
			dialog.show();
		}
		
		if (widthBase > 0)
		{
			this.setWindowSize();
		}
	}
	
	protected void showBottom()
	{
		// Setting widthBase to 0 skips setWindowSize here and in every later show, which keeps the
		// full-width bottom layout set below.
		this.widthBase = 0;
		this.showCenter();
		Window window = dialog.getWindow();
		// -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
		window.setLayout(-1, -2);
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM);
	}
	
	public void dismiss()
	{
		// Throws NullPointerException if called before the first show.
		dialog.dismiss();
	}
	
	protected void setBaseSize(float widthBase, float heightBase)
	{
		this.widthBase = widthBase;
		this.heightBase = heightBase;
	}
	
	private void setWindowSize()
	{
		Window window = dialog.getWindow();
		int width = Local.getWidthPx();
		int height = Local.getHeightPx();
		
		if (heightBase > 0)
		{
			height = (int)(height * heightBase);
		}
		else
		{
			height = LayoutParams.WRAP_CONTENT;
		}
		// For example, a widthBase of 0.7 with a width of 1080 gives 756 pixels.
		window.setLayout((int)(width * widthBase), height);
		// Clearing this flag lets the soft keyboard appear for inputs inside the dialog.
		window.clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
}
