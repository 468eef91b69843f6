/*
 * Wraps a geocodes list of LocationInfo entries, so a JSON object with a geocodes array can be
 * bound to one object; toString prints that list's own text.
 */
package com.bravivio.sxdr.entity;

import java.io.Serializable;
import java.util.List;

public class LocationInfoList implements Serializable {
    private List<LocationInfo> geocodes;

    public List<LocationInfo> getGeocodes() {
        return geocodes;
    }

    public void setGeocodes(List<LocationInfo> geocodes) {
        this.geocodes = geocodes;
    }

    @Override
    public String toString() {
        return "LocationInfoList{" +
                "geocodes=" + geocodes +
                '}';
    }
}
