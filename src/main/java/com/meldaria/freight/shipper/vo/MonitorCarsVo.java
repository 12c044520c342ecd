/*
 * Wraps one page of monitored vehicles with a status code and a total page count. Each MonitorCars
 * entry holds vehicle and driver fields plus two boolean flags, isCheck and isQuery, which default
 * to false and change only through their setters; neither class implements Serializable.
 */
package com.meldaria.freight.shipper.vo;

import java.util.List;

public class MonitorCarsVo {

	private String code;
	private String totalPageNum;
	private List<MonitorCars> monitorCars;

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

	public void setMonitorCars(List<MonitorCars> monitorCars) {
		this.monitorCars = monitorCars;
	}

    /**
     * Returns the stored list reference rather than a copy, so a caller's changes are seen by
     * every other holder of this object.
     */
    public List<MonitorCars> getMonitorCars() {
        return monitorCars;
    }

    /**
     * Static nested, so entries can be created without a MonitorCarsVo instance.
     */
    public static class MonitorCars{
	    private String monitorRecId;  //监控车辆ID
		private String driver;  //车主
		private String carTypeName;  //车类型
		private String carLengthName;  //车长
		private String carNo;  //车牌号
		private String carPhoto;  //车辆照片
		private String loadWeight;  //载重吨数
		private String carType;
		private String carId;  //车辆信息ID
		private String driverPhone;//司机电话
		/**
		 * Under JavaBeans naming, the accessors isCheck and setCheck expose this as a property
		 * called check, not isCheck, which matters to any tool that binds by bean property.
		 */
		private boolean isCheck;//是否被选择了
		private LbsLocation lbsLocation;//定位对象
		/**
		 * Like isCheck, this defaults to false and appears as a bean property named query through
		 * isQuery and setQuery.
		 */
		private boolean isQuery;
		
		public String getCarId() {
			return carId;
		}
		public void setCarId(String carId) {
			this.carId = carId;
		}
		public String getDriver() {
			return driver;
		}
		public void setDriver(String driver) {
			this.driver = driver;
		}
		public String getCarTypeName() {
			return carTypeName;
		}
		public void setCarTypeName(String carTypeName) {
			this.carTypeName = carTypeName;
		}
		public String getCarLengthName() {
			return carLengthName;
		}
		public void setCarLengthName(String carLengthName) {
			this.carLengthName = carLengthName;
		}
		public String getCarNo() {
			return carNo;
		}
		public void setCarNo(String carNo) {
			this.carNo = carNo;
		}
		public String getCarPhoto() {
			return carPhoto;
		}
		public void setCarPhoto(String carPhoto) {
			this.carPhoto = carPhoto;
		}
		public String getLoadWeight() {
			return loadWeight;
		}
		public void setLoadWeight(String loadWeight) {
			this.loadWeight = loadWeight;
		}
		public String getCarType() {
			return carType;
		}
		public void setCarType(String carType) {
			this.carType = carType;
		}
		public String getDriverPhone() {
			return driverPhone;
		}
		public void setDriverPhone(String driverPhone) {
			this.driverPhone = driverPhone;
		}
		public boolean isCheck() {
			return isCheck;
		}
		public void setCheck(boolean isCheck) {
			this.isCheck = isCheck;
		}
		public LbsLocation getLbsLocation() {
			return lbsLocation;
		}
		public void setLbsLocation(LbsLocation lbsLocation) {
			this.lbsLocation = lbsLocation;
		}
		public boolean isQuery() {
			return isQuery;
		}
		public void setQuery(boolean isQuery) {
			this.isQuery = isQuery;
		}
		public String getMonitorRecId() {
			return monitorRecId;
		}
		public void setMonitorRecId(String monitorRecId) {
			this.monitorRecId = monitorRecId;
		}
    } 
}
