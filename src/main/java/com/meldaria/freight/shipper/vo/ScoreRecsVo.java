/*
 * Carries one page of score records with a status code, a message and a total page count; each
 * ScoreRecs entry gives an item name, a score value and the time it was earned, all as text.
 */
package com.meldaria.freight.shipper.vo;

import java.util.List;

public class ScoreRecsVo {
	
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


	public List<ScoreRecs> getUserScoreRecs() {
		return userScoreRecs;
	}

	public void setUserScoreRecs(List<ScoreRecs> userScoreRecs) {
		this.userScoreRecs = userScoreRecs;
	}
	
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	private String code;
	private String msg;
	private List<ScoreRecs> userScoreRecs;
     
	/**
	 * Static nested, so entries need no ScoreRecsVo instance.
	 */
	public static  class ScoreRecs{

		public String getScoreItemName() {
			return scoreItemName;
		}

		public void setScoreItemName(String scoreItemName) {
			this.scoreItemName = scoreItemName;
		}

		public String getScoreValue() {
			return scoreValue;
		}

		public void setScoreValue(String scoreValue) {
			this.scoreValue = scoreValue;
		}
		
		/**
		 * Because the field itself is named getScoreTime, its getter reads getGetScoreTime, and
		 * bean tools see a property called getScoreTime.
		 */
		public String getGetScoreTime() {
			return getScoreTime;
		}

		public void setGetScoreTime(String getScoreTime) {
			this.getScoreTime = getScoreTime;
		}

		private String scoreItemName;
		private String scoreValue;
		private String getScoreTime;
	}
	
	
      
}
