/*
 * Lists a customer's nursing log records page by page in an XListView, loading each page through
 * RecordDao.findNurseLog for the "customerId" extra. Users whose type is not 2 get an "添加" button
 * that opens AcNurseLogForm with request 1001, and an OK result reloads the list from page 1. An
 * item callback of type 1 asks for confirmation, deletes the record through RecordDao, and removes
 * it from the adapter when the callback code is 0.
 */
package com.raltavan.raltavan.activity.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.adapter.RecordListAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.RecordDao;
import com.raltavan.raltavan.model.Record;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmDel;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.util.List;

/**
 * 护理日志
 */
public class AcCustomerLog extends BaseAc implements RecordListAdapter.OnMyListItemClickListener {

	private RecordListAdapter mAdapter;
	private XListView xListView;
	/**
	 * Read from the "customerId" extra, defaulting to 0 when that key is absent. The activity must
	 * be started with extras, because getExtras() is dereferenced directly.
	 */
	private int nurseCustomerId = -1;
	PagedListListener<Record> pagedListListener = null;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.common_xlistview);
		setTitle("护理日志");
		if (Local.getUser().getUserType() != 2) {
			setRightText("添加");
		}

		nurseCustomerId = getIntent().getExtras().getInt("customerId", 0);

		xListView = (XListView) findViewById(R.id.common_xlistview);

		mAdapter = new RecordListAdapter(this);
		mAdapter.setListItemClickListener(this);

		// The perPage argument is not passed on; the DAO receives only the customer id and page
		// number.
		pagedListListener = new PagedListListener<Record>(aq, xListView, mAdapter) {
			@Override
			protected List<Record> doLoad(int curPage, int perPage) {
				return RecordDao.getInstance().findNurseLog(nurseCustomerId, curPage);
			}
		};
		pagedListListener.startLoad();
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		// Repeats the user-type check, so a type 2 user, who is shown no button text, also cannot
		// open the form.
		if (Local.getUser().getUserType() != 2) {
			Bundle bundle = new Bundle();
			bundle.putInt("customerId", nurseCustomerId);
			GoPageUtil.goPage(this, AcNurseLogForm.class, bundle, 1001);
			UIUtils.anim2Left(this);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				// Resets to the first page so the reload starts from the top and picks up the
				// newly added log.
				pagedListListener.setCurPage(1);
				pagedListListener.startLoad();
				break;
			}
		}
	}

	@Override
	public void setOnItemClick(final int position, int type) {
		switch (type) {
		case 1:
			// The record is read when the item is tapped and captured as final, so the delete
			// action and its callback work on the same object.
			final Record record = (Record) mAdapter.getItem(position);
			new PWConfirmDel(this.aq.getContext()).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					aq.action(new Action<String>() {
						@Override
						public String action() {
							// action() runs the DAO delete and callback() receives its outcome.
							// Only code 0 counts as success; any other code leaves the row in
							// place with no message.
							return RecordDao.getInstance().delete(record);
						}

						@Override
						public void callback(int code, String url, String object, AjaxStatus status) {
							if (code == 0) {
								UIUtils.showToast(aq.getContext(), "删除护理日志成功");
								mAdapter.remove(record);
								mAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}).show();
			break;
		}
	}

}
