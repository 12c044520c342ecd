/*
 * Wraps a weather lookup result: an error text plus a WeatherData record, each null unless set.
 */
package com.meldaria.freight.shipper.vo;

public class WeatherVo {
   private String error;
   private WeatherData weatherInfo;
   
   
public String getError() {
	return error;
}
public void setError(String error) {
	this.error = error;
}
public WeatherData getWeatherInfo() {
	return weatherInfo;
}
public void setWeatherInfo(WeatherData weatherInfo) {
	this.weatherInfo = weatherInfo;
}
   
   
}
