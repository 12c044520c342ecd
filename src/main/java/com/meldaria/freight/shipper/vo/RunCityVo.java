/*
 * Carries a status code and a list of Runcity entries, each linking a user id to one run city with
 * its id, city code, parent name and a province code. Both classes override toString for readable
 * output, and neither is Serializable.
 */
package com.meldaria.freight.shipper.vo;

import java.util.List;

public class RunCityVo {
	
	private String code;
	private List<Runcity> runCityList;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public List<Runcity> getRunCityList() {
		return runCityList;
	}

	public void setRunCityList(List<Runcity> runCityList) {
		this.runCityList = runCityList;
	}

	@Override
	public String toString() {
		// Printing the list calls each element's toString, so code "0" with one entry prints as
		// RunCity [code=0, runCityList=[runcity [userId=..., ...]]]; null fields print as the text
		// null.
		return "RunCity [code=" + code + ", runCityList=" + runCityList + "]";
	}


	public static class Runcity {
		private String userId;
		private String runCity;
		private String runCityParentName;
		private String runCityId;
		private String cityCode;
		private String toProvinceCode;
		
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getRunCity() {
			return runCity;
		}
		public void setRunCity(String runCity) {
			this.runCity = runCity;
		}
		public String getRunCityParentName() {
			return runCityParentName;
		}
		public void setRunCityParentName(String runCityParentName) {
			this.runCityParentName = runCityParentName;
		}
		public String getRunCityId() {
			return runCityId;
		}
		public void setRunCityId(String runCityId) {
			this.runCityId = runCityId;
		}
		public String getCityCode() {
			return cityCode;
		}
		public void setCityCode(String cityCode) {
			this.cityCode = cityCode;
		}
		public String getToProvinceCode() {
			return toProvinceCode;
		}

		public void setToProvinceCode(String toProvinceCode) {
			this.toProvinceCode = toProvinceCode;
		}
		@Override
		public String toString() {
			// Lists every field in declaration order with nothing masked, so all stored values
			// appear wherever this string is logged.
			return "runcity [userId=" + userId + ", runCity=" + runCity + ", runCityParentName=" + runCityParentName
					+ ", runCityId=" + runCityId + ", cityCode=" + cityCode + ", toProvinceCode=" + toProvinceCode + "]";
		}  
	}
}
