/*
 * Stand-in for the Baidu map SDK's GeoCodeResult: the location found, or null when not found.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class GeoCodeResult {
    private final LatLng location;

    GeoCodeResult(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
