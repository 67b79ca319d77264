/*
 * Lists the users of a shop so they can be checked as @mentions, and returns the checked ones to
 * the caller. A user of type 2 picks the shop from a wheel popup, whose OK event triggers loading.
 * Other users are limited to their own shop, which loads at once while the shop picker is hidden.
 * Confirming returns the adapter's checked users under "choosedAts".
 */
package com.raltavan.raltavan.activity.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.adapter.FeedChooseAtAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.dao.UserDao;
import com.raltavan.raltavan.model.Shop;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.pop.PWShopWheel;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.util.List;

/**
 * 选择艾特的人员.
 */
public class AcChooseAt extends BaseAc implements OnEventListener<Integer> {

	// view
	private ListView listView;
	/**
	 * Created only for user type 2. onEvent relies on it, since only that popup delivers the
	 * event.
	 */
	private PWShopWheel shopSpinner;
	
	// adapter
	private FeedChooseAtAdapter adapter;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.feed_choose_at);
		setTitle("@家人");
		setLeftText("取消");
		setRightText("确定");
		adapter = new FeedChooseAtAdapter(this);
		listView = aq.id(R.id.employee_list).getListView();
		listView.setAdapter(adapter);
		// The adapter also handles item clicks, so it holds the check state that getCheckedUsers
		// reports.
		listView.setOnItemClickListener(adapter);
		UserDetail user = Local.getUser();
		if (user.getUserType() == 2) {
			shopSpinner = new PWShopWheel(this);
			shopSpinner.setOnOKListener(this);
			aq.id(R.id.common_ib_shop_click).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shopSpinner.show(v);
				}
			});
		} else {
			aq.id(R.id.common_shop).gone();
			doAction(user.getShopId().intValue());
		}
		
	}
	
	/**
	 * Shows the chosen shop's name, then loads that shop's users by id.
	 */
	private void doAction(Shop currentSelectedShop) {
		aq.id(R.id.common_tv_shop_name).text(currentSelectedShop.getName());
		doAction(currentSelectedShop.getId().intValue());
	}
		
	private void doAction(final int shopId) {
		aq.action(new Action<List<User>>() {
			@Override
			public List<User> action() {
				return UserDao.getInstance().findByShopId(shopId);
			}

			@Override
			public void callback(int code, String url, List<User> results,
					AjaxStatus status) {
				// A failed load or a null result keeps the previously shown list.
				if (code == 0 && results != null) {
					adapter.setData(results);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onRightClick() {
		Intent intent = new Intent();
		// AcAnswerForm reads this key and casts the value to HashMap<String, Integer>.
		intent.putExtra("choosedAts", adapter.getCheckedUsers());
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	@Override
	public void onEvent(View v, EventAction<Integer> action) {
		// action.obj is the index of the selected entry in the wheel's shop list.
		Shop shop = shopSpinner.getShops().get(action.obj);
		doAction(shop);
	}

}
