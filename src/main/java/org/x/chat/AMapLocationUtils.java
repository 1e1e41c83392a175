/*
 * Requests one position fix from the AMap location client and passes it to the listener. The first
 * reply stops and destroys the client. A null or failed fix shows a notice instead of calling the
 * listener.
 */
package org.x.chat;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import org.x.core.HUD;

/**
 * 高德定位: 取得一次当前位置
 */
public class AMapLocationUtils {

    public interface LocationLatListener {
        void getLocationLat(AMapLocation aMapLocation);
    }

    public void getLocationLat(Context context, final LocationLatListener listener) {
        final AMapLocationClient client = new AMapLocationClient(context);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Stopping before dispatch keeps later updates from reaching the listener again.
                client.stopLocation();
                client.onDestroy();
                if (location != null && location.getErrorCode() == 0) listener.getLocationLat(location);
                else HUD.showInfo("定位失败");
            }
        });
        client.startLocation();
    }
}
