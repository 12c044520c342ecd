/*
 * Lists a driver's vehicles with a result code; each WaitCar gives an id, plate number, type name,
 * length and load weight, all as strings.
 */
package com.meldaria.freight.shipper.vo;

import java.util.List;

/**
 * 司机的车辆列表（成交时勾选）
 */
public class WaitCarVo {
    private String code;
    private List<WaitCar> cars;

    public String getCode() {
        return code;
    }

    public List<WaitCar> getCars() {
        return cars;
    }

    /**
     * Not Serializable, unlike CarVo.Cars, and it has no type or length codes, only the display
     * text.
     */
    public static class WaitCar {
        private String id;
        private String carNo;
        private String carTypeName;
        private String carLength;
        private String loadWeight;

        public String getId() {
            return id;
        }

        public String getCarNo() {
            return carNo;
        }

        public String getCarTypeName() {
            return carTypeName;
        }

        public String getCarLength() {
            return carLength;
        }

        public String getLoadWeight() {
            return loadWeight;
        }
    }
}
