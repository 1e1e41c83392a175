// Stands in for AMap's marker options; the stand-in map keeps the position and draws nothing.
package com.amap.api.maps.model;

public class MarkerOptions {
	private LatLng position;

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
