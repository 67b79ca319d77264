/*
 * Sorts one detail list by a chosen column and serves as the click listener for that list's column
 * radios. bind must run before any click or resetSort, because sort() uses the stored aq, radio
 * ids and adapter. Clicks read the column from the view's Integer tag, and every sort refreshes
 * the radio icons before reordering the adapter.
 */
package com.raltavan.raltavan.activity.analyze;

import android.view.View;
import android.widget.ArrayAdapter;

import com.raltavan.raltavan.base.AQ;
import com.raltavan.raltavan.base.SortComparator;
import com.raltavan.raltavan.model.ProductStatistic;

/**
 * 明细列表的排序：列 0 名称、1 次数、2 金额、3 提成、4 手工；点击列头（tag 为列号）按该列切换升降序
 */
class DetailSortConfig extends SortComparator<ProductStatistic> implements View.OnClickListener {

	private AQ aq;
	private int[] radioIds;
	private ArrayAdapter<ProductStatistic> adapter;

	DetailSortConfig(int length) {
		super(length);
	}

	DetailSortConfig bind(AQ aq, int[] radioIds, ArrayAdapter<ProductStatistic> adapter) {
		this.aq = aq;
		this.radioIds = radioIds;
		this.adapter = adapter;
		return this;
	}

	@Override
	protected Comparable getSortValue(ProductStatistic o) {
		return type == 0 ? o.getProductName() : type == 1 ? o.getCount() : type == 2 ? o.getMoney()
				: type == 3 ? o.getCommission() : o.getHandworkMoney();
	}

	@Override
	public void onClick(View v) {
		setType((Integer) v.getTag());
		// Each click flips the direction, whether or not the column changed; right after
		// resetSort, a first click on column 2 gives ascending order.
		setDesc(!isDesc());
		sort();
	}

	/** Back to column 2 (金额), descending, as every load shows the list. */
	void resetSort() {
		init();
		setType(2);
		setDesc(true);
		sort();
	}

	private void sort() {
		setIcon(aq, radioIds);
		adapter.sort(this);
		adapter.notifyDataSetChanged();
	}
}
