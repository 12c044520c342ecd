/*
 * Holds the result of adding a car: an int status code, a car count kept as text and a message,
 * all set by the one constructor and then read or replaced through the accessors.
 */
package com.meldaria.freight.shipper.vo;

/**
 * 添加我的车辆Vo
 *
 */
public class AddCarVo {
    private int code;
    private String carCount;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getCarCount() {
        return carCount;
    }

    public void setCarCount(String carCount) {
        this.carCount = carCount;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


    /**
     * Declaring this constructor removes Java's implicit no-argument one, so every instance needs
     * all three values up front.
     */
    public AddCarVo(int code, String carCount, String msg) {
        super();
        this.code = code;
        this.carCount = carCount;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "AddCarVo [code=" + code + ", carCount=" + carCount + ", msg=" + msg + "]";
    }

}
