/*
 * Carries a status code, a page count and a list of monitor car entries for adding monitored cars;
 * it has only the implicit no-argument constructor, so each field starts null until its setter
 * runs.
 */
package com.meldaria.freight.shipper.vo;

import java.util.List;

/**
 * @ClassName: AddMonitorCarVo
 * @Description: 添加监控车辆Vo
 */
public class AddMonitorCarVo {
    /**
     * Unlike AddCarVo, the code here is a String, so compare it with equals rather than ==.
     */
    private String code;
    private String totalPageNum;// 分页总页数
    private List<MonitorCarsVo.MonitorCars> addMonitorCars;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTotalPageNum() {
        return totalPageNum;
    }

    public void setTotalPageNum(String totalPageNum) {
        this.totalPageNum = totalPageNum;
    }

    public List<MonitorCarsVo.MonitorCars> getAddMonitorCars() {
        return addMonitorCars;
    }

    public void setAddMonitorCars(List<MonitorCarsVo.MonitorCars> addMonitorCars) {
        this.addMonitorCars = addMonitorCars;
    }
}
