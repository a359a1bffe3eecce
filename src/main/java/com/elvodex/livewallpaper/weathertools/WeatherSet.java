/*
 * Holds one weather report: a city, a parsed date, an optional current condition and an ordered
 * list of forecast conditions. Callers fill the list through the list object the getter returns.
 * toString summarises the city and date, plus the condition and Fahrenheit temperature when a
 * current condition is set.
 */
package com.elvodex.livewallpaper.weathertools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WeatherSet {
	private WeatherCurrentCondition myCurrentCondition = null;
	/**
	 * Created up front and never replaced, so the getter never returns null and additions go
	 * straight into this instance.
	 */
	private ArrayList<WeatherForecastCondition> myForecastConditions = new ArrayList<WeatherForecastCondition>();
	public String city;
	public Date date;
	/**
	 * A single formatter shared by every instance, expecting a four-digit year, month and day
	 * joined by dashes.
	 */
	private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	
	//======================================================================
	//getters
	public WeatherCurrentCondition getWeatherCurrentCondition () {
		return myCurrentCondition;
	}
	//setters
	public void setWeatherCurrentCondition (WeatherCurrentCondition wCC) {
		myCurrentCondition = wCC;
	}

	//======================================================================
	//getters	
	public ArrayList<WeatherForecastCondition> getWeatherForecastConditions () {
		return myForecastConditions;
		
	}
	
	/*
	 * return the last weather forecast condition
	 */
	public WeatherForecastCondition getLastWeatherForecastCondition(){
		// Throws IndexOutOfBoundsException when no forecast has been added yet; "last" means the
		// most recently appended entry.
		return myForecastConditions.get(myForecastConditions.size()-1);
	}
	
	public void setCity(String city){
		this.city = city;
	}
	
	/**
	 * If parsing fails, the exception is swallowed and date keeps its previous value, or null if
	 * it was never set.
	 */
	public void setDate(String date){
		try {
			this.date = SIMPLE_DATE_FORMAT.parse(date);
		} catch (ParseException pe) {
		}
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("city: " + city);
		sb.append(", date: " + date);
		// The current condition is optional, so it is checked before being read.
		if(myCurrentCondition != null){
			sb.append(", condition: " + myCurrentCondition.getCondition());
			sb.append(", temperature: " + myCurrentCondition.getTempFahrenheit() + "F");
		}
		return sb.toString();
	}
}
