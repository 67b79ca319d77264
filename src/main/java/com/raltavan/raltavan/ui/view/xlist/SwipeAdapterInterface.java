/*
 * Gives the view id of a row's swipe layout.
 */
package com.raltavan.raltavan.ui.view.xlist;

public interface SwipeAdapterInterface {
	public int getSwipeLayoutResourceId(int position);
}
