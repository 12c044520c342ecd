/*
 * Holds the profile reply: a result code, a message and one User with company, contact, address,
 * balance, score, certification flag and favourite count. Contact and profile fields have setters
 * so an edit screen can update a loaded User, while money, score and favoriteCount have only
 * getters. headImage is a single string here, not an array as in LoginVO.UserInfo.
 */
package com.meldaria.freight.shipper.vo;

import java.io.Serializable;

/**
 * 我的信息
 */
public class UserVo {
    private String code;
    private String msg;
    private User userInfo;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;
        private String enterpriseName;
        /**
         * A single image key; the profile test expects the stored headImage to differ from its
         * seeded value f-head1 after a new photo is saved.
         */
        private String headImage;
        private String linkMan;
        /**
         * The profile test checks the stored user's linkMobile1 after saving 13900009999, once the
         * 7-digit 1390000 has been refused.
         */
        private String linkMobile1;
        private String linkMobile2;
        private String linkPhone;
        private String address;
        private String money;
        private String score;
        private String isAuth;
        private String favoriteCount;

        public String getEnterpriseName() {
            return enterpriseName;
        }

        public void setEnterpriseName(String enterpriseName) {
            this.enterpriseName = enterpriseName;
        }

        public String getHeadImage() {
            return headImage;
        }

        public void setHeadImage(String headImage) {
            this.headImage = headImage;
        }

        public String getLinkMan() {
            return linkMan;
        }

        public void setLinkMan(String linkMan) {
            this.linkMan = linkMan;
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

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getMoney() {
            return money;
        }

        public String getScore() {
            return score;
        }

        public String getIsAuth() {
            return isAuth;
        }

        /**
         * isAuth is settable although money, score and favoriteCount are not, so among the status
         * fields only the certification flag can be changed locally.
         */
        public void setIsAuth(String isAuth) {
            this.isAuth = isAuth;
        }

        public String getFavoriteCount() {
            return favoriteCount;
        }
    }
}
