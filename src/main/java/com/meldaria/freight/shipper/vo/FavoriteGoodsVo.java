/*
 * Holds one page of goods-source favorites in the same outer shape as the car-source list: status
 * code, message, total page count, unread favorite counts for both kinds, and a list of
 * FavoriteGood entries. Each entry gives a goods source's route, goods name and type, weight and
 * volume with unit names, and price with its unit. It also gives the needed car length and type as
 * codes and names, and up to three contact numbers. No constructor is declared, so everything
 * starts unset and is filled through public fields or setters, which touch the same storage.
 */
package com.meldaria.freight.shipper.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 货源收藏列表封装Vo
 *
 */
public class FavoriteGoodsVo implements Serializable {

    /**
     * Serializing the outer object also writes each FavoriteGood, which is Serializable, as the
     * list elements must be.
     */
    private static final long serialVersionUID = 1L;
    /**
     * code is a String; compare it with equals.
     */
    public String code;
    public String carSourceFavoritesNum;
    public String goodsSourceFavoritesNum;
    /**
     * The page count is text; parse it before use, and null means it was never set.
     */
    public String totalPageNum; //总页数
    /**
     * setFavorites keeps the given list itself, so later edits to that list appear through
     * getFavorites.
     */
    public List<FavoriteGood> favorites;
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

    public List<FavoriteGood> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<FavoriteGood> favorites) {
        this.favorites = favorites;
    }

    /**
     * As in Favoritecar, two fields, isAuth and transportDistance, are private and reachable only
     * through accessors; the rest are public as well.
     */
    public static class FavoriteGood implements Serializable{

        private static final long serialVersionUID = 1L;
        public String enterpriseName; //企业名称
        public String fromPlace; //出发地点
        public String toPlace; //目的地点
        public String goodsSourceId; //货源ID
        public String infoContent; //描述
        public String linkMan;//发布人（企业名称、联系人或手机号码）
        /**
         * Primitive long, so an unset publish time reads 0 and cannot be told apart from a real
         * zero.
         */
        public long publishTime;//发布时间
        public String userId; //用户id
        /**
         * isAuth is a String, not a boolean, so checks need equals against the text value and must
         * allow for null.
         */
        private String isAuth; //用户是否认证，true认证过，false未认证
        /**
         * carLengthNeed and carTypeNeed hold codes while the Name fields hold display names; the
         * two are set independently, so nothing keeps them matched.
         */
        public String carLengthNeed; //车长需求
        public String carTypeNeed; //车型需求
        public String carLengthNeedName; //车长需求名称
        public String carTypeNeedName; // 车型需求名称
        /**
         * Any of the three contact fields may be null, so a caller showing a number should check
         * each one.
         */
        public String linkMobile1; //手机1
        public String linkMobile2; //手机2
        public String linkPhone; //固定电话
        /**
         * Each amount is text with its unit in a separate name field: price goes with
         * priceUnitName, weight with weightUnitName and volume with volumeUnitName; nothing here
         * converts or checks them.
         */
        public String price; //单价
        /**
         * goodsType is compared as text, e.g. equals("1"), not as an int.
         */
        public String goodsType; //货物类型(1 普通货物 2 箱柜货物)
        public String goodsName; //货物名称
        public String priceUnitName; //价格单位名称
        public String volumeUnitName; //体积单位名称
        public String weightUnitName; //重量单位名称
        public String weight; //重量
        public String volume; //体积
        /**
         * isStruct is text; compare its values with equals, and null means unset.
         */
        public String isStruct; //运费具体价格是否私密  1 公开 2 私密
        public String goodsTypeName;//货物类型名称
        public String favoriteId;//货物收藏ID
        public String goodsClass; //用来判断货物无法抢单
        /**
         * Defaults to 0.0 when never set; the setter accepts any double, including negative values
         * or NaN.
         */
        private double transportDistance; //预计运输距离

        public String getGoodsTypeName() {
            return goodsTypeName;
        }

        public void setGoodsTypeName(String goodsTypeName) {
            this.goodsTypeName = goodsTypeName;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getEnterpriseName() {
            return enterpriseName;
        }

        public void setEnterpriseName(String enterpriseName) {
            this.enterpriseName = enterpriseName;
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

        public String getInfoContent() {
            return infoContent;
        }

        public void setInfoContent(String infoContent) {
            this.infoContent = infoContent;
        }

        public String getLinkMan() {
            return linkMan;
        }

        public void setLinkMan(String linkMan) {
            this.linkMan = linkMan;
        }

        public long getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(long publishTime) {
            this.publishTime = publishTime;
        }

        public String getCarLengthNeed() {
            return carLengthNeed;
        }

        public void setCarLengthNeed(String carLengthNeed) {
            this.carLengthNeed = carLengthNeed;
        }

        public String getCarTypeNeed() {
            return carTypeNeed;
        }

        public void setCarTypeNeed(String carTypeNeed) {
            this.carTypeNeed = carTypeNeed;
        }

        public String getCarLengthNeedName() {
            return carLengthNeedName;
        }

        public void setCarLengthNeedName(String carLengthNeedName) {
            this.carLengthNeedName = carLengthNeedName;
        }

        public String getCarTypeNeedName() {
            return carTypeNeedName;
        }

        public void setCarTypeNeedName(String carTypeNeedName) {
            this.carTypeNeedName = carTypeNeedName;
        }

        public String getLinkMobile1() {
            return linkMobile1;
        }

        public void setLinkMobile1(String linkMobile1) {
            this.linkMobile1 = linkMobile1;
        }

        public String getLinkMobile2() {
            return linkMobile2;
        }

        public void setLinkMobile2(String linkMobile2) {
            this.linkMobile2 = linkMobile2;
        }

        public String getLinkPhone() {
            return linkPhone;
        }

        public void setLinkPhone(String linkPhone) {
            this.linkPhone = linkPhone;
        }

        public String getGoodsSourceId() {
            return goodsSourceId;
        }

        public void setGoodsSourceId(String goodsSourceId) {
            this.goodsSourceId = goodsSourceId;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getGoodsType() {
            return goodsType;
        }

        /**
         * No check restricts the value to 1 or 2; any string is stored.
         */
        public void setGoodsType(String goodsType) {
            this.goodsType = goodsType;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public String getPriceUnitName() {
            return priceUnitName;
        }

        public void setPriceUnitName(String priceUnitName) {
            this.priceUnitName = priceUnitName;
        }

        public String getVolumeUnitName() {
            return volumeUnitName;
        }

        public void setVolumeUnitName(String volumeUnitName) {
            this.volumeUnitName = volumeUnitName;
        }

        public String getWeightUnitName() {
            return weightUnitName;
        }

        public void setWeightUnitName(String weightUnitName) {
            this.weightUnitName = weightUnitName;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public String getIsStruct() {
            return isStruct;
        }

        /**
         * Any string is stored; nothing limits it to 1 or 2.
         */
        public void setIsStruct(String isStruct) {
            this.isStruct = isStruct;
        }

        public String getFavoriteId() {
            return favoriteId;
        }

        public void setFavoriteId(String favoriteId) {
            this.favoriteId = favoriteId;
        }

        public String getGoodsClass() {
            return goodsClass;
        }

        public void setGoodsClass(String goodsClass) {
            this.goodsClass = goodsClass;
        }

        public String getIsAuth() {
            return isAuth;
        }

        public void setIsAuth(String isAuth) {
            this.isAuth = isAuth;
        }

        public double getTransportDistance() {
            return transportDistance;
        }

        public void setTransportDistance(double transportDistance) {
            this.transportDistance = transportDistance;
        }
    }
}
