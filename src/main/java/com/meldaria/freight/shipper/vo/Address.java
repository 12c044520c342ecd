/*
 * Plain mutable holder for the province and city chosen in the region selector, each with a code,
 * a name and a full name. Every field stays null until its setter is called.
 */
package com.meldaria.freight.shipper.vo;

/**
 * 地区选择的结果：省、市的编码与名称
 */
public class Address {
    /**
     * Codes and names are stored as strings exactly as given. Nothing here checks that the city
     * belongs to the province.
     */
    private String provinceCode;
    private String provinceName;
    private String provinceFullName;
    private String cityCode;
    private String cityName;
    private String cityFullName;

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setProvinceFullName(String provinceFullName) {
        this.provinceFullName = provinceFullName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityFullName(String cityFullName) {
        this.cityFullName = cityFullName;
    }
}
