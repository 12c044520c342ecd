/*
 * Describes one page of nearby vehicles with a status code, a total page count and a total count.
 * For each vehicle, a PlatformCars entry holds the driver's profile, the vehicle's data, its
 * distance, and the place and time it was last located. Every field is public as well as having a
 * getter and setter, so code may read or write a field directly and the accessors add no checks.
 * Both classes implement Serializable, so the whole result can be handed on as one serialized
 * value as long as the list implementation is serializable too.
 */
package com.meldaria.freight.shipper.vo;

import java.io.Serializable;
import java.util.List;

public class NearCars  implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * The page count is text, like the other counts here, so paging logic must parse it and handle
	 * null.
	 */
	public String totalPageNum;

	public String getTotalPageNum() {
		return totalPageNum;
	}

	public void setTotalPageNum(String totalPageNum) {
		this.totalPageNum = totalPageNum;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<PlatformCars> getNearCarsOfPlatformList() {
		return nearCarsOfPlatformList;
	}

	public void setNearCarsOfPlatformList(List<PlatformCars> nearCarsOfPlatformList) {
		this.nearCarsOfPlatformList = nearCarsOfPlatformList;
	}

	public String getNearCarsCount() {
		return nearCarsCount;
	}

	public void setNearCarsCount(String nearCarsCount) {
		this.nearCarsCount = nearCarsCount;
	}

	public String code;
	/**
	 * Reached either directly or through getNearCarsOfPlatformList; both ways share the same list
	 * reference and neither makes a copy.
	 */
	public List<PlatformCars> nearCarsOfPlatformList;
	/**
	 * Stored apart from the list and never checked against nearCarsOfPlatformList.size(), so
	 * callers should not assume the two agree.
	 */
	public String nearCarsCount;
	
	/**
	 * Static nested, so an entry is built and serialized on its own without an enclosing NearCars
	 * instance.
	 */
	public static class PlatformCars implements Serializable{
		private static final long serialVersionUID = 1L;
		public String id;
		/**
		 * Distance is text and this class gives no unit; sorting by it needs numeric parsing,
		 * because string order puts "10" before "9".
		 */
		public String distance;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String driver;
		public String carNo;
		public String carLengthName;
		public String loadWeight;
		public String carPhoto;
		public String driverPhone;
		public String carTypeCode;
		public String carTypeName;
		public String drivAge;
		public String drivingLicensePhoto;
		public String realName;
		public String mobilePhone;
		public String idcardNo;
		public String resume;
		public String driverRunCityCode;
		public String driverRunCityName;
		public String locationName;
		/**
		 * The only primitive field in the entry, so it reads 0 when unset rather than null; this
		 * class fixes no unit for it.
		 */
		public long locateTime;
		public String locationUrl;
		public String userPhoto;
		
		public String getUserPhoto() {
			return userPhoto;
		}

		public void setUserPhoto(String userPhoto) {
			this.userPhoto = userPhoto;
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

		public String getCarLengthName() {
			return carLengthName;
		}

		public void setCarLengthName(String carLengthName) {
			this.carLengthName = carLengthName;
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

		public String getCarTypeCode() {
			return carTypeCode;
		}

		public void setCarTypeCode(String carTypeCode) {
			this.carTypeCode = carTypeCode;
		}

		public String getCarTypeName() {
			return carTypeName;
		}

		public void setCarTypeName(String carTypeName) {
			this.carTypeName = carTypeName;
		}

		public String getDrivingLicensePhoto() {
			return drivingLicensePhoto;
		}

		public void setDrivingLicensePhoto(String drivingLicensePhoto) {
			this.drivingLicensePhoto = drivingLicensePhoto;
		}

		public String getRealName() {
			return realName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public String getMobilePhone() {
			return mobilePhone;
		}

		public void setMobilePhone(String mobilePhone) {
			this.mobilePhone = mobilePhone;
		}

		public String getIdcardNo() {
			return idcardNo;
		}

		public void setIdcardNo(String idcardNo) {
			this.idcardNo = idcardNo;
		}

		public String getDrivAge() {
			return drivAge;
		}

		public void setDrivAge(String drivAge) {
			this.drivAge = drivAge;
		}

		public String getResume() {
			return resume;
		}

		public void setResume(String resume) {
			this.resume = resume;
		}

		public String getDriverRunCityCode() {
			return driverRunCityCode;
		}

		public void setDriverRunCityCode(String driverRunCityCode) {
			this.driverRunCityCode = driverRunCityCode;
		}

		public String getDriverRunCityName() {
			return driverRunCityName;
		}

		public void setDriverRunCityName(String driverRunCityName) {
			this.driverRunCityName = driverRunCityName;
		}

		public String getLocationName() {
			return locationName;
		}

		public void setLocationName(String locationName) {
			this.locationName = locationName;
		}

		public long getLocateTime() {
			return locateTime;
		}

		public void setLocateTime(long locateTime) {
			this.locateTime = locateTime;
		}

		public String getLocationUrl() {
			return locationUrl;
		}

		public void setLocationUrl(String locationUrl) {
			this.locationUrl = locationUrl;
		}

		public String getDistance() {
			return distance;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}
		
		/**
		 * Declared as a String rather than a boolean, so any check must compare text values; an
		 * unset field is null.
		 */
		public String isAuth;

		public String getIsAuth() {
			return isAuth;
		}

		public void setIsAuth(String isAuth) {
			this.isAuth = isAuth;
		}
		
	}
}
