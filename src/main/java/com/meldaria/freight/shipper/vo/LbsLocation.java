/*
 * Carries a vehicle-location reply with two result levels: code and msg for the request itself,
 * and lbsResponseCode with lbsResponseMsg for the positioning lookup. These are followed by the
 * coordinates, place name and time, all as strings.
 */
package com.meldaria.freight.shipper.vo;

/**
 * 车辆定位（LBS）的返回
 */
public class LbsLocation {
    private String code;
    private String msg;
    private String lbsResponseCode;
    private String lbsResponseMsg;
    private String latitude;
    /**
     * Coordinates are strings, so they must be parsed before any distance or map arithmetic; the
     * spelling lngitude is shared by this field and its accessors.
     */
    private String lngitude;
    private String locationName;
    private String locationTime;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getLbsResponseCode() {
        return lbsResponseCode;
    }

    /**
     * All fields except code, msg and lbsResponseMsg have setters, so a caller can fill in or
     * overwrite a location on an existing object.
     */
    public void setLbsResponseCode(String lbsResponseCode) {
        this.lbsResponseCode = lbsResponseCode;
    }

    public String getLbsResponseMsg() {
        return lbsResponseMsg;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLngitude() {
        return lngitude;
    }

    public void setLngitude(String lngitude) {
        this.lngitude = lngitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(String locationTime) {
        this.locationTime = locationTime;
    }
}
