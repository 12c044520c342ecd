/*
 * Holds a paged list of score-exchange gift entries together with the account's score, a status
 * code, a message and a page count. The outer object and its nested Kind entries both implement
 * Serializable, so the whole response can be passed on as one serialized value.
 */
package com.meldaria.freight.shipper.vo;

import java.io.Serializable;
import java.util.List;

public class IntegrationShop implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a String, like every numeric-looking field here, so comparing it with a gift's
	 * exchangeScore needs parsing first, and the caller must handle null and non-numeric text.
	 */
	private String accountScore;
	
	public String getAccountScore() {
		return accountScore;
	}

	public void setAccountScore(String accountScore) {
		this.accountScore = accountScore;
	}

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

	public List<Kind> getScoreGifts() {
		return scoreGifts;
	}

	public void setScoreGifts(List<Kind> scoreGifts) {
		this.scoreGifts = scoreGifts;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	private String code;
	private String totalPageNum;
	/**
	 * Holds Kind entries; for this object to serialize, the List implementation stored here must
	 * itself be Serializable, as ArrayList is.
	 */
	private List<Kind> scoreGifts;
	private String msg;
	
	/**
	 * Static nested, so a Kind can be built without an IntegrationShop instance and serializes
	 * without pulling in an outer object.
	 */
	public static class Kind implements Serializable{

		private static final long serialVersionUID = 1L;
		
		private String mark;
		private String surplusNum;
		

		public String getMark() {
			return mark;
		}
		public void setMark(String mark) {
			this.mark = mark;
		}
		public String getSurplusNum() {
			return surplusNum;
		}
		public void setSurplusNum(String surplusNum) {
			this.surplusNum = surplusNum;
		}
		private String exchangeScore;
		private String price;
		private String scoreGiftButton;
		private String giftName;
		private String giftType;
		private String totalNum;
		private String giftImg;
		private String id;
		public String getExchangeScore() {
			return exchangeScore;
		}
		public void setExchangeScore(String exchangeScore) {
			this.exchangeScore = exchangeScore;
		}
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public String getScoreGiftButton() {
			return scoreGiftButton;
		}
		public void setScoreGiftButton(String scoreGiftButton) {
			this.scoreGiftButton = scoreGiftButton;
		}
		public String getGiftName() {
			return giftName;
		}
		public void setGiftName(String giftName) {
			this.giftName = giftName;
		}
		public String getGiftType() {
			return giftType;
		}
		public void setGiftType(String giftType) {
			this.giftType = giftType;
		}
		public String getTotalNum() {
			return totalNum;
		}
		public void setTotalNum(String totalNum) {
			this.totalNum = totalNum;
		}
		public String getGiftImg() {
			return giftImg;
		}
		public void setGiftImg(String giftImg) {
			this.giftImg = giftImg;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
	}	
      
}
