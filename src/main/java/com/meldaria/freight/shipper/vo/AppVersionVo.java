/*
 * Response of the app version check: code and msg report the request result, and appInfo carries a
 * version string and a download URL. The fields have getters only, with no setters or constructor,
 * so this class never assigns them itself.
 */
package com.meldaria.freight.shipper.vo;

/**
 * 应用版本检查的返回
 */
public class AppVersionVo {
    private String code;
    private String msg;
    private AppInfo appInfo;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public static class AppInfo {
        private String appVersion;
        private String downloadUrl;

        public String getAppVersion() {
            return appVersion;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
