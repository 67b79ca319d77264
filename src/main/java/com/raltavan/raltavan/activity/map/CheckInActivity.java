/*
 * Finds the device's place for a check-in, or shows a given place read-only. locate registers this
 * activity for updates on every enabled provider and shows a last known fix at once; the first
 * fresh fix stops all updates. setPlace stores the coordinates in the shared location field and
 * looks up an address with Geocoder in the background, filling the editable address box.
 * onRightClick returns the location with whatever address is in the box, and onDestroy unregisters
 * the listener.
 */
package com.raltavan.raltavan.activity.map;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.model.Feed;
import com.raltavan.raltavan.model.Location;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.List;

/**
 * 签到: finds where the device is (LocationManager, address from Geocoder, editable) and returns it
 * under "location". Opened with a "location" it only shows that place.
 */
public class CheckInActivity extends BaseAc implements LocationListener {

	/**
	 * Shared with subclasses: they may replace it in init, and setPlace and onRightClick write
	 * into whichever object it holds.
	 */
	protected Location location = new Location();

	private LocationManager lm;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_check_in_activity);
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		aq.id(R.id.check_in_locate).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locate();
			}
		});
		init((Feed.Location) getIntent().getSerializableExtra("location"));
	}

	/**
	 * This is the override point for subclasses; with a place given, the screen only displays it,
	 * with no confirm button, a locked address and no locate button.
	 */
	protected void init(Feed.Location shown) {
		if (shown != null) {
			setTitle("位置");
			showLocation(shown);
			aq.id(R.id.check_in_address).enabled(false);
			aq.id(R.id.check_in_locate).gone();
		} else {
			setTitle("签到");
			setRightText("确定");
			locate();
		}
	}

	protected void showLocation(Feed.Location l) {
		aq.id(R.id.check_in_address).text(Strings.text(l.getAddress()));
		// A place without a latitude shows no coordinates.
		aq.id(R.id.check_in_coord).text(l.getLatitude() == null ? "" : "纬度 " + l.getLatitude() + "，经度 " + l.getLongitude());
	}

	protected void locate() {
		aq.id(R.id.check_in_coord).text("正在定位…");
		// A last known place shows at once; the first fresh fix replaces it.
		android.location.Location last = null;
		for (String p : lm.getProviders(true)) {
			// Zero time and distance ask for updates as often as the provider gives them;
			// onLocationChanged removes them after the first.
			lm.requestLocationUpdates(p, 0, 0, this);
			// Only the first provider that has a last known fix is shown, so other providers'
			// fixes in the same loop do not overwrite it.
			if (last == null && (last = lm.getLastKnownLocation(p)) != null) {
				setPlace(last);
			}
		}
	}

	@Override
	public void onLocationChanged(android.location.Location l) {
		// Unregisters from every provider at once, so only one fresh fix is used per locate call.
		lm.removeUpdates(this);
		setPlace(l);
	}

	private void setPlace(final android.location.Location l) {
		location.setLatitude(String.valueOf(l.getLatitude()));
		location.setLongitude(String.valueOf(l.getLongitude()));
		// Type "location" marks coordinates only; it becomes "address" once the geocoder finds a
		// place.
		location.setType("location");
		aq.id(R.id.check_in_coord).text("纬度 " + location.getLatitude() + "，经度 " + location.getLongitude());
		aq.action(new Action<List<Address>>() {
			@Override
			public List<Address> action() {
				try {
					return new Geocoder(CheckInActivity.this).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
				} catch (Exception e) {
					// A geocoder failure becomes null, which the callback treats like no result,
					// leaving the address box as it was.
					return null;
				}
			}
			@Override
			public int getSilentType() {
				return -1;
			}
			@Override
			public void callback(int code, String url, List<Address> list, AjaxStatus status) {
				if (list == null || list.isEmpty()) {
					return;
				}
				Address a = list.get(0);
				location.setType("address");
				location.setProvinceName(a.getAdminArea());
				location.setCityName(a.getLocality());
				location.setCountyName(a.getSubLocality());
				// Uses the first address line when the geocoder gives one; otherwise it joins the
				// province, city, district and street.
				aq.id(R.id.check_in_address).text(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0)
						: Strings.text(a.getAdminArea()) + Strings.text(a.getLocality()) + Strings.text(a.getSubLocality()) + Strings.text(a.getThoroughfare()));
			}
		});
	}

	@Override
	public void onRightClick() {
		// The box may hold a typed address, so it is read at confirm time; an empty box blocks the
		// result.
		location.setAddress(aq.id(R.id.check_in_address).getText().toString().trim());
		if (Strings.isNull(location.getAddress())) {
			UIUtils.showToast(this, "请输入地址");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("location", location);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Stops updates even if no fix arrived before the screen closed.
		lm.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
