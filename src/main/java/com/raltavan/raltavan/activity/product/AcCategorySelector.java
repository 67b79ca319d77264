/*
 * Screen that lists categories through CategoryAdapter and keeps the chosen ones in a map.
 * initContent reads the category id to preselect from the launching intent. It then builds the
 * adapter with the handler and the selection map, attaches the adapter to the list view, and
 * passes a CategorySelectListener to finder.
 */
package com.raltavan.raltavan.activity.product;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;

import com.a.a_2;
import com.raltavan.raltavan.adapter.CategoryAdapter;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.manager.DataCenter;
import com.ty.raltavan.R;

import java.util.HashMap;
import java.util.Map;

public class AcCategorySelector extends BaseAc {

	DataCenter dataCenter = DataCenter.getInstance();
	CategoryAdapter adapter;
	
	// 分类列表，以及已选择的分类
	@SuppressLint("UseSparseArrays")
	Map categories = new HashMap();
	@SuppressLint("UseSparseArrays")
	Map selectedCategories = new HashMap();
	/**
	 * Category id to preselect, read from the "categoryId" extra; AcProductForm sends 0 when its
	 * product has no category yet.
	 */
	Integer categoryId;
	
	@Override
	protected final void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_category_selector);
		
		// 接收需要选中的分类ID
		categoryId = getIntent().getExtras().getInt("categoryId");
		
		setTitleText("");
		
		// The adapter gets selectedCategories and the handler at construction; both fields are
		// created by their initializers.
		adapter = new CategoryAdapter(this, handler, selectedCategories);
		((a_2) finder.a(R.id.category_selector_list)).a(adapter);
		finder.a(new CategorySelectListener(this));
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new CategoryHandler(this);
	
}
