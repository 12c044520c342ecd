/*
 * Holds one page of car-source favorites: a status code, a message, the total page count, unread
 * favorite counts for car and goods sources, and a list of Favoritecar entries. Each entry holds a
 * car source's route, vehicle, driver, contact and location details. The outer fields and most
 * entry fields are public and also have getters and setters, so a value can be set either way and
 * both paths see the same field. No constructor is declared, so instances start empty, with String
 * fields null, and are filled field by field.
 */
package com.meldaria.freight.shipper.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 车源收藏列表封装Vo
 *
 */
public class FavoriteCarsourceVo implements Serializable {

    /**
     * Serializing the outer object carries the favorites list, so its elements rely on Favoritecar
     * being Serializable too.
     */
    private static final long serialVersionUID = 1L;
    /**
     * code is a String, so comparisons need equals; unlike AddCarVo, no int code is kept.
     */
    public String code;
    /**
     * These two counts share names with fields of BackVo and are kept as text; parse them before
     * any arithmetic and expect null if unset.
     */
    public String carSourceFavoritesNum;
    public String goodsSourceFavoritesNum;
    /**
     * The setter stores the given list itself, not a copy, so later changes to that list show
     * through getFavorites.
     */
    public List<Favoritecar> favorites;
    /**
     * A caller paging through results must parse this text, and null means it was never filled.
     */
    public String totalPageNum; //总页数
    public String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTotalPageNum() {
        return totalPageNum;
    }

    public void setTotalPageNum(String totalPageNum) {
        this.totalPageNum = totalPageNum;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCarSourceFavoritesNum() {
        return carSourceFavoritesNum;
    }

    public void setCarSourceFavoritesNum(String carSourceFavoritesNum) {
        this.carSourceFavoritesNum = carSourceFavoritesNum;
    }

    public String getGoodsSourceFavoritesNum() {
        return goodsSourceFavoritesNum;
    }

    public void setGoodsSourceFavoritesNum(String goodsSourceFavoritesNum) {
        this.goodsSourceFavoritesNum = goodsSourceFavoritesNum;
    }

    public List<Favoritecar> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<Favoritecar> favorites) {
        this.favorites = favorites;
    }

    /**
     * Each entry is Serializable with its own fixed id; transportDistance and linkMan are its only
     * private fields, so outside code reaches those two only through their accessors, while every
     * other field is also open to direct access.
     */
    public static class Favoritecar implements Serializable{
        private static final long serialVersionUID = 1L;
        /**
         * carTypeName and carLengthName are display names, while carType and carLength further
         * down hold the supplied values; each of the four is filled separately.
         */
        public String carTypeName; //车型需求名称
        public String carLengthName; //车长需求名称
        public String fromPlace; //出发地点
        public String toPlace; //目的地点
        public String carSourceId; // 车源ID
        public String infoContent; // 描述
        public String driveAge; // 驾驶年限
        public String driverLocationName; // 当前位置名称
        public String driverLocationTime; // 更新位置时间
        public String userPhoto; // 头像
        /**
         * publishTime is a primitive long, so an entry whose time was never set reads 0, not null,
         * and callers cannot tell unset from zero.
         */
        public long publishTime; // 发布时间
        public String carType; // 车型供应
        public String carLength; // 车长供应
        public String loadWeight; // 载重供应
        /**
         * This is the only phone field in the entry, unlike FavoriteGood, which has two mobiles
         * and a fixed line.
         */
        public String linkMobile1; // 手机1
        public String sourceTypeName; //货源类型
        /**
         * Likewise, this defaults to 0.0 when unset.
         */
        private double transportDistance; // 预计运输距离
        public String carNo; // 车牌号码
        public String userId; // 用户ID
        private String linkMan; // 联系人
        public String userType; // 用户类型
        public String idcardNo; // idcardNo
        public String drivingLicensePhoto; // drivingLicensePhoto
        public String carPhoto; // carPhoto
        /**
         * The return date is kept as a plain string, so no date parsing or validation happens
         * here.
         */
        public String returnBackDate; // 返程时间(存字符串)
        /**
         * isAuth is text, not a boolean; compare its value with equals and allow for null.
         */
        public String isAuth; // 是否认证
        public String favoriteId; // 收藏ID
        public String publisher;// 发布人名称
        /**
         * The location URL, name and time are separate strings set independently; nothing here
         * keeps them consistent.
         */
        public String locationUrl;// 当前位置图标url

        public String getReturnBackDate() {
            return returnBackDate;
        }

        public void setReturnBackDate(String returnBackDate) {
            this.returnBackDate = returnBackDate;
        }

        public String getLocationUrl() {
            return locationUrl;
        }

        public void setLocationUrl(String locationUrl) {
            this.locationUrl = locationUrl;
        }

        public String getCarTypeName() {
            return carTypeName;
        }

        public void setCarTypeName(String carTypeName) {
            this.carTypeName = carTypeName;
        }

        public String getCarLengthName() {
            return carLengthName;
        }

        public void setCarLengthName(String carLengthName) {
            this.carLengthName = carLengthName;
        }

        public String getFromPlace() {
            return fromPlace;
        }

        public void setFromPlace(String fromPlace) {
            this.fromPlace = fromPlace;
        }

        public String getToPlace() {
            return toPlace;
        }

        public void setToPlace(String toPlace) {
            this.toPlace = toPlace;
        }

        public String getSourceTypeName() {
            return sourceTypeName;
        }

        public void setSourceTypeName(String sourceTypeName) {
            this.sourceTypeName = sourceTypeName;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getIdcardNo() {
            return idcardNo;
        }

        public void setIdcardNo(String idcardNo) {
            this.idcardNo = idcardNo;
        }

        public String getCarNo() {
            return carNo;
        }

        public void setCarNo(String carNo) {
            this.carNo = carNo;
        }

        public String getCarLength() {
            return carLength;
        }

        public void setCarLength(String carLength) {
            this.carLength = carLength;
        }

        public String getLoadWeight() {
            return loadWeight;
        }

        public void setLoadWeight(String loadWeight) {
            this.loadWeight = loadWeight;
        }

        public String getCarPhoto() {
            return carPhoto;
        }

        public void setCarPhoto(String carPhoto) {
            this.carPhoto = carPhoto;
        }

        public String getCarSourceId() {
            return carSourceId;
        }

        public void setCarSourceId(String carSourceId) {
            this.carSourceId = carSourceId;
        }

        public String getInfoContent() {
            return infoContent;
        }

        public void setInfoContent(String infoContent) {
            this.infoContent = infoContent;
        }

        public String getCarType() {
            return carType;
        }

        public void setCarType(String carType) {
            this.carType = carType;
        }

        public String getDrivingLicensePhoto() {
            return drivingLicensePhoto;
        }

        public void setDrivingLicensePhoto(String drivingLicensePhoto) {
            this.drivingLicensePhoto = drivingLicensePhoto;
        }

        public String getLinkMobile1() {
            return linkMobile1;
        }

        public void setLinkMobile1(String linkMobile1) {
            this.linkMobile1 = linkMobile1;
        }

        public String getIsAuth() {
            return isAuth;
        }

        public void setIsAuth(String isAuth) {
            this.isAuth = isAuth;
        }

        public String getPublisher() {
            return publisher;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public String getFavoriteId() {
            return favoriteId;
        }

        public void setFavoriteId(String favoriteId) {
            this.favoriteId = favoriteId;
        }

        public String getDriveAge() {
            return driveAge;
        }

        public void setDriveAge(String driveAge) {
            this.driveAge = driveAge;
        }

        public String getDriverLocationName() {
            return driverLocationName;
        }

        public void setDriverLocationName(String driverLocationName) {
            this.driverLocationName = driverLocationName;
        }

        public String getDriverLocationTime() {
            return driverLocationTime;
        }

        public void setDriverLocationTime(String driverLocationTime) {
            this.driverLocationTime = driverLocationTime;
        }

        public String getUserPhoto() {
            return userPhoto;
        }

        public void setUserPhoto(String userPhoto) {
            this.userPhoto = userPhoto;
        }

        public long getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(long publishTime) {
            // Accepts any long, including negative values; no range check is made.
            this.publishTime = publishTime;
        }

        public double getTransportDistance() {
            return transportDistance;
        }

        public void setTransportDistance(double transportDistance) {
            // Any double is accepted, including NaN or negative values; nothing here checks the
            // range.
            this.transportDistance = transportDistance;
        }

        public String getLinkMan() {
            return linkMan;
        }

        public void setLinkMan(String linkMan) {
            this.linkMan = linkMan;
        }
    }
}
