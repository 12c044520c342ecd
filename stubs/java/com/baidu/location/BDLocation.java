/*
 * Stand-in for the Baidu location SDK's BDLocation: one fix of the LocationClient stand-in, read
 * from its settings.
 */
package com.baidu.location;

import java.util.Properties;

public class BDLocation {
    private final Properties fix;

    BDLocation(Properties fix) {
        this.fix = fix;
    }

    public String getProvince() {
        return fix.getProperty("province");
    }

    public String getCity() {
        return fix.getProperty("city");
    }

    public String getDistrict() {
        return fix.getProperty("district");
    }

    public String getAddrStr() {
        return fix.getProperty("address");
    }

    public double getLatitude() {
        return Double.parseDouble(fix.getProperty("latitude", "0"));
    }

    public double getLongitude() {
        return Double.parseDouble(fix.getProperty("longitude", "0"));
    }
}
