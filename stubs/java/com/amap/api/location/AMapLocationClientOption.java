/*
 * Stands in for AMap's AMapLocationClientOption (com.amap.api.location): how an AMapLocationClient
 * locates. Only the single/repeated choice and the interval change what the client does.
 * Written from the app's callers.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    boolean onceLocation;
    long interval = 2000;

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
    }

    public void setMockEnable(boolean mockEnable) {
    }

    /** Milliseconds between two fixes. */
    public void setInterval(long interval) {
        this.interval = interval;
    }
}
