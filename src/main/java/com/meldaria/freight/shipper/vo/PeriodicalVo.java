/*
 * Holds a list of periodical entries with a status code, an entry count and a data version string.
 * Each entry carries its number, an index number, a related id, its owning product and a details
 * URL.
 */
package com.meldaria.freight.shipper.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, as is its nested Periodical, which holds a reference to it.
 */
public class PeriodicalVo implements Serializable {

	private String code;
	private String periodicalCount;
	/**
	 * The count and the list are stored separately and never compared here, so periodicalCount
	 * need not match periodicals.size().
	 */
	private List<Periodical> periodicals;
	private String dataVersion;
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPeriodicalCount() {
		return periodicalCount;
	}

	public void setPeriodicalCount(String periodicalCount) {
		this.periodicalCount = periodicalCount;
	}

	public List<Periodical> getPeriodicals() {
		return periodicals;
	}

	public void setPeriodicals(List<Periodical> periodicals) {
		this.periodicals = periodicals;
	}

	public String getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(String dataVersion) {
		this.dataVersion = dataVersion;
	}

	/**
	 * As an inner class, a Periodical can only be created from an existing PeriodicalVo, as vo.new
	 * Periodical(), and serializing a single entry also writes its enclosing PeriodicalVo along
	 * with that object's whole list.
	 */
	public class Periodical  implements Serializable{

		private static final long serialVersionUID = 1L;
		private String periodicalNo;
		private String attRefId;
		private String indexNo;
		private String belongProduct;
		private String detailsUrl;

		
		public String getDetailsUrl() {
			return detailsUrl;
		}

		public void setDetailsUrl(String detailsUrl) {
			this.detailsUrl = detailsUrl;
		}

		public String getBelongProduct() {
			return belongProduct;
		}

		public void setBelongProduct(String belongProduct) {
			this.belongProduct = belongProduct;
		}

		public String getPeriodicalNo() {
			return periodicalNo;
		}

		public void setPeriodicalNo(String periodicalNo) {
			this.periodicalNo = periodicalNo;
		}

		public String getAttRefId() {
			return attRefId;
		}

		public void setAttRefId(String attRefId) {
			this.attRefId = attRefId;
		}


		public String getIndexNo() {
			return indexNo;
		}

		public void setIndexNo(String indexNo) {
			this.indexNo = indexNo;
		}
	}
	
}
