// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient), a location device
// that can't be had here. startLocation answers once, on the main thread, with the fix that the
// settings amap.city, amap.district, amap.latitude and amap.longitude give (by default 杭州市
// 西湖区, 30.2741, 120.1551).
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
        final AMapLocation location = new AMapLocation(
                System.getProperty("amap.city", "杭州市"),
                System.getProperty("amap.district", "西湖区"),
                Double.parseDouble(System.getProperty("amap.latitude", "30.2741")),
                Double.parseDouble(System.getProperty("amap.longitude", "120.1551")));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(location);
            }
        });
    }
}
