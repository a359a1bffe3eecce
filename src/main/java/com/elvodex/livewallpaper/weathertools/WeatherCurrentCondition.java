/*
 * Plain holder for the current conditions that GoogleWeatherService fills field by field: the
 * condition text, both temperatures in whole degrees, and the icon reference.
 */
package com.elvodex.livewallpaper.weathertools;

/**
 * The current conditions of a WeatherSet, as the weather service reports them.
 */
public class WeatherCurrentCondition {
	private String condition;
	/**
	 * Each temperature is stored as parsed, neither is derived from the other, and each stays 0 if
	 * its element is missing.
	 */
	private int tempFahrenheit;
	private int tempCelcius;
	private String iconURL;

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public int getTempFahrenheit() {
		return tempFahrenheit;
	}

	public void setTempFahrenheit(int tempFahrenheit) {
		this.tempFahrenheit = tempFahrenheit;
	}

	public int getTempCelcius() {
		return tempCelcius;
	}

	public void setTempCelcius(int tempCelcius) {
		this.tempCelcius = tempCelcius;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}
}
