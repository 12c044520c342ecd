/*
 * Holds the app's reference data in one object: a version string, a two-level region tree,
 * plate-prefix entries, vehicle types and lengths, and eight code/name lists for goods, units,
 * stock phrases and complaint items. Most lists share the WholeInfo code/name shape, CarType and
 * CarLength add nothing to it, and only CarNo uses its own field names. The top level has getters
 * only and no constructor, so its fields can only be filled by reflective field access such as
 * deserialization, and are read afterwards.
 */
package com.meldaria.freight.shipper.vo;

import java.util.List;

/**
 * 基础数据：地区、车型、车长、车牌、货物、单位、常用短语、投诉项
 */
public class BaseData {
    private String dataVersion;
    /**
     * Regions nest two levels deep here: each District holds ChildDis entries, and ChildDis has no
     * child list of its own.
     */
    private List<District> districtList;
    private List<CarNo> carNoList;
    private List<CarType> carTypeList;
    private List<CarLength> carLengthList;
    /**
     * These eight lists all use WholeInfo, so one routine reading valCode and valName can serve
     * any of them.
     */
    private List<WholeInfo> goodsTypeList;
    private List<WholeInfo> goodsNameList;
    private List<WholeInfo> goodsWeightUnitList;
    private List<WholeInfo> transportPriceUnitList;
    private List<WholeInfo> commonPhrasesCar;
    private List<WholeInfo> commonPhrasesGoods;
    private List<WholeInfo> goodsComplainItems;
    private List<WholeInfo> carComplainItems;

    public String getDataVersion() {
        return dataVersion;
    }

    public List<District> getDistrictList() {
        return districtList;
    }

    public List<CarNo> getCarNoList() {
        return carNoList;
    }

    public List<CarType> getCarTypeList() {
        return carTypeList;
    }

    public List<CarLength> getCarLengthList() {
        return carLengthList;
    }

    public List<WholeInfo> getGoodsTypeList() {
        return goodsTypeList;
    }

    public List<WholeInfo> getGoodsNameList() {
        return goodsNameList;
    }

    public List<WholeInfo> getGoodsWeightUnitList() {
        return goodsWeightUnitList;
    }

    public List<WholeInfo> getTransportPriceUnitList() {
        return transportPriceUnitList;
    }

    public List<WholeInfo> getCommonPhrasesCar() {
        return commonPhrasesCar;
    }

    public List<WholeInfo> getCommonPhrasesGoods() {
        return commonPhrasesGoods;
    }

    public List<WholeInfo> getGoodsComplainItems() {
        return goodsComplainItems;
    }

    public List<WholeInfo> getCarComplainItems() {
        return carComplainItems;
    }

    /**
     * distName and childDistricts have setters while distCode and fullName do not, so after
     * loading a caller may rename a region or swap its children, but its code stays as received.
     */
    public static class District {
        private String distCode;
        private String distName;
        private String fullName;
        private List<ChildDis> childDistricts;

        public String getDistCode() {
            return distCode;
        }

        public String getDistName() {
            return distName;
        }

        public void setDistName(String distName) {
            this.distName = distName;
        }

        public String getFullName() {
            return fullName;
        }

        /**
         * Returns the list object itself, not a copy, so edits to it change this District; it is
         * null until set.
         */
        public List<ChildDis> getChildDistricts() {
            return childDistricts;
        }

        public void setChildDistricts(List<ChildDis> childDistricts) {
            this.childDistricts = childDistricts;
        }

        public static class ChildDis {
            private String distCode;
            private String distName;
            private String fullName;

            public String getDistCode() {
                return distCode;
            }

            public String getDistName() {
                return distName;
            }

            public void setDistName(String distName) {
                this.distName = distName;
            }

            public String getFullName() {
                return fullName;
            }
        }
    }

    /**
     * Uses dataCode and dataName rather than valCode and valName, so it is not a WholeInfo and
     * needs its own handling.
     */
    public static class CarNo {
        private String dataCode;
        private String dataName;

        public String getDataCode() {
            return dataCode;
        }

        public String getDataName() {
            return dataName;
        }
    }

    /** Same code and name as WholeInfo, under the base data's own list. */
    public static class CarType extends WholeInfo {
    }

    /** Same code and name as WholeInfo, under the base data's own list. */
    public static class CarLength extends WholeInfo {
    }

    /**
     * Shared code/name pair; CarType and CarLength extend it without adding members, so anything
     * accepting a WholeInfo accepts them too.
     */
    public static class WholeInfo {
        private String valCode;
        private String valName;

        public String getValCode() {
            return valCode;
        }

        public void setValCode(String valCode) {
            this.valCode = valCode;
        }

        public String getValName() {
            return valName;
        }

        public void setValName(String valName) {
            this.valName = valName;
        }
    }
}
