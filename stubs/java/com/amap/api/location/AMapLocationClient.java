// Stands in for AMap's location client: no device location; startLocation reports, on the main thread, the place named
// by the system property amap.location as "latitude,longitude,cityCode" (not set: error code 12, no location).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private AMapLocationListener listener;

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		String value = System.getProperty("amap.location");
		String[] parts = value == null ? null : value.split(",");
		final AMapLocation location = parts == null ? new AMapLocation(0, 0, "", 12)
				: new AMapLocation(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), parts.length > 2 ? parts[2] : "", 0);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onLocationChanged(location);
			}
		});
	}

	// one report per start: nothing keeps locating
	public void stopLocation() {
	}

	// no more reports after this
	public void onDestroy() {
		listener = null;
	}
}
