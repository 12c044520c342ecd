/*
 * Gathers the many optional String results a call may return into one holder, such as status code,
 * message, error text, favorite id and unread counts. It declares no constructor, so each field
 * stays null until its setter runs, and callers read only the fields that apply to them.
 */
package com.meldaria.freight.shipper.vo;

/**
 * 异常时候返回消息的封装Vo
 *
 */
public class BackVo {

    /**
     * Both unread counts are kept as text, so a caller needing a number must parse it and handle
     * null when the count was never set.
     */
    private String carSourceFavoritesNum; //车源收藏未查看数量
    private String goodsSourceFavoritesNum; //货源收藏未查看数量
    private String dynamicPassword; //登录动态密码
    private String code;
    private String msg;
    private String favoriteId;
    private String error;
    private String protocolPhoto;
    private String success;//是否接单成功(action是confirmOrder接单成功,返回运单id;否则返回报错信息)
    /**
     * The flag is text, not a boolean, so test it with equals against "1" or "0" and allow for
     * null.
     */
    private String isJumpPage;// 是否要跳转页面(action是confirmGoodsOrder接单成功是否要跳转页面，1：是；0：否)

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

    public String getDynamicPassword() {
        return dynamicPassword;
    }

    public void setDynamicPassword(String dynamicPassword) {
        this.dynamicPassword = dynamicPassword;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getProtocolPhoto() {
        return protocolPhoto;
    }

    public void setProtocolPhoto(String protocolPhoto) {
        this.protocolPhoto = protocolPhoto;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getIsJumpPage() {
        return isJumpPage;
    }

    public void setIsJumpPage(String isJumpPage) {
        this.isJumpPage = isJumpPage;
    }
}
