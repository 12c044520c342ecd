/*
 * Stand-in for the Baidu map SDK's GeoCoder (the map server), which no registry serves. It
 * resolves the city names that stubs/location.properties lists as "geo.<name>=<lat>,<lng>" and
 * answers "not found" (no location) for any other; the answer reaches the listener on the main
 * thread, as the server's would.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        String place = LocationClient.settings().getProperty("geo." + option.city);
        LatLng location = null;
        if (place != null) {
            String[] latLng = place.split(",");
            location = new LatLng(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
        }
        final GeoCodeResult result = new GeoCodeResult(location);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
