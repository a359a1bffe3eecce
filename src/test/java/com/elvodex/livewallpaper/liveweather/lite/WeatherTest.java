package com.elvodex.livewallpaper.liveweather.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.elvodex.livewallpaper.location.LocationUtils;
import com.elvodex.livewallpaper.tools.Utils;
import com.elvodex.livewallpaper.weathertools.GoogleWeatherService;
import com.elvodex.livewallpaper.weathertools.WeatherCurrentCondition;
import com.elvodex.livewallpaper.weathertools.WeatherForecastCondition;
import com.elvodex.livewallpaper.weathertools.WeatherSet;
import com.elvodex.livewallpaper.weathertools.WeatherUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The weather: by location, by typed city, forecast day, fetching off. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest extends WallpaperHost {

	Callable<Boolean> toastContains(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The latest toast is null until one has been shown, hence the null check before
				// contains.
				return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text);
			}
		};
	}

	/** Waits out the scene's three-second guard between fetches, which reads the wall clock. */
	void later() throws InterruptedException {
		Thread.sleep(3000);
	}

	@Test
	public void locationFixBringsTheWeather() throws Exception {
		// a wallpaper destroyed while its fetch runs arms no refresh
		startEngine();
		fix("Dallas", "TX");
		// Running the looper after the fix starts the fetch; the engine is then destroyed while it
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
		WeatherScene first = scene();
		engine.onDestroy();
		// Polls for up to ten seconds, 200 steps of 50 ms, until the result message is queued on
		// the destroyed scene's handler, then runs the looper so that message is handled.
		for (int i = 0; i < 200 && !first.handlerNotify.hasMessages(WeatherScene.MSG_WEATHER_FOUND); i++)
			Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(first.handlerNotify.hasCallbacks(first.startReceivingLocationUpdates));

		startEngine();
		// A new engine shows loading until a fix arrives.
		assertTrue((Boolean) field(inset(), "mWeatherLoading"));
		fix("Dallas", "TX");
		waitFor(toastContains("Weather retrieved for Dallas, TX\nCurrent condition: Sunny"));
		WeatherScene scene = scene();
		assertEquals(WeatherScene.CLEAR, scene.currentWeather);
		assertEquals(R.drawable.bg_clear_windy_partlycloud, prefs().getInt("background", 0));
		waitFor(insetLoaded());
		assertEquals("Dallas, TX", field(inset(), "mCityText"));
		assertEquals("Condition: Sunny", field(inset(), "mConditionText"));
		assertEquals("75\u00B0F", field(inset(), "mTempText"));
		assertNotNull(field(inset(), "mConditionImage"));

		// With no interval set, the refresh falls due after an hour, 3600000 ms: still pending 10
		// seconds before. later() clears the three-second guard so the refresh can fetch once the
		// rest of the time is idled.
		idleFor(3600000 - 10000);
		assertTrue(scene.handlerNotify.hasCallbacks(scene.startReceivingLocationUpdates));
		later();
		idleFor(10000);
		assertFalse(scene.handlerNotify.hasCallbacks(scene.startReceivingLocationUpdates));

		// a fix while offline arms the next refresh
		shadowOf((ConnectivityManager) context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		fix("Dallas", "TX");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(scene.handlerNotify.hasCallbacks(scene.startReceivingLocationUpdates));
	}

	@Test
	public void typedCityBringsTheWeatherOrTheErrors() throws Exception {
		upgrade();
		// With my location off, changing the typed city alone starts the fetch; no fix is given.
		prefs().edit().putBoolean("enable_my_location", false).putString("city_or_zip", "Seattle,WA").commit();
		startEngine();
		waitFor(toastContains("Weather retrieved for Seattle, WA"));
		assertEquals(WeatherScene.RAIN, scene().currentWeather);
		assertEquals(R.drawable.bg_cloudy_rain, prefs().getInt("background", 0));

		// Each city change waits out the guard first, otherwise the fetch would fall inside the
		// three seconds.
		later();
		prefs().edit().putString("city_or_zip", "Atlantis").commit();
		waitFor(toastContains("Invalid city or zip code entered"));
		assertTrue((Boolean) field(inset(), "mWeatherError"));

		later();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		prefs().edit().putString("city_or_zip", "Miami,FL").commit();
		// Offline, the failure toast is read just after the commit, with no waitFor, and a refresh
		// is armed.
		assertEquals("Unable to retrieve weather", ShadowToast.getTextOfLatestToast());
		assertTrue(scene().handlerNotify.hasCallbacks(scene().startReceivingLocationUpdates));
	}

	@Test
	public void forecastDayShowsThatDaysWeather() throws Exception {
		upgrade();
		// Day 2 means two days after today; the toast gives that day's full English name and the
		// inset gives the day's range instead of one temperature.
		prefs().edit().putString("choose_day", "2").commit();
		startEngine();
		fix("Dallas", "TX");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		String dayName = new SimpleDateFormat("EEEE", Locale.US).format(day.getTime());
		waitFor(toastContains("Weather retrieved for Dallas, TX\n" + dayName + "'s forecast: Thunderstorm"));
		assertEquals(WeatherScene.THUNDERSTORM, scene().currentWeather);
		waitFor(insetLoaded());
		assertEquals("Condition: Thunderstorm", field(inset(), "mConditionText"));
		assertEquals("58\u00B0F - 70\u00B0F", field(inset(), "mTempText"));

		prefs().edit().putBoolean("use_celsius", true).commit();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 58 to 70 °F reads as 14 to 21 °C.
				return "14\u00B0C - 21\u00B0C".equals(field(inset(), "mTempText"));
			}
		});
	}

	@Test
	public void fetchingOffShowsTheChosenWeather() {
		upgrade();
		// Weather type 6 with fetching off gives two bolts and 50 drops per layer and no snow, the
		// same counts as row 6 of the group table in WallpaperTest.
		prefs().edit().putBoolean("enable_get_weather", false).putString("weather", "6").commit();
		startEngine();
		assertEquals(2, ((LightningGroup) field(scene(), "lightningGroup")).numPerLayer);
		assertEquals(50, ((RainGroup) field(scene(), "rainGroup")).numRainPerLayer);
		assertEquals(0, ((SnowGroup) field(scene(), "snowGroup")).numSnowPerLayer);
		assertEquals(R.drawable.bg_heavyrain_thunderstorm, prefs().getInt("background", 0));
	}

	@Test
	public void conditionTextsMapToWeatherTypes() throws Exception {
		// An unknown text such as Volcanic Ash falls back to CLEAR.
		Object[][] table = { { "Sunny", WeatherScene.CLEAR }, { "Windy", WeatherScene.WINDY },
				{ "Partly Cloudy", WeatherScene.PARTLY_CLOUDY }, { "Overcast", WeatherScene.CLOUDY },
				{ "Light Rain", WeatherScene.RAIN }, { "Heavy Rain", WeatherScene.HEAVY_RAIN },
				{ "Chance of Storm", WeatherScene.THUNDERSTORM }, { "Flurries", WeatherScene.SNOW },
				{ "Heavy Snow", WeatherScene.HEAVY_SNOW }, { "Volcanic Ash", WeatherScene.CLEAR } };
		upgrade();
		prefs().edit().putBoolean("enable_get_weather", false).putString("weather", "5").commit();
		startEngine();
		WeatherScene scene = scene();
		for (Object[] row : table) {
			WeatherSet set = new WeatherSet();
			WeatherCurrentCondition current = new WeatherCurrentCondition();
			current.setCondition((String) row[0]);
			current.setIconURL(server.url());
			set.setWeatherCurrentCondition(current);
			// Each row's set is written into the scene's private field, then a choose_day change
			// makes the scene derive currentWeather from it again.
			java.lang.reflect.Field f = WeatherScene.class.getDeclaredField("mWeatherSet");
			f.setAccessible(true);
			f.set(scene, set);
			scene.onPreferenceChanged("choose_day");
			assertEquals((String) row[0], row[1], scene.currentWeather);
		}

		// Each condition text belongs to one weather type only
		Resources res = context.getResources();
		int[] arrays = { R.array.clear_weather_conditions, R.array.windy_weather_conditions,
				R.array.partly_cloudy_weather_conditions, R.array.cloudy_weather_conditions,
				R.array.rain_weather_conditions, R.array.heavy_rain_weather_conditions,
				R.array.thunderstorm_weather_conditions, R.array.snow_weather_conditions,
				R.array.heavy_snow_weather_conditions };
		List<String> all = new ArrayList<String>();
		for (int id : arrays)
			Collections.addAll(all, res.getStringArray(id));
		// Each condition text, upper-cased, must occur exactly once across the nine type arrays,
		// and the sizes must match, so the type arrays hold no text beyond the condition list.
		for (String text : res.getStringArray(R.array.weather_conditions))
			assertEquals(text, 1, Collections.frequency(all, text.toUpperCase(Locale.US)));
		assertEquals(res.getStringArray(R.array.weather_conditions).length, all.size());
	}

	@Test
	public void serviceParsesCurrentAndForecastOrNothingForAnUnknownPlace() throws Exception {
		WeatherSet set = GoogleWeatherService.getWeather("Denver,CO");
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		assertEquals("Denver, CO", set.city);
		assertEquals(ymd.format(Calendar.getInstance().getTime()), ymd.format(set.date));
		assertEquals("Heavy Snow", set.getWeatherCurrentCondition().getCondition());
		assertEquals(23, set.getWeatherCurrentCondition().getTempFahrenheit());
		// 23 °F gives (23 - 32) * 5 / 9, exactly -5 °C.
		assertEquals(-5, set.getWeatherCurrentCondition().getTempCelcius());
		assertTrue(set.getWeatherCurrentCondition().getIconURL().endsWith("/icons/heavy_snow.png"));
		assertEquals(4, set.getWeatherForecastConditions().size());
		// Forecast entry 1 is tomorrow, named with the three-letter English day.
		WeatherForecastCondition tomorrow = set.getWeatherForecastConditions().get(1);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(new SimpleDateFormat("EEE", Locale.US).format(day.getTime()), tomorrow.getDayofWeek());
		assertEquals("Flurries", tomorrow.getCondition());
		assertEquals("10\u00B0F - 25\u00B0F", tomorrow.getTempRangeFahrenheit());
		// 10 and 25 °F work out to -12.2 and -3.9 °C, shown as -12 and -3, cut toward zero.
		assertEquals("-12\u00B0C - -3\u00B0C", tomorrow.getTempRangeCelsius());

		WeatherSet unknown = GoogleWeatherService.getWeather("Atlantis");
		assertNull(unknown.getWeatherCurrentCondition());
		// An unknown place gives an empty set rather than null.
		assertEquals(0, unknown.getWeatherForecastConditions().size());
	}

	@Test
	public void weatherUtilsConvertAndNameDays() {
		// Results are cut toward zero: 100 °F is 37.8 °C giving 37, 0 °F is -17.8 giving -17, and
		// 37 °C is 98.6 °F giving 98.
		assertEquals(37, WeatherUtils.fahrenheitToCelsius(100));
		assertEquals(-17, WeatherUtils.fahrenheitToCelsius(0));
		assertEquals(98, WeatherUtils.celsiusToFahrenheit(37));
		assertEquals("Tuesday", WeatherUtils.abbrToFullName("tues"));
		assertEquals("Thursday", WeatherUtils.abbrToFullName("Thu"));
		assertEquals("Saturday", WeatherUtils.abbrToFullName("Sat"));
		// An abbreviation it does not know gives Saturday.
		assertEquals("Saturday", WeatherUtils.abbrToFullName("???"));
	}

	@Test
	public void locationUtilsGiveCityAndStateOrNull() {
		// HostGeocoder gives the same answer for any coordinates, so only the city and state set
		// by fix matter; an empty answer or a failing lookup both give null.
		fix("Austin", "TX");
		assertEquals("Austin, TX", LocationUtils.coordinatesToCityAndState(context, 30.27, -97.74));
		HostGeocoder.answer = new ArrayList<android.location.Address>();
		assertNull(LocationUtils.coordinatesToCityAndState(context, 0, 0));
		HostGeocoder.failing = true;
		assertNull(LocationUtils.coordinatesToCityAndState(context, 0, 0));
	}

	@Test
	public void utilsGiveColoursAndRandomFloats() {
		float[] orange = Utils.colorToRGBA(Utils.COLOR_ORANGE);
		// 0.94921875 is 243/256, and the alpha is always 1.
		assertEquals(0.94921875f, orange[0], 0);
		assertEquals(1f, orange[3], 0);
		// A colour code it does not know gives zero for red, green and blue.
		float[] unknown = Utils.colorToRGBA(42);
		assertEquals(0f, unknown[0] + unknown[1] + unknown[2], 0);
		assertEquals(1f, Utils.rgbToRgba(new float[] { 0.1f, 0.2f, 0.3f, 0.4f })[3], 0);
		Random random = new Random(7);
		// A hundred draws from a fixed seed, each in [2, 6).
		for (int i = 0; i < 100; i++) {
			float f = Utils.getRandomFloat(random, 2, 6);
			assertTrue(f >= 2 && f < 6);
		}
	}
}
