/*
 * Serializable menu entry pairing a drawable icon with a title, given directly or resolved from
 * resource ids through a Context.
 */
package com.raltavan.raltavan.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class MenuItem implements Serializable{
		
	private static final long serialVersionUID = 1L;
	
	public static final int LEFT = 1,RIGHT = 2, CENTER = 0;
	public Drawable mDrawable;
	public CharSequence mTitle;
	
	public MenuItem(Drawable drawable, CharSequence title) {
		mDrawable = drawable;
		mTitle = title;
	}
	
	/**
	 * Both arguments are resource ids; the title and drawable are looked up through the context's
	 * Resources.
	 */
	public MenuItem(Context context,int titleRes, int drawableRes) {
		mTitle = context.getResources().getText(titleRes);
		mDrawable = context.getResources().getDrawable(drawableRes);
	}
	
	public MenuItem(Context context,CharSequence title, int drawableRes) {
		mTitle = title;
		mDrawable = context.getResources().getDrawable(drawableRes);
	}
}
