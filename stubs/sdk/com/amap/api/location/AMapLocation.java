// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): a location fix with the
// city and district it lies in.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String city;
    private final String district;

    AMapLocation(String city, String district, double latitude, double longitude) {
        super("lbs");
        this.city = city;
        this.district = district;
        setLatitude(latitude);
        setLongitude(longitude);
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
