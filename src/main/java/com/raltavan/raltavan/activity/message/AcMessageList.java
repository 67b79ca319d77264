package com.raltavan.raltavan.activity.message;

import android.os.Bundle;

import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.component.XListView;
import com.ty.raltavan.R;

/**
 * 消息列表
 */
public class AcMessageList extends BaseAc {

	private XListView xListView;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The cast and the calls below need this layout to hold an XListView with id
		// common_xlistview.
		setContentView(R.layout.common_xlistview);
		setTitle("账号信息");
		getIntent().getExtras();
		xListView = (XListView) aq.id(R.id.common_xlistview).getView();
		// Both pull-up loading and pull-down refresh are enabled.
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
	}

}
