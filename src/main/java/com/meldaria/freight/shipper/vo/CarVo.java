/*
 * Wraps a list of vehicles with a result code and a car count. The count is a separate string that
 * nothing here checks against the list size, and Cars entries are Serializable and are also reused
 * inside DealVo.Deal.
 */
package com.meldaria.freight.shipper.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 车队的车辆列表
 */
public class CarVo {
    private String code;
    private String carCount;
    private List<Cars> cars;

    public String getCode() {
        return code;
    }

    public String getCarCount() {
        return carCount;
    }

    public List<Cars> getCars() {
        return cars;
    }

    /**
     * Serializable with a fixed version 1L, which also lets a serialized DealVo.Deal carry its
     * carVOs list.
     */
    public static class Cars implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String carNo;
        private String firstNoCode;
        private String carTypeCode;
        private String carTypeName;
        /**
         * Two forms of length: carLength and carLengthStr are separate strings, and nothing here
         * derives one from the other.
         */
        private String carLength;
        private String carLengthStr;
        private String loadWeight;
        private String driver;
        private String driverPhone;
        private String idCardNo;
        private String locationName;
        /**
         * A primitive long, so an entry whose time was never set reads as 0 rather than null.
         */
        private long locateTime;

        public String getId() {
            return id;
        }

        public String getCarNo() {
            return carNo;
        }

        public String getFirstNoCode() {
            return firstNoCode;
        }

        public String getCarTypeCode() {
            return carTypeCode;
        }

        public String getCarTypeName() {
            return carTypeName;
        }

        public String getCarLength() {
            return carLength;
        }

        public String getCarLengthStr() {
            return carLengthStr;
        }

        public String getLoadWeight() {
            return loadWeight;
        }

        public String getDriver() {
            return driver;
        }

        public String getDriverPhone() {
            return driverPhone;
        }

        public String getIdCardNo() {
            return idCardNo;
        }

        public String getLocationName() {
            return locationName;
        }

        public long getLocateTime() {
            return locateTime;
        }
    }
}
