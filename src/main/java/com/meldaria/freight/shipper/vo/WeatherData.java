/*
 * Serializable pair of a weather code and a temperature. Both are held as text, so any number
 * format is kept exactly as given.
 */
package com.meldaria.freight.shipper.vo;

import java.io.Serializable;

public class WeatherData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String weatherNo;
	private String temperature;
	
	public String getWeatherNo() {
		return weatherNo;
	}
	public void setWeatherNo(String weatherNo) {
		this.weatherNo = weatherNo;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	
}
