/*
 * Describes a region tree in which every City holds a list of child Cities, so its depth is not
 * capped, unlike BaseData.District, whose ChildDis entries end the tree at two levels.
 */
package com.meldaria.freight.shipper.vo;

import java.util.List;

/**
 * 基础数据中的三级地区
 */
public class CityVo {
    private List<City> districtList;

    public List<City> getDistrictList() {
        return districtList;
    }

    public static class City {
        private String distCode;
        private String distName;
        private String fullName;
        private List<City> childDistricts;

        public String getDistCode() {
            return distCode;
        }

        public String getDistName() {
            return distName;
        }

        /**
         * Only the name can be set after loading; code, full name and children stay as received.
         */
        public void setDistName(String distName) {
            this.distName = distName;
        }

        public String getFullName() {
            return fullName;
        }

        public List<City> getChildDistricts() {
            return childDistricts;
        }
    }
}
