// Stands in for AMap's map (no renderer): it keeps the camera, tells its listeners of each move and of taps (MapView).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {
	private final UiSettings uiSettings = new UiSettings();
	OnMapClickListener mapClickListener;
	private OnCameraChangeListener cameraChangeListener;
	CameraPosition position;

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options.getPosition());
	}

	/**
	 * Both camera callbacks fire synchronously inside this call, whereas the real map reports them
	 * as the view redraws.
	 */
	public void moveCamera(CameraUpdate update) {
		position = update.position;
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(position);
			cameraChangeListener.onCameraChangeFinish(position);
		}
	}
}
