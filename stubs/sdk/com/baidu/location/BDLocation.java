// Stand-in for the Baidu location SDK's position: an Android Location seen through the SDK's getters.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
	}

	public int getLocType() {
		return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public float getRadius() {
		return location.getAccuracy();
	}

	/**
	 * km/h, as the SDK gives it.
	 */
	public float getSpeed() {
		return location.getSpeed() * 3.6f;
	}

	public int getSatelliteNumber() {
		return location.getExtras() != null ? location.getExtras().getInt("satellites") : 0;
	}

	/**
	 * No geocoder stands behind this stand-in, so there is no address.
	 */
	public String getAddrStr() {
		return null;
	}

	public float getDirection() {
		return location.getBearing();
	}

	public int getOperators() {
		return 0;
	}
}
