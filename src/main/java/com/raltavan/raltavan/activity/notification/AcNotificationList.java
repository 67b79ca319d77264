/*
 * Shows a paged, pull-to-refresh list of reminders. Each row has a type icon, a swipe delete, and
 * a tap that opens a form for the related customer. initViews wires a PagedListListener whose
 * doLoad fetches page p from NotificationDao. It then shows or hides a settings banner from a
 * stored push preference and starts the first load. MessageBoxListAdapter binds each row and
 * removes a notification locally after a confirmed delete succeeds. onItemClick chooses the target
 * form from the notification type id.
 */
package com.raltavan.raltavan.activity.notification;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.record.AcNurseLogForm;
import com.raltavan.raltavan.activity.usercenter.AcSetting;
import com.raltavan.raltavan.activity.visit.AcVisitForm;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.NotificationDao;
import com.raltavan.raltavan.model.Notification;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmDel;
import com.raltavan.raltavan.ui.view.xlist.BaseSwipeAdapter;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.List;

/**
 * 提醒列表
 */
public class AcNotificationList extends BaseAc implements AdapterView.OnItemClickListener{

	private XListView listview;
	private MessageBoxListAdapter adapter;
	private RelativeLayout infoRe;
	/**
	 * Holds the push preference last read by initSubTitle.
	 */
	private Boolean accept_message = false;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_messagebox);
		setTitle("提醒");
		setRightText("设置");
		listview = (XListView) findViewById(R.id.listview);
		adapter = new MessageBoxListAdapter(this);
		PagedListListener<Notification> listener = new PagedListListener<Notification>(
				aq, listview, adapter) {
			@Override
			protected List<Notification> doLoad(int p, int pageSize) {
				// Only the page number reaches the DAO; pageSize is not passed on.
				return NotificationDao.getInstance().findAll(p);
			}
		};
		listview.setOnItemClickListener(this);
		listview.setPullRefreshEnable(true);
		infoRe = (RelativeLayout) findViewById(R.id.infoRe);
		infoRe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoPageUtil.goPage(AcNotificationList.this, AcSetting.class);
				UIUtils.anim2Left(AcNotificationList.this);
			}
		});

		// initSubTitle uses infoRe, so it must run after infoRe is looked up. startLoad comes
		// last, once the click handler, refresh flag and banner are set.
		initSubTitle();
		listener.startLoad();
	}

	private void initSubTitle() {
		// The stored flag defaults to true, so with nothing saved push counts as on and the banner
		// stays hidden. The banner shows only when false was stored.
		accept_message = Local.getSPBoolData("if_open_tuisong", true);
		if (accept_message) {
			infoRe.setVisibility(View.GONE);
		} else {
			infoRe.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRightClick() {
		GoPageUtil.goPage(this, AcNotificationSetting.class);
		UIUtils.anim2Left(this);
	}

/**
 * 列表
 *
 */
	public class MessageBoxListAdapter extends
			BaseSwipeAdapter<Notification, MessageBoxListAdapter.ViewHolder> {

		public MessageBoxListAdapter(Context context) {
			super(context, R.layout.item_messagebox_list);
		}

		@Override
		protected ViewHolder initViewHolder(View view, ViewHolder holder) {
			// A new holder is built each time; the one passed in is not used.
			holder = new ViewHolder();
			holder.contentTv = (TextView) view.findViewById(R.id.contentTv);
			holder.img = (ImageView) view.findViewById(R.id.img);
			holder.timeTv = (TextView) view.findViewById(R.id.timeTv);
			holder.typeTv = (TextView) view.findViewById(R.id.typeTv);
			holder.doDelete = (TextView) view
					.findViewById(R.id.common_swip_delete);
			holder.swipEdit = (TextView) view.findViewById(R.id.common_swip_edit);
			return holder;
		}

		@Override
		protected View initView(final int position, ViewHolder holder,
				final Notification item, View view, ViewGroup parent) {
			// Type ids 1 to 5 each pick an icon: system, order, visit, alienate, birthday. Other
			// ids set no icon here.
			if (item.getNotificationTypeId() == 1) {
				holder.img.setImageResource(R.drawable.icon_notification_system);
			} else if (item.getNotificationTypeId() == 2) {
				holder.img.setImageResource(R.drawable.icon_notification_order);
			} else if (item.getNotificationTypeId() == 3) {
				holder.img.setImageResource(R.drawable.icon_notification_visit);
			} else if (item.getNotificationTypeId() == 4) {
				holder.img.setImageResource(R.drawable.icon_notification_alienate);
			} else if (item.getNotificationTypeId() == 5) {
				holder.img.setImageResource(R.drawable.icon_notification_birthday);
			}

			holder.typeTv.setText(item.getNotificationTypeName());
			// Status 1 draws the type name in dark purple; any other status draws it gray.
			if(item.getStatus() == 1){
				holder.typeTv.setTextColor(getContext().getResources().getColor(R.color.dark_purple));
				}else{
				holder.typeTv.setTextColor(getContext().getResources().getColor(R.color.gray));
				}
			holder.contentTv.setText(Strings.text(item.getContent()));
			holder.timeTv.setText(Strings.textDate(item.getTime(), "yyyy年MM月dd日 HH:mm"));
			// Each row offers only delete; the edit slot is hidden.
			holder.swipEdit.setVisibility(View.GONE);
			holder.doDelete.setVisibility(View.VISIBLE);
			holder.doDelete.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_DOWN opens the confirm popup and consumes the event. Other
					// actions return false and are passed on.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						new PWConfirmDel(getContext())
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										aq.action(new Action<String>() {
											@Override
											public String action() {
												return NotificationDao
														.getInstance().delete(
																item);
											}

											@Override
											public void callback(int code,
													String url, String results,
													AjaxStatus status) {
												// The item is dropped from the adapter and the list
												// redrawn only when the delete call reports code 0.
												// Otherwise the row stays and no toast appears.
												if (code == 0) {
													UIUtils.showToast(aq.getContext(),"删除成功");
													adapter.remove(item);
													adapter.notifyDataSetChanged();
												}
											}
										});
									}
								}).show();
						return true;
					}
					return false;
				}
			});
			return view;
		}

		/**
		 * Caches the row's views so initView can bind them without looking them up again.
		 */
		public final class ViewHolder {
			private ImageView img;
			private TextView typeTv;
			private TextView timeTv;
			private TextView contentTv;
			private TextView doDelete;
			private TextView swipEdit;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition on the parent is used rather than adapter.getItem, since the list's
		// own position is what the click reports.
		Notification item = (Notification) parent.getItemAtPosition(position);	
		int typeId = item.getNotificationTypeId();
		Bundle extras = new Bundle();
		// Type 2 opens the nurse log form with request code 1001, passing customerId and
		// customerName. Types 3, 4 and 5 open the visit form with code 1000, passing id, name and
		// phone. Type 1 and other ids do nothing.
		if (typeId == 2) {
			extras.putInt("customerId", item.getCustomerId());
			extras.putString("customerName", item.getCustomerName());
			GoPageUtil.goPage(this, AcNurseLogForm.class, extras,
					1001);
			UIUtils.anim2Up(this);
		} else if (typeId == 3 ||typeId == 4 ||typeId == 5) {
			extras.putInt("id", item.getCustomerId());
			extras.putString("name", item.getCustomerName());
			extras.putString("phone", item.getMobile());
			GoPageUtil.goPage(this, AcVisitForm.class, extras,
					1000);
			UIUtils.anim2Up(this);
			
		}
	}


}
