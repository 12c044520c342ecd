/*
 * Holds one page of waybill entries with a status code and a total page count. Each Wait entry
 * carries a waybill number, haulier fields, a vehicle number, car type names, coordinates, a
 * located place and time, a creation time and an auth flag.
 */
package com.meldaria.freight.shipper.vo;

import java.io.Serializable;
import java.util.List;

public class WaitVo implements Serializable{

	private static final long serialVersionUID = 1L;

	private String code;
	private String totalPageNum;
	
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

	public List<Wait> getNoDealWaybillDetails() {
		return noDealWaybillDetails;
	}

	public void setNoDealWaybillDetails(List<Wait> noDealWaybillDetails) {
		this.noDealWaybillDetails = noDealWaybillDetails;
	}

	private List<Wait> noDealWaybillDetails;

	/**
	 * As an inner class, every Wait needs an enclosing WaitVo (vo.new Wait()) and keeps a hidden
	 * reference to it, so serializing a single entry also writes that WaitVo and its whole list.
	 */
	public  class Wait implements Serializable{
		
		private static final long serialVersionUID = 1L;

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

		/**
		 * Both times are primitive longs, so they read 0 when unset rather than null; this class
		 * fixes no unit for them.
		 */
		private long createTime;
		private long locateTime;
		private String waybillNo;
		private String locationName;
		public String getIdCarNo() {
			return idCarNo;
		}

		public void setIdCarNo(String idCarNo) {
			this.idCarNo = idCarNo;
		}

		private String haulier;
		private String haulierName;
		private String haulierPhone;
		private String idCarNo;
		private String locationUrl;
		/**
		 * The getter returns this same array, so writing into it changes the entry; after a null
		 * is set, getCarTypeName returns null rather than an empty array.
		 */
		private String[] carTypeName;

		public String[] getCarTypeName() {
			return carTypeName;
		}

		public void setCarTypeName(String[] carTypeName) {
			this.carTypeName = carTypeName;
		}

		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		/**
		 * Coordinates are text and must be parsed before use; for a null or blank value, a parse
		 * such as Double.parseDouble throws.
		 */
		private String longitude;
		private String latitude;


		public String getIsAuth() {
			return isAuth;
		}

		public void setIsAuth(String isAuth) {
			this.isAuth = isAuth;
		}

		private String isAuth;


		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}
		
		public String getWaybillNo() {
			return waybillNo;
		}
		public void setWaybillNo(String waybillNo) {
			this.waybillNo = waybillNo;
		}
		public String getHaulier() {
			return haulier;
		}
		public void setHaulier(String haulier) {
			this.haulier = haulier;
		}
		public String getHaulierName() {
			return haulierName;
		}
		public void setHaulierName(String haulierName) {
			this.haulierName = haulierName;
		}
		public String getHaulierPhone() {
			return haulierPhone;
		}
		public void setHaulierPhone(String haulierPhone) {
			this.haulierPhone = haulierPhone;
		}
		public String getLocationUrl() {
			return locationUrl;
		}
		public void setLocationUrl(String locationUrl) {
			this.locationUrl = locationUrl;
		}
	}
}
