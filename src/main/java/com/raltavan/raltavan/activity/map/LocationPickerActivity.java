package com.raltavan.raltavan.activity.map;

import com.raltavan.raltavan.model.Feed;
import com.raltavan.raltavan.model.Location;

/**
 * 门店位置: the shop's current place (from "location") or where the device is; returns "location"
 * with the address, region names and coordinates.
 */
public class LocationPickerActivity extends CheckInActivity {

	@Override
	protected void init(Feed.Location shown) {
		setTitle("门店位置");
		setRightText("确定");
		location = (Location) shown;
		showLocation(location);
		if (location.getLatitude() == null) {
			locate();
		}
	}
}
