/*
 * Fetches the weather XML for one place and fills a WeatherSet through a SAX handler. Start tags
 * of the three section elements set flags; current and forecast sections also add a fresh
 * condition object. The data attribute of each nested element then goes to the object of the
 * section that is open, and end tags clear the flags. The stream is closed whether or not parsing
 * succeeds, and I/O errors, parse errors and bad numbers all reach the caller as exceptions.
 */
package com.elvodex.livewallpaper.weathertools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the weather for a city or zip code from Google's XML weather API:
 * &lt;xml_api_reply&gt;&lt;weather&gt; with forecast_information, current_conditions and
 * forecast_conditions, each value in a data attribute. An unknown place gives a problem_cause
 * and no current conditions.
 */
public class GoogleWeatherService {
	/** System property that holds the service's address, read at each call. */
	public static final String URL_PROPERTY = "weather.service.url";
	public static final String DEFAULT_URL = "http://www.google.com/ig/api";

	public static WeatherSet getWeather(String cityOrZip) throws ParserConfigurationException,
			SAXException, IOException {
		// The base address is the URL_PROPERTY system property if set, else DEFAULT_URL. The place
		// is URL-encoded as UTF-8, so New York becomes New+York.
		String url = System.getProperty(URL_PROPERTY, DEFAULT_URL) + "?weather="
				+ URLEncoder.encode(cityOrZip, "UTF-8");
		final WeatherSet weatherSet = new WeatherSet();
		InputStream is = new URL(url).openStream();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(is), new DefaultHandler() {
				// Flags for the open section; outside all three sections they are false, so data
				// found there is ignored.
				boolean inForecastInfo, inCurrent, inForecast;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attrs) {
					String data = attrs.getValue("data");
					if (qName.equals("forecast_information")) {
						inForecastInfo = true;
					} else if (qName.equals("current_conditions")) {
						inCurrent = true;
						// Each current_conditions element replaces any earlier current condition
						// in the set.
						weatherSet.setWeatherCurrentCondition(new WeatherCurrentCondition());
					} else if (qName.equals("forecast_conditions")) {
						inForecast = true;
						// Each forecast_conditions element adds a new day, and the nested elements
						// that follow fill the last day added.
						weatherSet.getWeatherForecastConditions().add(new WeatherForecastCondition());
					} else if (data == null) {
						return;
					} else if (inForecastInfo) {
						if (qName.equals("city"))
							weatherSet.setCity(data);
						else if (qName.equals("forecast_date"))
							weatherSet.setDate(data);
					} else if (inCurrent) {
						WeatherCurrentCondition cc = weatherSet.getWeatherCurrentCondition();
						// temp_f and temp_c go through Integer.parseInt, so a value such as 7.5
						// throws NumberFormatException and aborts the whole parse.
						if (qName.equals("condition"))
							cc.setCondition(data);
						else if (qName.equals("temp_f"))
							cc.setTempFahrenheit(Integer.parseInt(data));
						else if (qName.equals("temp_c"))
							cc.setTempCelcius(Integer.parseInt(data));
						else if (qName.equals("icon"))
							cc.setIconURL(data);
					} else if (inForecast) {
						WeatherForecastCondition fc = weatherSet.getLastWeatherForecastCondition();
						// low and high go into the Fahrenheit fields as given; getTempRangeCelsius
						// converts them later.
						if (qName.equals("day_of_week"))
							fc.setDayofWeek(data);
						else if (qName.equals("low"))
							fc.setTempMinFahrenheit(Integer.parseInt(data));
						else if (qName.equals("high"))
							fc.setTempMaxFahrenheit(Integer.parseInt(data));
						else if (qName.equals("icon"))
							fc.setIconURL(data);
						else if (qName.equals("condition"))
							fc.setCondition(data);
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					// Only the three section tags matter here; closing a nested element leaves the
					// flags as they are.
					if (qName.equals("forecast_information"))
						inForecastInfo = false;
					else if (qName.equals("current_conditions"))
						inCurrent = false;
					else if (qName.equals("forecast_conditions"))
						inForecast = false;
				}
			});
		} finally {
			is.close();
		}
		return weatherSet;
	}
}
