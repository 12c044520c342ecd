/*
 * Carries a status code and three money figures (filled, consumed and remaining), each kept as a
 * String, so callers must parse them before doing arithmetic; unlike several other value classes
 * here it is not Serializable.
 */
package com.meldaria.freight.shipper.vo;

public class MoeyVo {
	private String code;
	private String fillTotal;
	private String consumeTotal;
	private String remainMoney;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getFillTotal() {
		return fillTotal;
	}
	public void setFillTotal(String fillTotal) {
		this.fillTotal = fillTotal;
	}
	public String getConsumeTotal() {
		return consumeTotal;
	}
	public void setConsumeTotal(String consumeTotal) {
		this.consumeTotal = consumeTotal;
	}
	public String getRemainMoney() {
		return remainMoney;
	}
	public void setRemainMoney(String remainMoney) {
		this.remainMoney = remainMoney;
	}
	
}
