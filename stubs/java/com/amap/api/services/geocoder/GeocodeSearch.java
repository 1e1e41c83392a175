// Stands in for AMap's geocoder (the vendor's servers): the address of a point is that of the nearest of
// PoiItem.PLACES, reported on the main thread with code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;

public class GeocodeSearch {
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int code);

		void onGeocodeSearched(GeocodeResult result, int code);
	}

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		PoiItem nearest = PoiItem.PLACES[0];
		for (PoiItem item : PoiItem.PLACES)
			if (query.point.distanceTo(item.getLatLonPoint()) < query.point.distanceTo(nearest.getLatLonPoint()))
				nearest = item;
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(nearest.getSnippet() + nearest.getTitle()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onRegeocodeSearched(result, 1000);
			}
		});
	}
}
