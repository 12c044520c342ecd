/*
 * Holds a login reply: a result code, a message, and the signed-in user's UserInfo with account,
 * contact, company, region and image fields. All UserInfo values are strings except headImage,
 * which is an array, unlike the single headImage string in UserVo.User. Nothing here can be set
 * after loading, since there are only getters.
 */
package com.meldaria.freight.shipper.vo;

/**
 * 登录的返回
 */
public class LoginVO {
    private String code;
    private String msg;
    private UserInfo userInfo;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public static class UserInfo {
        private String userId;
        private String accountName;
        private String mobilePhone;
        private String nickName;
        private String realName;
        private String enterpriseName;
        private String corporation;
        private String linkman;
        private String linkPhone;
        private String linkMobile;
        private String email;
        private String resume;
        /**
         * belongArea is text while belongPCode, belongCCode and belongTCode are codes; the
         * company-info test expects belongTCode 330106 on the stored user after picking 浙江, 杭州,
         * 西湖.
         */
        private String belongArea;
        private String belongPCode;
        private String belongCCode;
        private String belongTCode;
        private String licensePhoto;
        private String[] headImage;
        /**
         * A string flag; the account tests set it to 1 on a stored user before the company-info
         * screen and expect 0 once that screen saves.
         */
        private String isJumpPage;

        public String getUserId() {
            return userId;
        }

        public String getAccountName() {
            return accountName;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public String getNickName() {
            return nickName;
        }

        public String getRealName() {
            return realName;
        }

        public String getEnterpriseName() {
            return enterpriseName;
        }

        public String getCorporation() {
            return corporation;
        }

        public String getLinkman() {
            return linkman;
        }

        public String getLinkPhone() {
            return linkPhone;
        }

        public String getLinkMobile() {
            return linkMobile;
        }

        public String getEmail() {
            return email;
        }

        public String getResume() {
            return resume;
        }

        public String getBelongArea() {
            return belongArea;
        }

        public String getBelongPCode() {
            return belongPCode;
        }

        public String getBelongCCode() {
            return belongCCode;
        }

        public String getBelongTCode() {
            return belongTCode;
        }

        public String getLicensePhoto() {
            return licensePhoto;
        }

        /**
         * Returns the array itself, so writing into it changes this UserInfo; it is null when no
         * images were supplied.
         */
        public String[] getHeadImage() {
            return headImage;
        }

        public String getIsJumpPage() {
            return isJumpPage;
        }
    }
}
