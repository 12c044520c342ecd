/*
 * Wraps one page of vehicle-source results: a result code and message, the total page count, and
 * the list of Source entries. Every field, counts, times and flags included, is a String, so
 * numeric use means parsing at the caller. Only Source implements Serializable, so single entries
 * can go through Java serialization on their own while the wrapper cannot.
 */
package com.meldaria.freight.shipper.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 车源列表的返回
 */
public class CarSource {
    private String code;
    private String msg;
    /**
     * A string that is null when absent; it must be parsed before it can be compared with a page
     * index.
     */
    private String totalPageNum;
    private List<Source> carSources;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getTotalPageNum() {
        return totalPageNum;
    }

    /**
     * Returns the stored list itself, so changes to it show in this object; it is null until
     * filled.
     */
    public List<Source> getCarSources() {
        return carSources;
    }

    public static class Source implements Serializable {
        /**
         * Fixed at 1L, so Java serialization still reads back forms written before fields were
         * added; such new fields come back null.
         */
        private static final long serialVersionUID = 1L;
        private String carSourceId;
        private String userType;
        private String fromPlace;
        private String toPlace;
        private String infoContent;
        private String carType;
        private String carTypeName;
        private String carLengthName;
        private String loadWeight;
        private String carNo;
        private String carPhoto;
        private String userPhoto;
        private String linkMan;
        private String linkMobile;
        /**
         * Kept as text here, whereas GoodsVo.Goods and DealVo.Deal carry their times as long
         * values.
         */
        private String publishTime;
        private String publishUserName;
        private String returnBackDate;
        private String transportDistance;
        /**
         * favoriteId and isComplain are the only Source fields with setters, so a loaded entry's
         * favourite and complaint state can be updated in place without reloading the list.
         */
        private String favoriteId;
        private String isComplain;
        private String isAuth;
        private String position;
        private String positionTime;
        private String positionUrl;
        private String driving;
        private String drivingLicence;
        private String userIDNO;

        public String getCarSourceId() {
            return carSourceId;
        }

        public String getUserType() {
            return userType;
        }

        public String getFromPlace() {
            return fromPlace;
        }

        public String getToPlace() {
            return toPlace;
        }

        public String getInfoContent() {
            return infoContent;
        }

        public String getCarType() {
            return carType;
        }

        public String getCarTypeName() {
            return carTypeName;
        }

        public String getCarLengthName() {
            return carLengthName;
        }

        public String getLoadWeight() {
            return loadWeight;
        }

        public String getCarNo() {
            return carNo;
        }

        public String getCarPhoto() {
            return carPhoto;
        }

        public String getUserPhoto() {
            return userPhoto;
        }

        public String getLinkMan() {
            return linkMan;
        }

        public String getLinkMobile() {
            return linkMobile;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public String getPublishUserName() {
            return publishUserName;
        }

        public String getReturnBackDate() {
            return returnBackDate;
        }

        public String getTransportDistance() {
            return transportDistance;
        }

        public String getFavoriteId() {
            return favoriteId;
        }

        public void setFavoriteId(String favoriteId) {
            this.favoriteId = favoriteId;
        }

        public String getIsComplain() {
            return isComplain;
        }

        public void setIsComplain(String isComplain) {
            this.isComplain = isComplain;
        }

        public String getIsAuth() {
            return isAuth;
        }

        public String getPosition() {
            return position;
        }

        public String getPositionTime() {
            return positionTime;
        }

        public String getPositionUrl() {
            return positionUrl;
        }

        public String getDriving() {
            return driving;
        }

        public String getDrivingLicence() {
            return drivingLicence;
        }

        public String getUserIDNO() {
            return userIDNO;
        }
    }
}
