/*
 * Stand-in for Google's weather API, which is gone: a small weather server on localhost for the
 * tests and the wallpaper's start. GoogleWeatherService's address setting (the system property
 * weather.service.url) points at it.
 *   GET /ig/api?weather=PLACE  the API's XML for a place of the table below; an unknown place
 *                              answers with problem_cause and no conditions.
 *   GET /icons/NAME.png        a small PNG of one solid circle, a colour for each condition.
 */
package com.elvodex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.imageio.ImageIO;

public class WeatherServer {
	/**
	 * City, postal code, current condition, °F, humidity, wind, then low, high and condition for
	 * each of the four forecast days, today first.
	 */
	static final String[][] PLACES = {
		{ "Dallas, TX", "75201", "Sunny", "75", "40%", "S at 10 mph",
			"60", "80", "Sunny", "62", "78", "Partly Cloudy", "58", "70", "Thunderstorm", "55", "68", "Rain" },
		{ "Seattle, WA", "98101", "Light Rain", "52", "88%", "SW at 8 mph",
			"45", "54", "Rain", "44", "52", "Showers", "40", "50", "Cloudy", "41", "53", "Mostly Sunny" },
		{ "Denver, CO", "80202", "Heavy Snow", "23", "80%", "N at 15 mph",
			"15", "28", "Snow", "10", "25", "Flurries", "20", "35", "Clear", "25", "40", "Windy" },
		{ "Miami, FL", "33101", "Thunderstorm", "86", "75%", "E at 12 mph",
			"75", "88", "Chance of Storm", "76", "89", "Heavy Rain", "77", "90", "Overcast", "76", "87", "Sunny" },
	};

	private final HttpServer server;

	public WeatherServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/ig/api", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				String place = query == null ? "" : URLDecoder.decode(query.replaceFirst("^weather=", ""), "UTF-8");
				send(exchange, "text/xml; charset=UTF-8", weatherXml(place).getBytes("UTF-8"));
			}
		});
		server.createContext("/icons/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				send(exchange, "image/png", icon(path.substring(path.lastIndexOf('/') + 1)));
			}
		});
		server.start();
	}

	/** The address for GoogleWeatherService, e.g. http://localhost:8080/ig/api */
	public String url() {
		return base() + "/ig/api";
	}

	private String base() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	static String[] find(String place) {
		String wanted = place.replace(" ", "").toLowerCase(Locale.US);
		for (String[] row : PLACES) {
			if (wanted.equals(row[0].replace(" ", "").toLowerCase(Locale.US)) || wanted.equals(row[1]))
				return row;
		}
		return null;
	}

	String weatherXml(String place) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><xml_api_reply version=\"1\"><weather>");
		String[] row = find(place);
		if (row == null) {
			xml.append("<problem_cause data=\"\"/>");
		} else {
			Calendar day = Calendar.getInstance();
			SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.US);
			int f = Integer.parseInt(row[3]);
			xml.append("<forecast_information>").append(data("city", row[0])).append(data("postal_code", row[1]))
				.append(data("forecast_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime())))
				.append(data("unit_system", "US")).append("</forecast_information>");
			xml.append("<current_conditions>").append(data("condition", row[2])).append(data("temp_f", row[3]))
				.append(data("temp_c", String.valueOf(Math.round((f - 32) * 5 / 9f))))
				.append(data("humidity", "Humidity: " + row[4])).append(data("icon", iconUrl(row[2])))
				.append(data("wind_condition", "Wind: " + row[5])).append("</current_conditions>");
			for (int i = 6; i < 18; i += 3) {
				xml.append("<forecast_conditions>").append(data("day_of_week", dayName.format(day.getTime())))
					.append(data("low", row[i])).append(data("high", row[i + 1]))
					.append(data("icon", iconUrl(row[i + 2]))).append(data("condition", row[i + 2]))
					.append("</forecast_conditions>");
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return xml.append("</weather></xml_api_reply>").toString();
	}

	private static String data(String element, String value) {
		return "<" + element + " data=\"" + value + "\"/>";
	}

	private String iconUrl(String condition) {
		return base() + "/icons/" + condition.toLowerCase(Locale.US).replace(' ', '_') + ".png";
	}

	/** A 40 by 40 PNG with one solid circle whose colour follows the icon's name. */
	static byte[] icon(String name) throws IOException {
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.8f, 0.95f));
		g.fillOval(2, 2, 36, 36);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
