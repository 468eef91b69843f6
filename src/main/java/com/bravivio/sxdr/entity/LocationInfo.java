/*
 * Holds one geocoder result's location as a single "lng,lat" string. ServerRequest.getData splits
 * such text at the comma.
 */
package com.bravivio.sxdr.entity;

import java.io.Serializable;

/**
 * 高德地理编码结果
 */
public class LocationInfo implements Serializable {
    private String location; //经度,纬度

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
