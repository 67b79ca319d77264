/*
 * Callbacks an emoticon view uses to report page changes, items being displayed and items being
 * tapped.
 */
package com.raltavan.emoji.view.interfaces;

import com.raltavan.emoji.model.Emoticon;

public interface IView
{
	/**
	 * @param pagerPosition
	 */
	public void onPageChangeTo(final int pagerPosition);

	/**
	 * @param emoticon
	 */
	public void onItemDisplay(Emoticon emoticon);

	public void onItemClick(Emoticon emoticon);

}
