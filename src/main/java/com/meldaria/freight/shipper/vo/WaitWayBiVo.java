/*
 * Holds one page of unprocessed waybills. A page count and a code are kept as text. A list of
 * inner waybill records goes with them, each carrying places, content, identifiers, goods class, a
 * count and a numeric distance.
 */
package com.meldaria.freight.shipper.vo;

import java.io.Serializable;
import java.util.List;

public class WaitWayBiVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The page count is a String, so callers must parse it before doing arithmetic; it stays null
	 * until set.
	 */
	private String totalPageNum;
	/**
	 * The setter stores the given list reference itself, so later changes made through either side
	 * show up in the other.
	 */
	private List<WaitWayBi> noDealWaybills;
	private String code;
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
	
	public List<WaitWayBi> getNoDealWaybills() {
		return noDealWaybills;
	}

	public void setNoDealWaybills(List<WaitWayBi> noDealWaybills) {
		this.noDealWaybills = noDealWaybills;
	}
	
	//未处理运单实体类
	public class WaitWayBi implements Serializable{
		
		private static final long serialVersionUID = 1L;
		/**
		 * The field is public and also has getDistance and setDistance, so direct writes and the
		 * setter change the same value; it is 0.0 until set.
		 */
		public double distance;
		private String fromPlace;
		private String toPlace;
		private String infoContent;
		private String publishId;
		private String goodsClass;
		private String infoId;
		private String totalNum;
		
		public String getFromPlace() {
			return fromPlace;
		}
		public void setFromPlace(String fromPlace) {
			this.fromPlace = fromPlace;
		}
		public String getToPlace() {
			return toPlace;
		}
		public void setToPlace(String toPlace) {
			this.toPlace = toPlace;
		}
		public String getInfoContent() {
			return infoContent;
		}
		public void setInfoContent(String infoContent) {
			this.infoContent = infoContent;
		}
		public String getPublishId() {
			return publishId;
		}
		public void setPublishId(String publishId) {
			this.publishId = publishId;
		}
		public String getGoodsClass() {
			return goodsClass;
		}
		public void setGoodsClass(String goodsClass) {
			this.goodsClass = goodsClass;
		}
		public String getInfoId() {
			return infoId;
		}
		public void setInfoId(String infoId) {
			this.infoId = infoId;
		}
		public String getTotalNum() {
			return totalNum;
		}
		public void setTotalNum(String totalNum) {
			this.totalNum = totalNum;
		}
		
		public double getDistance() {
			return distance;
		}
		public void setDistance(double distance) {
			this.distance = distance;
		}
	}

}
