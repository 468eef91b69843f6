package com.bravivio.sxdr.util;

import android.content.Context;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德定位. Each startLocation has its own client, so two screens asking at once (MainActivity
 * and the home page do at start) both get their answer.
 */
public class SelfMapUtils {
    private static SelfMapUtils selfMapUtils;
    private Context context;

    private SelfMapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SelfMapUtils getInstance(Context context) {
        if (selfMapUtils == null) {
            selfMapUtils = new SelfMapUtils(context);
        }
        return selfMapUtils;
    }

    /**
     * 定位: the handler gets the AMapLocation as obj.
     */
    public void startLocation(final Handler handler) {
        AMapLocationClient locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                handler.sendMessage(handler.obtainMessage(0, aMapLocation));
            }
        });
        locationClient.startLocation();
    }
}
