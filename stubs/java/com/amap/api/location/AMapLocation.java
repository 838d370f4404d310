/*
 * Stands in for AMap's AMapLocation (com.amap.api.location): one position fix, taken from an
 * Android Location. Written from the app's callers.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation {

    private final double longitude;
    private final double latitude;

    AMapLocation(Location location) {
        longitude = location.getLongitude();
        latitude = location.getLatitude();
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /** No address lookup is done here, so the address is empty. */
    public String getAddress() {
        return "";
    }
}
