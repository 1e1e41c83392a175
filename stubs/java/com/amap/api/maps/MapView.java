// Stands in for AMap's map view (no renderer, draws nothing): a tap reports the point under it, on a plain
// 256-pixel-tile projection around the camera centre.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
	private final AMap map = new AMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && map.mapClickListener != null && map.position != null) {
			LatLng centre = map.position.target;
			double degrees = 360 / (256 * Math.pow(2, map.position.zoom));
			map.mapClickListener.onMapClick(new LatLng(
					centre.latitude - (event.getY() - getHeight() / 2f) * degrees * Math.cos(Math.toRadians(centre.latitude)),
					centre.longitude + (event.getX() - getWidth() / 2f) * degrees));
		}
		return true;
	}
}
