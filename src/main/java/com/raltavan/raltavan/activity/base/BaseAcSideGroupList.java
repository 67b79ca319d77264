/*
 * Base for a list with a side group index on a SideGroupListView at R.id.side_group_list.
 * doSomething binds the adapter, which the subclass must assign first. It routes taps to
 * itemClicked with the entity unwrapped from the adapter item, installs a filter listener that
 * delegates to filterStr and getEntityName, then calls super. The data comes later through
 * setData, which needs groupListView, so it must be called after doSomething.
 */
package com.raltavan.raltavan.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseSideGroupAdapter;
import com.raltavan.raltavan.component.sidegroup.SideGroupListView;
import com.ty.raltavan.R;

import java.util.List;

/**
 * ListView带有侧向分组索引的显示
 * <p>
 * 适用条件: 只需要ListView来显示即可，item的点击由继承本类而来的Activity来处理
 * <p>
 * Adapter是用SideGroupAdapter来包装返回
 * <p>
 * <b>注意!!!</b> <br>
 * <p>
 * 加载数据的话是由本类来加载 
 * 
 * @param <T> 对应的Bean类型
 */
public abstract class BaseAcSideGroupList<T> extends BaseAc {
	
	/** 显示的列表 */
	protected SideGroupListView groupListView;

	/** 适配器 */
	protected BaseSideGroupAdapter<T, ?> adapter;

	/**
	 * 取得对应的实体中用来查询的字符串
	 * 
	 * @param entity
	 * @return
	 */
	protected abstract String getEntityName(T entity);
	
	/**
	 * 设置列表整体数据
	 * 
	 * @param datas
	 */
	protected void setData(List<T> datas) {
		groupListView.initData(datas);
	}
	
	/**
	 * 主要是初始化列表,并且把item点击的回调转交给子类
	 */
	@Override
	protected void doSomething(Bundle savedInstanceState) {

		groupListView = (SideGroupListView) findViewById(R.id.side_group_list);
		groupListView.setAdapter(adapter);
		groupListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter directly, and each adapter item wraps the
				// entity that is handed to the subclass.
				itemClicked(parent, view, position, adapter.getItem(position).getEntity(), id);
			}
		});
		groupListView.setOnFilterListener(new SideGroupListView.onFilterListener<T>() {
			@Override
			public boolean filterStr(String searchStr, T entity) {
				// The anonymous listener forwards to the outer methods, so a subclass override of
				// filterStr or getEntityName is what the list uses.
				return BaseAcSideGroupList.this.filterStr(searchStr, entity);
			}
			@Override
			public String getEntityName(T entity) {
				return BaseAcSideGroupList.this.getEntityName(entity);
			}
		});

		super.doSomething(savedInstanceState);
	}

	/**
	 * 刷选条件
	 * 
	 * @param searchStr
	 * @param entity
	 * @return
	 */
	protected boolean filterStr(String searchStr, T entity) {
		String name = getEntityName(entity);
		// A case-sensitive substring match; an empty search string matches every entity because
		// indexOf("") is 0. getEntityName must not return null.
		return name.indexOf(searchStr) >= 0;
	}
	
	/**
	 * 当列表点击时触发
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param item
	 * @param id
	 */
	protected abstract void itemClicked(AdapterView<?> parent, View view, int position, T item,
			long id);
}
