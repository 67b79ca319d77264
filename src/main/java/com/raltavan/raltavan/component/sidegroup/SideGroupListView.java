/*
 * A LinearLayout that inflates a grouped list, a letter side bar, a search box and a no-match
 * label, and keeps them in step over one shared data list. initData turns each raw entity into a
 * SortGroupEntity keyed by an uppercase initial or "#", sorts them and hands them to the adapter.
 * Each edit in the search box, and the end of initData, runs filterData, which rebuilds the
 * adapter's rows, the footer count, sideBar.b and the no-match label from data. setAdapter must
 * come before initData and before any typing, since those paths call the adapter and filterData
 * writes the footer text that setAdapter creates.
 */
package com.raltavan.raltavan.component.sidegroup;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseSideGroupAdapter;
import com.raltavan.raltavan.component.ClearEditText;
import com.raltavan.raltavan.entity.SortGroupEntity;
import com.raltavan.raltavan.model.ContactsItem;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.util.CharacterParser;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SideGroupListView extends LinearLayout implements SectionIndexer {

	protected ListView listView;
	private TextView tvFooter;
	protected SideBar sideBar;
	protected TextView dialog;
	protected ClearEditText mClearEditText;
	private Context context;
	protected TextView tvNofriends;
	/**
	 * 待排序的列表数据
	 */
	protected List<SortGroupEntity> data = new ArrayList<SortGroupEntity>();

	/**
	 * Gives both the name used for grouping in initData and the match test in filterData; while it
	 * is null every name becomes " " (group "#") and any non-empty search keeps nothing.
	 */
	private onFilterListener filterListener;
	/**
	 * 汉字转换成拼音的类
	 */
	protected CharacterParser parser = CharacterParser.getInstance();

	/**
	 * Read by side-bar touches, text changes and initData, so it must be set through setAdapter
	 * before any of them run.
	 */
	protected BaseSideGroupAdapter<?, ?> adapter;

	public SideGroupListView(Context context) {
		super(context);
		this.context=context;
	}

	/**
	 * Of the two constructors, only this one inflates the layout and wires the listeners through
	 * initControls.
	 */
	public SideGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
		this.context=context;

	}

	private void initControls() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.unit_side_group_list_view, this, true);

		listView = (ListView) findViewById(R.id.group_list);
		tvNofriends=(TextView) findViewById(R.id.title_layout_no_friends);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog =  (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The touched letter's first character goes in as a char code; -1 means no row is
				// in that group, so the list is not moved.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}

			}

		});

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The footer is built once from the Activity's inflater, so this view's context has to be an
	 * Activity; its first count is data's size at this moment, and filterData rewrites it later.
	 */
	public void setAdapter(BaseSideGroupAdapter<?, ?> adapter) {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			View footerView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_customer_count_footer, listView, false);
			tvFooter = (TextView) footerView
					.findViewById(R.id.customer_count_tv_footer);
			tvFooter.setText(data.size()+"个档案");
			// The footer cannot be selected, and it is added before the ListView receives its
			// adapter.
			listView.addFooterView(footerView, null, false);
		}
		this.adapter = adapter;
		adapter.setSideGroupListView(this);
		listView.setAdapter(adapter);
	}

	/**
	 * Set by the first setAdapter so that later calls reuse the one footer instead of adding
	 * another.
	 */
	private boolean mIsFooterReady = false;

	// 更新列表
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void initData(List<?> entities) {

		if (entities == null)
			return;

		data = new ArrayList<SortGroupEntity>();
		List<String> cList = new ArrayList<String>();// 获取全部的首字母,用来查找
		String customerName;

		for (Object customer : entities) {

			// 取用于排序的名称
			if (filterListener != null) {
				customerName = filterListener.getEntityName(customer);
			} else {
				customerName = null;
			}
			// A missing or empty name becomes a space, so substring(0, 1) below always has a
			// character, and the item goes into "#".
			if (null == customerName || customerName.length() == 0) {
				customerName = " ";
			}
			// For "apple" the initial "a" becomes "A"; an initial that is a digit or a Chinese
			// character is unchanged by toUpperCase.
			String pinyinStr = customerName.substring(0, 1);
			String pinyin = pinyinStr.toUpperCase();// 首字母转大写
			if (!cList.contains(pinyin)) {
				cList.add(pinyin);
			}

			// Only Customer and ContactsItem supply a display name; entities of any other type get
			// "".
			String entityName = "";
			if (customer instanceof Customer) {
				entityName = Strings.text(((Customer) customer)
						.getCustomerName());
			} else if (customer instanceof ContactsItem) {
				entityName = Strings.text(((ContactsItem) customer).getName());
			}

			// 正则表达式，判断首字母是否是英文字母
			if (pinyin.matches("[A-Z]")) {
				data.add(new SortGroupEntity(customer, pinyin, entityName));
			} else {
				data.add(new SortGroupEntity(customer, "#", entityName));// 首字母不是英文字母（例如数、中文），有#号区分
			}
		}

		// 根据a-z进行排序源数据
		Collections.sort(data, new BaseSideGroupAdapter.EntityComparator());
		// The adapter receives the list already sorted by EntityComparator.
		adapter.setWrapData(data);// 绑定数据到Adapter，刷新列表

		// cList holds the raw initials, not "#"; the filterData call below replaces this array
		// with the group letters of the rows that stay.
		sideBar.b = cList.toArray(new String[0]);
		sideBar.invalidate();// 改变字母列表显示
		// Reapplies any text already in the search box, so a refreshed list keeps the current
		// filter.
		filterData(mClearEditText.getText().toString());
	}

	public ListView getListView() {
		return this.listView;
	}

	public void hideSearchText() {
		if (mClearEditText != null) {
			mClearEditText.setVisibility(View.GONE);
		}
	}

	public void hideSideBar() {
		if (sideBar != null) {
			sideBar.setVisibility(View.GONE);
		}
	}

	public EditText getSearchEditText() {
		return this.mClearEditText;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Gives the char code of the row's group letter, e.g. 65 for a row in group "A".
		return adapter.getItem(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据首字母的Char ascii值获取其第一次出现的位置，没有则返回-1
	 */
	@Override
	public int getPositionForSection(int section) {
		// Linear scan of the adapter's rows; for groups "A", "A", "B", section 'B' (66) returns 2.
		for (int i = 0; i < adapter.getCount(); i++) {
			String sortStr = adapter.getItem(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;

	}

	private void filterData(String filterStr) {
		List<SortGroupEntity> filterDataList = new ArrayList<SortGroupEntity>();
		List<String> cList = new ArrayList<String>();// 用来获取全部的首字母,用来查找
		String sortString;
		// With no text, every row is kept, and cList collects each distinct group letter in row
		// order.
		if (TextUtils.isEmpty(filterStr)) {
			filterDataList = new ArrayList<SortGroupEntity>(data);

			for (SortGroupEntity<?> sortModel : filterDataList) {
				sortString = sortModel.getSortLetters();
				if (!cList.contains(sortString)) {
					cList.add(sortString);
				}
			}

		} else {
			for (SortGroupEntity<?> sortModel : data) {
				// The listener decides each match; with no listener set, nothing passes and the
				// filtered list stays empty.
				if(filterListener != null){
					boolean isAdd = filterListener.filterStr(filterStr,sortModel.getEntity());
					if(isAdd){
						sortString = sortModel.getSortLetters();
						if (!cList.contains(sortString)) {
							cList.add(sortString);
						}
						filterDataList.add(sortModel);
					}
				}

			}
		}
		adapter.setWrapData(filterDataList);
		adapter.notifyDataSetChanged();
		tvFooter.setText(filterDataList.size()+"个档案");
		sideBar.b = cList.toArray(new String[0]);
		sideBar.invalidate();

		// The label is shown only when the search removed every row, not when data itself is
		// empty.
		if (filterDataList.size() == 0 && data.size() > 0) {
			tvNofriends.setVisibility(View.VISIBLE);
		} else {
			tvNofriends.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置过滤和取名称的回调
	 */
	public void setOnFilterListener(onFilterListener listener) {
		this.filterListener = listener;
	}

	/**
	 * 过滤和取名称的回调接口
	 * 
	 * @param <T>
	 *            列表项实体类型
	 */
	public interface onFilterListener<T> {
		/**
		 * The first character of the returned name picks the entity's group in initData.
		 */
		public String getEntityName(T entity);

		/**
		 * Returns true to keep the entity in the filtered list for search text str.
		 */
		public boolean filterStr(String str, T entity);
	}
}
