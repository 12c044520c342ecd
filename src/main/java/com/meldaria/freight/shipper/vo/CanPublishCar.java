/*
 * Lists cars that can be used directly when publishing a goods source: an outer holder pairs a
 * status code with a list of PublishCar entries. Each entry carries a car's id, driver, plate,
 * length, load, photo ids, contact phone and type. Both classes are Serializable with a fixed
 * serialVersionUID and have only all-argument constructors, so every instance is built whole and
 * then adjusted through setters. toString on the holder prints the list, which in turn calls each
 * PublishCar's toString.
 */
package com.meldaria.freight.shipper.vo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 可直接发布货源的车辆列表
 *
 */
public class CanPublishCar implements Serializable{

    /**
     * Fixing the id at 1L keeps it from changing when the field list changes, so serialized forms
     * stay readable across edits as long as the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;
    private String code;
    /**
     * Serializing the holder also serializes this list, so the list implementation and each
     * PublishCar must be Serializable; PublishCar is.
     */
    private List<PublishCar> publishCars;


    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public List<PublishCar> getPublishCars() {
        return publishCars;
    }
    public void setPublishCars(List<PublishCar> publishCars) {
        this.publishCars = publishCars;
    }



    /**
     * Passing null for publishCars leaves getPublishCars returning null, so callers that iterate
     * it must check first.
     */
    public CanPublishCar(String code, List<PublishCar> publishCars) {
        super();
        this.code = code;
        this.publishCars = publishCars;
    }



    @Override
    public String toString() {
        return "CanPublishCar [code=" + code + ", publishCars=" + publishCars + "]";
    }



    public static class PublishCar implements Serializable{

        private static final long serialVersionUID = 1L;
        private String id;
        private String driver; //司机
        private String carNo; //车牌号码
        private String carLength; //车长需求
        private String loadWeight; //载重
        private String carPhoto; //车辆照片的ID
        private String driverPhone; //司机或联系人手机号
        private String carTypeName; //车型需求
        /**
         * The array is stored and returned by reference, so changes made through the getter's
         * result show up in this object.
         */
        private String[] showCarPhotIds; //展示的车辆照片和行驶证ID
        private String carTypeCode; //车型

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDriver() {
            return driver;
        }

        public void setDriver(String driver) {
            this.driver = driver;
        }

        public String getCarNo() {
            return carNo;
        }

        public void setCarNo(String carNo) {
            this.carNo = carNo;
        }

        public String getCarLength() {
            return carLength;
        }

        public void setCarLength(String carLength) {
            this.carLength = carLength;
        }

        public String getLoadWeight() {
            return loadWeight;
        }

        public void setLoadWeight(String loadWeight) {
            this.loadWeight = loadWeight;
        }

        public String getCarPhoto() {
            return carPhoto;
        }

        public void setCarPhoto(String carPhoto) {
            this.carPhoto = carPhoto;
        }

        public String getDriverPhone() {
            return driverPhone;
        }

        public void setDriverPhone(String driverPhone) {
            this.driverPhone = driverPhone;
        }

        public String getCarTypeName() {
            return carTypeName;
        }

        public void setCarTypeName(String carTypeName) {
            this.carTypeName = carTypeName;
        }

        public String[] getShowCarPhotIds() {
            return showCarPhotIds;
        }

        public void setShowCarPhotIds(String[] showCarPhotIds) {
            this.showCarPhotIds = showCarPhotIds;
        }

        public String getCarTypeCode() {
            return carTypeCode;
        }

        public void setCarTypeCode(String carTypeCode) {
            this.carTypeCode = carTypeCode;
        }

        /**
         * Nine of the ten parameters are Strings in a fixed order, so swapping two of them
         * compiles and silently stores values in the wrong fields; match the field order above.
         */
        public PublishCar(String id, String driver, String carNo, String carLength, String loadWeight,
                          String carPhoto, String driverPhone, String carTypeName, String[] showCarPhotIds,
                          String carTypeCode) {
            super();
            this.id = id;
            this.driver = driver;
            this.carNo = carNo;
            this.carLength = carLength;
            this.loadWeight = loadWeight;
            this.carPhoto = carPhoto;
            this.driverPhone = driverPhone;
            this.carTypeName = carTypeName;
            this.showCarPhotIds = showCarPhotIds;
            this.carTypeCode = carTypeCode;
        }


        @Override
        public String toString() {
            // Arrays.toString prints the photo id contents, where concatenating the array directly
            // would show only its type and hash; the printed label reads publishCar.
            return "publishCar [id=" + id + ", driver=" + driver + ", carNo=" + carNo + ", carLength=" + carLength
                    + ", loadWeight=" + loadWeight + ", carPhoto=" + carPhoto + ", driverPhone=" + driverPhone
                    + ", carTypeName=" + carTypeName + ", showCarPhotIds=" + Arrays.toString(showCarPhotIds)
                    + ", carTypeCode=" + carTypeCode + "]";
        }


    }
}
