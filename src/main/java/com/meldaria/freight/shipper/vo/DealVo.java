/*
 * Wraps one page of completed waybills with a result code and a page count as a string. Each Deal
 * holds its route, haulier contact, location and the vehicles used, reusing CarVo.Cars for those
 * vehicles.
 */
package com.meldaria.freight.shipper.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 已成交运单列表
 */
public class DealVo {
    private String code;
    private String totalPageNum;
    private List<Deal> completedWaybills;

    public String getCode() {
        return code;
    }

    public String getTotalPageNum() {
        return totalPageNum;
    }

    public List<Deal> getCompletedWaybills() {
        return completedWaybills;
    }

    public static class Deal implements Serializable {
        private static final long serialVersionUID = 1L;
        private String waybillNo;
        /**
         * createTime and locateTime are primitive longs, so an unset value reads as 0, never null.
         */
        private long createTime;
        private String fromPlace;
        private String toPlace;
        private String distance;
        private String infoContent;
        private String haulierName;
        private String haulierPhone;
        private String locationName;
        private long locateTime;
        /**
         * locationUrl and protocolPhoto are plain strings with no format check here.
         */
        private String locationUrl;
        private String protocolPhoto;
        /**
         * Java serialization of a Deal also writes this list; that works because CarVo.Cars is
         * Serializable, provided the list implementation is too.
         */
        private List<CarVo.Cars> carVOs;

        public String getWaybillNo() {
            return waybillNo;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getFromPlace() {
            return fromPlace;
        }

        public String getToPlace() {
            return toPlace;
        }

        public String getDistance() {
            return distance;
        }

        public String getInfoContent() {
            return infoContent;
        }

        public String getHaulierName() {
            return haulierName;
        }

        public String getHaulierPhone() {
            return haulierPhone;
        }

        public String getLocationName() {
            return locationName;
        }

        public long getLocateTime() {
            return locateTime;
        }

        public String getLocationUrl() {
            return locationUrl;
        }

        public String getProtocolPhoto() {
            return protocolPhoto;
        }

        public List<CarVo.Cars> getCarVOs() {
            return carVOs;
        }
    }
}
