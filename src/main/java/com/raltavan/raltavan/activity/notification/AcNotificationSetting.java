/*
 * Shows four notification switches and saves them as one setting record. flags holds one 0-or-1
 * value per switch in the order of HANDLE_IDS; a tap flips a value and showFlags repaints every
 * switch from the array. The record is loaded in the background and, on success, replaces both
 * setting and flags; saving copies flags back into setting.
 */
package com.raltavan.raltavan.activity.notification;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.SettingDao;
import com.raltavan.raltavan.model.Setting;
import com.raltavan.raltavan.ui.UIUtils;
import com.ty.raltavan.R;

/**
 * 提醒设置：新预约、新到店顾客、即将流失顾客、顾客生日四个开关（1 开 0 关）
 */
public class AcNotificationSetting extends BaseAc {

	private static final int[] HANDLE_IDS = { R.id.notification_setting_order, R.id.notification_setting_visit,
			R.id.notification_setting_alienate, R.id.notification_setting_birthday };

	private Setting setting = new Setting();
	/**
	 * All switches show off until the load answers; if the load fails they stay as the user sets
	 * them.
	 */
	private int[] flags = new int[4];

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_ac_notification_setting);
		setTitle("提醒设置");
		setRightText("保存");
		for (int i = 0; i < HANDLE_IDS.length; i++) {
			final int index = i;
			aq.id(HANDLE_IDS[i]).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the value: 1 − 1 gives 0 and 1 − 0 gives 1.
					flags[index] = 1 - flags[index];
					showFlags();
				}
			});
		}
		showFlags();
		aq.action(new Action<Setting>() {
			@Override
			public Setting action() {
				return SettingDao.getInstance().get();
			}

			@Override
			public void callback(int code, String url, Setting object, AjaxStatus status) {
				if (code == 0 && object != null) {
					setting = object;
					// The array order must match HANDLE_IDS: new bookings, visiting customers,
					// customers about to lapse, birthdays.
					flags = new int[] { object.getOrderNotification(), object.getVisitNotification(),
							object.getAlienateNotification(), object.getBirthdayNotification() };
					showFlags();
				}
			}
		});
	}

	private void showFlags() {
		for (int i = 0; i < HANDLE_IDS.length; i++) {
			aq.id(HANDLE_IDS[i]).background(flags[i] == 1 ? R.drawable.btn_handle_true : R.drawable.btn_handle_false);
		}
	}

	@Override
	public void onRightClick() {
		// Copies by index in the same order; the loaded record is kept, so its other fields are
		// sent back as the server gave them.
		setting.setOrderNotification(flags[0]);
		setting.setVisitNotification(flags[1]);
		setting.setAlienateNotification(flags[2]);
		setting.setBirthdayNotification(flags[3]);
		aq.action(new Action<String>() {
			@Override
			public String action() {
				// 每个用户一份设置，保存走 POST /settings.json
				return SettingDao.getInstance().insert(setting);
			}

			@Override
			public void callback(int code, String url, String object, AjaxStatus status) {
				// On success the screen closes; otherwise it stays open with the switches as set.
				if (code == 0) {
					UIUtils.showToast(AcNotificationSetting.this, "保存成功");
					onBackPressed();
				}
			}
		});
	}
}
