package com.elvodex.livewallpaper.weathertools;

public class WeatherUtils {
	final static float convert = 1.8f; //conversion factor 
	
	/**
	 * convert temperature from F to C
	 * @param tFahrenheit
	 */
	public static int fahrenheitToCelsius(int tFahrenheit){
		// The int cast truncates toward zero: 100F gives 37.78, stored as 37; 0F gives -17.78,
		// stored as -17.
		return (int)((float)(tFahrenheit - 32)/convert);
	}
	/**
	 * convert temperature from C to F
	 * @param tCelsius
	 */
	public static int celsiusToFahrenheit(int tCelsius){
		// Truncates as well: 37C gives 98.6, stored as 98.
		return (int)(convert * tCelsius + 32);
	}
	
	/**
	 * convert day of week in abbr. form to full name
	 * 		(e.g., Mon->Monday / Thu->Thursday)
	 * @param dayOfWeek
	 */
	public static String abbrToFullName(String dayOfWeek){
		// Matching ignores case; a null dayOfWeek throws NullPointerException.
		String fullDayOfWeek = null;
		if(dayOfWeek.equalsIgnoreCase("Sun")){
			fullDayOfWeek = "Sunday";
		}else if(dayOfWeek.equalsIgnoreCase("Mon")){
			fullDayOfWeek = "Monday";
		}else if(dayOfWeek.equalsIgnoreCase("Tues") || dayOfWeek.equalsIgnoreCase("Tue")){
			fullDayOfWeek = "Tuesday";
		}else if(dayOfWeek.equalsIgnoreCase("Wed")){
			fullDayOfWeek = "Wednesday";	
		}else if(dayOfWeek.equalsIgnoreCase("Thu")){
			fullDayOfWeek = "Thursday";
		}else if(dayOfWeek.equalsIgnoreCase("Fri")){
			fullDayOfWeek = "Friday";
		}else{
			// Any unmatched text, not only "Sat", maps to Saturday.
			fullDayOfWeek = "Saturday";
		}
		return fullDayOfWeek;
	}
}
