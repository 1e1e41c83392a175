// Stands in for AMap's location fix (see AMapLocationClient).
package com.amap.api.location;

import android.location.Location;

/**
 * Lacks the vendor class's address getters, such as getCity.
 */
public class AMapLocation extends Location {
	private final String cityCode;
	private final int errorCode;

	AMapLocation(double latitude, double longitude, String cityCode, int errorCode) {
		super("amap");
		setLatitude(latitude);
		setLongitude(longitude);
		this.cityCode = cityCode;
		this.errorCode = errorCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
