/*
 * Pairs a status code with a list of Version entries, each naming a base-data code and its version
 * string. Both classes have only all-argument constructors, so each object is created complete and
 * can be changed later through setters.
 */
package com.meldaria.freight.shipper.vo;

import java.util.List;

/**
 * 基础数据的VO
 *
 */
public class DataVersion {
    private String code;
    private List<Version> baseDatas;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<Version> getBaseDatas() {
        return baseDatas;
    }

    public void setBaseDatas(List<Version> baseDatas) {
        this.baseDatas = baseDatas;
    }


    public DataVersion(String code, List<Version> baseDatas) {
        super();
        this.code = code;
        this.baseDatas = baseDatas;
    }

    @Override
    public String toString() {
        return "DataVersion [code=" + code + ", baseDatas=" + baseDatas + "]";
    }

    /**
     * As a static nested class, a Version can be created without a DataVersion instance, as new
     * DataVersion.Version(version, dataCode).
     */
    public static class Version{
        private String version;
        private String dataCode;
        public String getVersion() {
            return version;
        }
        public void setVersion(String version) {
            this.version = version;
        }
        public String getDataCode() {
            return dataCode;
        }
        public void setDataCode(String dataCode) {
            this.dataCode = dataCode;
        }

        /**
         * Argument order is version first, then dataCode; both are Strings, so swapping them
         * compiles without error.
         */
        public Version(String version, String dataCode) {
            super();
            this.version = version;
            this.dataCode = dataCode;
        }

        @Override
        public String toString() {
            return "versions [version=" + version + ", dataCode=" + dataCode + "]";
        }
    }
}
