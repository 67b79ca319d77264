/*
 * Lets the user pick one item from a list of ISelObject values and returns the picked object to
 * the caller. open, called from an Activity or a Fragment, serializes the list and an optional
 * preselected id into the extras. initViews restores them and shows every item as a row of a
 * single-group list. Tapping a row puts that object under the "data" key of the result and closes
 * the screen, and getData casts it back for the caller.
 */
package com.raltavan.raltavan.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.entity.ISelObject;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AcCommonSingleSel extends BaseAc {

	private List<ISelObject> list;
	/**
	 * Stays null when no preselection was passed. Since equals(null) is false by contract, no row
	 * is then marked.
	 */
	private Integer selId;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_group_list);
		String title = getIntent().getStringExtra("title");
		setTitle(title);
		list = (List<ISelObject>)getIntent().getSerializableExtra("data");
		if(list == null){
			list = new ArrayList<ISelObject>();
		}
		// open stores selId only when it is non-null, and -1 marks its absence here, so ids below
		// zero are never treated as selected.
		int id = getIntent().getIntExtra("selId", -1);
		if(id>=0){
			selId = id;
		}
		MyAdapter adapter = new MyAdapter(this);
		aq.id(R.id.group_list).adapter(adapter);
	}

	public static void open(Activity ac, String title, List<? extends ISelObject> list, Integer selId, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		// The list must be a Serializable implementation such as ArrayList, or this cast throws
		// ClassCastException.
		bundle.putSerializable("data", (Serializable)list);
		if(selId!=null){
			bundle.putInt("selId", selId);
		}
		GoPageUtil.goPage(ac, AcCommonSingleSel.class, bundle, requestCode);
	}
	public static void open(Fragment fr, String title, List<? extends ISelObject> list, Integer selId, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putSerializable("data", (Serializable)list);
		if(selId!=null){
			bundle.putInt("selId", selId);
		}
		GoPageUtil.goPage(fr, AcCommonSingleSel.class, bundle, requestCode);
	}

	public static ISelObject getData(Intent intent) {
		// The same "data" key that carried the whole list in carries the single chosen object out.
		return null == intent ? null : (ISelObject)intent.getSerializableExtra("data");
	}

	protected class MyAdapter extends BaseGroupListAdapter<String> {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getChildrenCount(int section) {
			return list.size();
		}

		@Override
		public int getGroupCount() {
			// A single group holds every row, so the row index maps straight into list.
			return 1;
		}

		@Override
		public View getChildView(int section, int row, boolean isLastChild, View view, ViewGroup parent) {
			final ISelObject object = list.get(row);
			view = getView(R.layout.item_common_single_sel, view);

			aq.id(R.id.item_name).text(object.getLabel());
			aq.id(R.id.item_action);
			// Only the row whose id equals the preselected id shows the item_action view; every
			// other row hides it.
			if(object.getId().equals(selId)){
				aq.visible();
			}else{
				aq.gone();
			}
			aq.id(view).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					Bundle bd = new Bundle();
					bd.putSerializable("data", (Serializable)object);
					it.putExtras(bd);
					setResult(Activity.RESULT_OK, it);
					onBackPressed();
				}
			});
			return view;
		}

	}

}
