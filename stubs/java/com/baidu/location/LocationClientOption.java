/*
 * Stand-in for the Baidu location SDK's LocationClientOption: the options the app sets. The
 * LocationClient stand-in uses the scan span; the others describe a real device's fix.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Battery_Saving
    }

    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setAddrType(String addrType) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }
}
