/*
 * Stands in for AMap's AMapLocationListener (com.amap.api.location): receives the fixes of an
 * AMapLocationClient. Written from the app's callers.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    /** location is null when no fix could be had. */
    void onLocationChanged(AMapLocation location);
}
