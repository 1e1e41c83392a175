// Stands in for AMap search's coordinate.
package com.amap.api.services.core;

public class LatLonPoint {
	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double distanceTo(LatLonPoint other) {
		double x = Math.toRadians(other.longitude - longitude) * Math.cos(Math.toRadians((other.latitude + latitude) / 2));
		double y = Math.toRadians(other.latitude - latitude);
		return Math.sqrt(x * x + y * y) * 6371000;
	}
}
