/*
 * Lists one customer's visit records page by page and lets the user add a new one. The customer id
 * comes from the intent, and the paged listener loads pages from VisitDao into the list. After a
 * visit is added in AcVisitForm and that screen returns RESULT_OK, the list restarts from page
 * one.
 */
package com.raltavan.raltavan.activity.visit;

import android.content.Intent;
import android.os.Bundle;

import com.raltavan.raltavan.adapter.VisitRecordListAdapter;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.VisitDao;
import com.raltavan.raltavan.model.Visit;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.util.List;

/**
 * 顾客的回访记录（extras id、customerName、customerMobile），右上角添加回访
 */
public class AcCustomerVisitList extends BaseAc {
	private static final int REQUEST_CODE_ADD = 1;

	private XListView listView;
	private PagedListListener<Visit> pagedListListener;
	private int customerId;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_ac_customer_visit_list);
		setTitle("回访记录");
		setRightText("添加");
		// This is 0 when the extra is missing, and the value is still used for loading and passed
		// on to the add form.
		customerId = getIntent().getIntExtra("id", 0);
		listView = (XListView) findViewById(R.id.list);
		pagedListListener = new PagedListListener<Visit>(aq, listView, new VisitRecordListAdapter(this)) {
			@Override
			protected List<Visit> doLoad(int curPage, int perPage) {
				// Only the page number reaches the DAO; perPage is not forwarded, so the page size
				// is whatever VisitDao uses.
				return VisitDao.getInstance().findByCustomerId(customerId, curPage);
			}
		};
		// Starts the first page load; nothing is fetched before this call.
		listView.startLoadMore();
	}

	@Override
	public void onRightClick() {
		Bundle bundle = new Bundle();
		bundle.putInt("id", customerId);
		// The form reads the keys name and phone, so the caller's extras are renamed here.
		bundle.putString("name", getIntent().getStringExtra("customerName"));
		bundle.putString("phone", getIntent().getStringExtra("customerMobile"));
		GoPageUtil.goPage(this, AcVisitForm.class, bundle, REQUEST_CODE_ADD);
		UIUtils.anim2Up(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ADD && resultCode == RESULT_OK) {
			// Resets to page 1 and turns loading back on before restarting, so the list is fetched
			// again and includes the new visit.
			pagedListListener.setCurPage(1);
			listView.setPullLoadEnable(true);
			listView.startLoadMore();
		}
	}
}
