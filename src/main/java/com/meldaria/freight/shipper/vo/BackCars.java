/*
 * Response holding the list of published car sources. Each source item describes one vehicle
 * offer: car details, route, return date, contact, publish time and status. The nested class is
 * Serializable with a fixed serialVersionUID, so lists of items can be saved with Java
 * serialization, for example through DataBufferUtils.writeData. BackCars itself does not implement
 * Serializable.
 */
package com.meldaria.freight.shipper.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 已发布的车源列表（回程车、可发布车源）
 */
public class BackCars {
    private List<source> carSource;

    public List<source> getCarSource() {
        return carSource;
    }

    public static class source implements Serializable {
        /**
         * Fixed at 1, so items cached earlier can still be read after compatible field changes.
         * Changing it makes old cache files fail to deserialize, which DataBufferUtils.readData
         * turns into null.
         */
        private static final long serialVersionUID = 1L;
        private String publishId;
        private String carSourceId;
        private String carId;
        private String carNo;
        private String carType;
        private String carTypeName;
        private String carLength;
        private String loadWeight;
        private String carPhoto;
        /**
         * The place names are text for display. The six code fields after them hold the matching
         * codes for the origin (from) and the destination (to).
         */
        private String fromPlace;
        private String toPlace;
        private String fromPCode;
        private String fromCCode;
        private String fromTCode;
        private String toPCode;
        private String toCCode;
        private String toTCode;
        /**
         * Held as a string. DateUtils.getDateToString accepts a value like this either as epoch
         * milliseconds or as date text.
         */
        private String returnBackDate;
        private String commonPhrase;
        private String infoContent;
        private String linkMan;
        private String linkMobile;
        /**
         * Epoch milliseconds as a long, so an unset value is 0, which DateUtils.daysBetween(long)
         * shows as an empty string.
         */
        private long publishTime;
        private String status;

        public String getPublishId() {
            return publishId;
        }

        public String getCarSourceId() {
            return carSourceId;
        }

        public String getCarId() {
            return carId;
        }

        public String getCarNo() {
            return carNo;
        }

        public String getCarType() {
            return carType;
        }

        public String getCarTypeName() {
            return carTypeName;
        }

        public String getCarLength() {
            return carLength;
        }

        public String getLoadWeight() {
            return loadWeight;
        }

        public String getCarPhoto() {
            return carPhoto;
        }

        public String getFromPlace() {
            return fromPlace;
        }

        public String getToPlace() {
            return toPlace;
        }

        public String getFromPCode() {
            return fromPCode;
        }

        public String getFromCCode() {
            return fromCCode;
        }

        public String getFromTCode() {
            return fromTCode;
        }

        public String getToPCode() {
            return toPCode;
        }

        public String getToCCode() {
            return toCCode;
        }

        public String getToTCode() {
            return toTCode;
        }

        public String getReturnBackDate() {
            return returnBackDate;
        }

        public String getCommonPhrase() {
            return commonPhrase;
        }

        public String getInfoContent() {
            return infoContent;
        }

        public String getLinkMan() {
            return linkMan;
        }

        public String getLinkMobile() {
            return linkMobile;
        }

        public long getPublishTime() {
            return publishTime;
        }

        public String getStatus() {
            return status;
        }
    }
}
