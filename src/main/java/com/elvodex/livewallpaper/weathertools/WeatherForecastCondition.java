/*
 * Holds one forecast day filled by GoogleWeatherService and formats its low and high as text in
 * Fahrenheit or Celsius.
 */
package com.elvodex.livewallpaper.weathertools;

/**
 * One forecast day of a WeatherSet. The service gives the low and high in Fahrenheit.
 */
public class WeatherForecastCondition {
	private String dayofWeek;
	/**
	 * Only Fahrenheit is stored; Celsius is worked out each time it is asked for.
	 */
	private int tempMinFahrenheit;
	private int tempMaxFahrenheit;
	private String iconURL;
	private String condition;

	public String getDayofWeek() {
		return dayofWeek;
	}

	public void setDayofWeek(String dayofWeek) {
		this.dayofWeek = dayofWeek;
	}

	public void setTempMinFahrenheit(int tempMinFahrenheit) {
		this.tempMinFahrenheit = tempMinFahrenheit;
	}

	public void setTempMaxFahrenheit(int tempMaxFahrenheit) {
		this.tempMaxFahrenheit = tempMaxFahrenheit;
	}

	/** e.g. "52°F - 70°F" */
	public String getTempRangeFahrenheit() {
		return tempMinFahrenheit + "\u00B0F - " + tempMaxFahrenheit + "\u00B0F";
	}

	public String getTempRangeCelsius() {
		// Each end of the range goes through WeatherUtils.fahrenheitToCelsius and is joined the
		// same way as the Fahrenheit range, with °C in place of °F.
		return WeatherUtils.fahrenheitToCelsius(tempMinFahrenheit) + "\u00B0C - "
				+ WeatherUtils.fahrenheitToCelsius(tempMaxFahrenheit) + "\u00B0C";
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
