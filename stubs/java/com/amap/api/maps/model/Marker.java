// Stands in for AMap's map marker.
package com.amap.api.maps.model;

public class Marker {
	private final LatLng position;

	public Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
