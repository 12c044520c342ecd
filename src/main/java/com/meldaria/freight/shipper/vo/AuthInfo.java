/*
 * Response of the authentication query: code and msg report the request result, authStatus gives
 * the state, and userInfo holds the company name, the corporation and three photo fields. Every
 * field is read through a getter only.
 */
package com.meldaria.freight.shipper.vo;

/**
 * 认证信息的返回：authStatus 0未认证 1认证中 2已认证 3未通过
 */
public class AuthInfo {
    private String code;
    private String msg;
    /**
     * Kept as a string, so it has to be compared with the text values "0" to "3", not with
     * numbers.
     */
    private String authStatus;
    private UserAuth userInfo;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public UserAuth getUserInfo() {
        return userInfo;
    }

    public static class UserAuth {
        private String enterpriseName;
        private String corporation;
        private String licensePhoto;
        private String idcardPhoto;
        private String enterprisePhoto;

        public String getEnterpriseName() {
            return enterpriseName;
        }

        public String getCorporation() {
            return corporation;
        }

        public String getLicensePhoto() {
            return licensePhoto;
        }

        public String getIdcardPhoto() {
            return idcardPhoto;
        }

        public String getEnterprisePhoto() {
            return enterprisePhoto;
        }
    }
}
