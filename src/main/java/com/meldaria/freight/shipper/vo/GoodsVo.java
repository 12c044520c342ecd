/*
 * Wraps one page of goods-source results: a page count, a total count and the Goods entries. Each
 * Goods carries its route with text and code fields for both ends, goods and vehicle requirements
 * as code/name pairs, pricing, contacts and flags, nearly all as strings. Only publishTime is
 * numeric, and only isComplain and favoriteId can be changed after loading.
 */
package com.meldaria.freight.shipper.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 货源列表的返回
 */
public class GoodsVo {
    private String totalPageNum;
    /**
     * goodsSourcesCount is a string reported alongside the list; nothing here ties it to
     * goodsSources.size().
     */
    private String goodsSourcesCount;
    private List<Goods> goodsSources;

    public String getTotalPageNum() {
        return totalPageNum;
    }

    public String getGoodsSourcesCount() {
        return goodsSourcesCount;
    }

    public List<Goods> getGoodsSources() {
        return goodsSources;
    }

    /**
     * Serializable so one entry can be written through Java serialization on its own; the GoodsVo
     * wrapper is not.
     */
    public static class Goods implements Serializable {
        private static final long serialVersionUID = 1L;
        private String goodsSourceId;
        private String publishInfoId;
        private String status;
        private String fromPlace;
        private String toPlace;
        /**
         * Each end of the route has one text field and three code fields: fromPlace with
         * fromPCode, fromCCode and fromTCode, and toPlace with toPCode, toCCode and toTCode;
         * nothing here keeps the text and the codes consistent.
         */
        private String fromPCode;
        private String fromCCode;
        private String fromTCode;
        private String toPCode;
        private String toCCode;
        private String toTCode;
        /**
         * Most descriptive fields come as a code plus a Name field, for example goodsType with
         * goodsTypeName or priceUnit with priceUnitName, so the code and its text travel together.
         */
        private String goodsType;
        private String goodsTypeName;
        private String goodsName;
        /**
         * weight, volume and price are strings, so a value such as a decimal weight keeps the text
         * exactly as sent and must be parsed before any arithmetic.
         */
        private String weight;
        private String weightUnit;
        private String weightUnitName;
        private String volume;
        private String volumeUnit;
        private String volumeUnitName;
        private String price;
        private String priceUnit;
        private String priceUnitName;
        private String carTypeNeed;
        private String carTypeNeedName;
        private String carLengthNeed;
        private String carLengthNeedName;
        private String infoContent;
        private String linkMan;
        /**
         * Up to three contact numbers are kept apart, linkMobile1, linkMobile2 and linkPhone, and
         * any of them may be null.
         */
        private String linkMobile1;
        private String linkMobile2;
        private String linkPhone;
        private String enterpriseName;
        private String userPhoto;
        /**
         * A primitive long, unlike the String publishTime in CarSource.Source; an unset value
         * reads as 0.
         */
        private long publishTime;
        private String transportDistance;
        private String isAuth;
        /**
         * isAuth, isStruct and isComplain are flag strings; their values are not interpreted here.
         */
        private String isStruct;
        private String isComplain;
        private String favoriteId;

        public String getGoodsSourceId() {
            return goodsSourceId;
        }

        public String getPublishInfoId() {
            return publishInfoId;
        }

        public String getStatus() {
            return status;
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

        public String getGoodsType() {
            return goodsType;
        }

        public String getGoodsTypeName() {
            return goodsTypeName;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getWeight() {
            return weight;
        }

        public String getWeightUnit() {
            return weightUnit;
        }

        public String getWeightUnitName() {
            return weightUnitName;
        }

        public String getVolume() {
            return volume;
        }

        public String getVolumeUnit() {
            return volumeUnit;
        }

        public String getVolumeUnitName() {
            return volumeUnitName;
        }

        public String getPrice() {
            return price;
        }

        public String getPriceUnit() {
            return priceUnit;
        }

        public String getPriceUnitName() {
            return priceUnitName;
        }

        public String getCarTypeNeed() {
            return carTypeNeed;
        }

        public String getCarTypeNeedName() {
            return carTypeNeedName;
        }

        public String getCarLengthNeed() {
            return carLengthNeed;
        }

        public String getCarLengthNeedName() {
            return carLengthNeedName;
        }

        public String getInfoContent() {
            return infoContent;
        }

        public String getLinkMan() {
            return linkMan;
        }

        public String getLinkMobile1() {
            return linkMobile1;
        }

        public String getLinkMobile2() {
            return linkMobile2;
        }

        public String getLinkPhone() {
            return linkPhone;
        }

        public String getEnterpriseName() {
            return enterpriseName;
        }

        public String getUserPhoto() {
            return userPhoto;
        }

        public long getPublishTime() {
            return publishTime;
        }

        public String getTransportDistance() {
            return transportDistance;
        }

        public String getIsAuth() {
            return isAuth;
        }

        public String getIsStruct() {
            return isStruct;
        }

        public String getIsComplain() {
            return isComplain;
        }

        /**
         * isComplain and favoriteId have the only setters in Goods, so the client can mark a
         * complaint or a favourite on a loaded entry in place.
         */
        public void setIsComplain(String isComplain) {
            this.isComplain = isComplain;
        }

        public String getFavoriteId() {
            return favoriteId;
        }

        public void setFavoriteId(String favoriteId) {
            this.favoriteId = favoriteId;
        }
    }
}
