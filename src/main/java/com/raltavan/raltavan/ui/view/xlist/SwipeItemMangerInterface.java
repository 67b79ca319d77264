/*
 * Operations for opening, closing and querying swipe rows by position or layout, and for switching
 * the manager's mode.
 */
package com.raltavan.raltavan.ui.view.xlist;

import java.util.List;

public interface SwipeItemMangerInterface {
	public void openItem(int position);

	public void closeItem(int position);

	public void closeAllExcept(SwipeLayout layout);

	public List<Integer> getOpenItems();

	public List<SwipeLayout> getOpenLayouts();

	public void removeShownLayouts(SwipeLayout layout);

	public boolean isOpen(int position);

	public SwipeItemMangerImpl.Mode getMode();

	public void setMode(SwipeItemMangerImpl.Mode mode);
}
