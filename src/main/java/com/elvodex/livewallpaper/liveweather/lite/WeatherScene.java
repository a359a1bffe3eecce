/*
 * Drives a live-wallpaper weather scene: each frame it stacks a background, four cloud and
 * precipitation groups, and an info inset, and it keeps the shown weather in step with a fetched
 * report. A fetch starts in retrieveLocationAndWeather, either by asking for a location fix
 * (answered in onLocationChanged) or by reading a manual city from preferences, and the network
 * call then runs on a worker thread. The worker posts a message to handlerNotify, whose handler
 * calls onWeatherRetrieved to map the condition text to one of nine weather codes, store a
 * background choice in shared preferences and pass the code to the groups. Most outcomes arm a
 * delayed refresh through rescheduleWeather, and onDestroy stops that timer and the location
 * updates.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.widget.Toast;

import com.elvodex.livewallpaper.location.LocationUtils;
import com.elvodex.livewallpaper.weathertools.GoogleWeatherService;
import com.elvodex.livewallpaper.weathertools.WeatherSet;
import com.elvodex.livewallpaper.weathertools.WeatherUtils;

import java.io.IOException;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Registers itself with LocationManager as the listener, so the location callbacks below arrive on
 * this object.
 */
public class WeatherScene extends Sprite implements LocationListener{
	private static final String LOGTAG = "WeatherScene";
	
	/**
	 * Weather types
	 */
	static final int CLEAR          = 0;
	/**
	 * onWeatherRetrieved tests the codes in this order, so an earlier code wins when a condition
	 * string is listed under more than one code; setWeatherCondition folds the nine codes into
	 * four backgrounds.
	 */
	static final int WINDY          = 1;
	static final int PARTLY_CLOUDY  = 2;
	static final int CLOUDY         = 3;
	static final int RAIN           = 4;
	static final int HEAVY_RAIN     = 5;
	static final int THUNDERSTORM   = 6;
	static final int SNOW           = 7;
	static final int HEAVY_SNOW     = 8;
	
	/**
	 * Handler message types
	 */
	static final int MSG_LOCATION_ERROR = 20;
	/**
	 * Values of Message.what for handlerNotify; the worker thread and retrieveLocationAndWeather
	 * send them.
	 */
	static final int MSG_LOCATION_FOUND = 30;
	static final int MSG_WEATHER_ERROR  = 40;
	static final int MSG_WEATHER_FOUND  = 50;
	
	private Background background = null;
	
	/**
	 * Types of precipitation / cloud objects
	 */
	private CloudGroup cloudGroup = null;
	private RainGroup  rainGroup = null;
	private LightningGroup lightningGroup = null;
	private SnowGroup   snowGroup = null;
	
	private WeatherInset inset = null;
	
	/*
	 * Location / weather objects and variables
	 */
	private LocationManager mLocationManager = null;
	private WeatherSet mWeatherSet = null;
	/**
	 * Starts as CLEAR and changes only when a report is matched in onWeatherRetrieved.
	 */
	int currentWeather = CLEAR;
	/**
	 * Filled from reverse geocoding or the manual city preference, then read by the worker thread
	 * in getWeather.
	 */
	String currentCity = null;
	
	boolean reloadBg = false;
	/**
	 * Set by onDestroy; handlerNotify drops every message once it is true.
	 */
	boolean destroyed = false;
	
	/**
	 * Every sprite is built before the fetch starts, because retrieveLocationAndWeather can call
	 * setWeatherCondition at once, and that method uses the groups.
	 */
	public WeatherScene(Context context, ResourceManager rm, Random rng) {
		super(context, rm, rng);
		background = new Background(context, rm, rng);
		cloudGroup = new CloudGroup(context, rm, rng);
		rainGroup  = new RainGroup(context, rm, rng);
		lightningGroup = new LightningGroup(context, rm, rng);
		snowGroup  = new SnowGroup(context, rm, rng);
		inset      = new WeatherInset(context, rm);
		
		/*
		 * Get the current weather information
		 */
		retrieveLocationAndWeather();
				
	}
	
	@Override
	public void draw(Canvas c, float xOffset){		
		background.draw(c, xOffset);
		
		// Each layer is drawn for all four groups before the next layer, so the layer-3 pieces of
		// any group cover the layer-1 and layer-2 pieces of every group.
		lightningGroup.drawLayer1(c, xOffset);
		cloudGroup.drawLayer1(c, xOffset);
		rainGroup.drawLayer1(c, xOffset);
		snowGroup.drawLayer1(c, xOffset);
		
		lightningGroup.drawLayer2(c, xOffset);
		cloudGroup.drawLayer2(c, xOffset);
		rainGroup.drawLayer2(c, xOffset);
		snowGroup.drawLayer2(c, xOffset);

		// Front layer
		lightningGroup.drawLayer3(c, xOffset);
		cloudGroup.drawLayer3(c, xOffset);
		rainGroup.drawLayer3(c, xOffset);
		snowGroup.drawLayer3(c, xOffset);
		
		// Weather info inset on top
		inset.draw(c);
	}
	
	@Override
	public void update(float xOffset){
		super.update(xOffset);
	}
	
	@Override
	public void resetPosition(float baseLeft, float baseTop){
		// Passes the new origin to every sprite except the inset, which is only told that the
		// surface changed.
		background.resetPosition(baseLeft, baseTop);
		lightningGroup.resetPosition(baseLeft, baseTop);
		cloudGroup.resetPosition(baseLeft, baseTop);
		rainGroup.resetPosition(baseLeft, baseTop);
		snowGroup.resetPosition(baseLeft, baseTop);
		inset.onSurfaceChanged();
	}
	
	/**
	 * Changes the visibility of the scene and certain animations
	 * @param visible Whether or not the scene is visible
	 */
	public void onVisibilityChanged(boolean visible){
		background.onVisibilityChanged(visible);
		lightningGroup.onVisibilityChanged(visible);
	}
	
	public void onDestroy(){
		// A fetch still running reports to a destroyed scene, which ignores it
		destroyed = true;
		//Remove updates on the timer
		handlerNotify.removeCallbacks(startReceivingLocationUpdates);
		
		// Remove location updates
		if(mLocationManager != null){
			// Unregistering matters when a fix is still pending. Nulling the manager makes a later
			// retrieve fetch the service again.
			mLocationManager.removeUpdates(this);
			mLocationManager = null;
		}
	}
	
	public void onPreferenceChanged(String key){
		/**
		 * Allow the background and inset to respond to changes as well
		 */
		background.onPreferenceChanged(key);
		inset.loadPreferences(key);
		
		// Was a weather or location setting changed, if so, retrieve the weather again.
		if(key.equals("weather")            || 
		   key.equals("enable_my_location") || 
		   key.equals("city_or_zip")        ||
		   key.equals("enable_get_weather")){
			// retrieveLocationAndWeather is throttled to one pull per 3 s, so if two of these keys
			// change within that window, only the first starts a fetch.
			retrieveLocationAndWeather();
		} else if(key.equals("refresh_interval")){
			rescheduleWeather();
		} else if(key.equals("choose_day")){
			// Re-reads the cached set for the newly chosen day without a network call. A null set
			// takes the error path.
			onWeatherRetrieved();
		} else if(key.equals("use_celsius")){
			inset.setWeatherSet(mWeatherSet);
		}
	}
	
	/*
	 *  Location updating section
	 */
	
	/**
     * Retrieves the location and weather again when the refresh timer fires
     */
    final Runnable startReceivingLocationUpdates = new Runnable(){
		// Posted by rescheduleWeather and removed by onDestroy; each run starts a full location
		// and weather pull.
		public void run() {
			retrieveLocationAndWeather();
		}
    };

	/**
	 * Location information retrieved
	 */
	@Override
	public void onLocationChanged(Location location) {
		if(location != null){
			double myLat = location.getLatitude();
			double myLon = location.getLongitude();
			currentCity = LocationUtils.coordinatesToCityAndState(context, myLat, myLon);
			
			// Makes the request one-shot: the 5000 ms request would otherwise keep sending fixes.
			mLocationManager.removeUpdates(this);
			
			if(isOnline()){
				startGetWeatherThread();
			}
			else{
				// Offline, the fetch is put off to the next refresh instead of being tried.
				rescheduleWeather();
			}
			
		}
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
	
	private void startGetWeatherThread(){		
		// mWeatherSet is written here on the worker thread and read on the handler's thread after
		// MSG_WEATHER_FOUND. When getWeather throws, mWeatherSet keeps its previous value.
		Thread getWeatherThread = new Thread(){
			public void run(){
				try {
					mWeatherSet = GoogleWeatherService.getWeather(currentCity);
					handlerNotify.sendEmptyMessage(MSG_WEATHER_FOUND);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					handlerNotify.sendEmptyMessage(MSG_WEATHER_ERROR);
				} catch (SAXException e) {
					e.printStackTrace();
					handlerNotify.sendEmptyMessage(MSG_WEATHER_ERROR);
				} catch (IOException e) {
					e.printStackTrace();
					handlerNotify.sendEmptyMessage(MSG_WEATHER_ERROR);
				}
				catch(Exception e){
					e.printStackTrace();
					handlerNotify.sendEmptyMessage(MSG_WEATHER_ERROR);
				}
			}
		};
		
		getWeatherThread.start();
	}
	
	private void onWeatherRetrieved(){
		// A null result shows the error state in the inset and only arms the next refresh.
		if(mWeatherSet == null){
			inset.setError(true);
			inset.setLoading(false);
			
			rescheduleWeather();
		} 
		else if(mWeatherSet.getWeatherCurrentCondition() == null){
			inset.setError(true);
			inset.setLoading(false);

			rescheduleWeather();
			
			Toast.makeText(context, "Invalid city or zip code entered", Toast.LENGTH_LONG).show();
		}
		else{ // We have successfully retrieved a weather set so display it
			inset.setWeatherSet(mWeatherSet);
			String conditionString = "";
			String dayOfWeek = "";
			
			// Day 0 is the current condition, any other day is a forecast
			if(Prefs.getDayOfWeek(context) == 0){
				conditionString = mWeatherSet.getWeatherCurrentCondition().getCondition();
				Spanned sp = Html.fromHtml("Weather retrieved for " + mWeatherSet.city + "<br/>Current condition: " + conditionString);
				Toast.makeText(context, sp, Toast.LENGTH_SHORT).show();
			}
			else{
				dayOfWeek = mWeatherSet.getWeatherForecastConditions().get(Prefs.getDayOfWeek(context)).getDayofWeek();
				dayOfWeek = WeatherUtils.abbrToFullName(dayOfWeek);
				conditionString = mWeatherSet.getWeatherForecastConditions().get(Prefs.getDayOfWeek(context)).getCondition();

				Spanned sp = Html.fromHtml("Weather retrieved for " + mWeatherSet.city + "<br/>" + 
						dayOfWeek + "'s forecast: " + conditionString);
				Toast.makeText(context, sp, Toast.LENGTH_SHORT).show();
			}
			
			// The match below is exact and case-sensitive, so "Partly Cloudy" becomes "PARTLY
			// CLOUDY" and can only match array entries written in capitals.
			conditionString = conditionString.toUpperCase();
			
			// Go through and get the weather conditions we need to check for each weather type
			TypedArray clearWeatherConditions = context.getResources().obtainTypedArray(R.array.clear_weather_conditions);
			TypedArray windyWeatherConditions = context.getResources().obtainTypedArray(R.array.windy_weather_conditions);
			TypedArray partlyCloudyWeatherConditions = context.getResources().obtainTypedArray(R.array.partly_cloudy_weather_conditions);
			TypedArray cloudWeatherConditions = context.getResources().obtainTypedArray(R.array.cloudy_weather_conditions);
			TypedArray rainWeatherConditions = context.getResources().obtainTypedArray(R.array.rain_weather_conditions);
			TypedArray heavyRainWeatherConditions = context.getResources().obtainTypedArray(R.array.heavy_rain_weather_conditions);
			TypedArray thunderWeatherConditions = context.getResources().obtainTypedArray(R.array.thunderstorm_weather_conditions);
			TypedArray snowWeatherConditions = context.getResources().obtainTypedArray(R.array.snow_weather_conditions);
			TypedArray heavySnowWeatherconditions = context.getResources().obtainTypedArray(R.array.heavy_snow_weather_conditions);
			
			/*
			 * Enter the correct string array for each condition and see if our condition matches
			 * If so, set the current weather to that.
			 */
			if(isWithinWeatherSet(conditionString, clearWeatherConditions)){
				currentWeather = CLEAR;
			}
			else if(isWithinWeatherSet(conditionString, windyWeatherConditions)){
				currentWeather = WINDY;
			}
			else if(isWithinWeatherSet(conditionString, partlyCloudyWeatherConditions)){
				currentWeather = PARTLY_CLOUDY;
			}
			else if(isWithinWeatherSet(conditionString, cloudWeatherConditions)){
				currentWeather = CLOUDY;
			}
			else if(isWithinWeatherSet(conditionString, rainWeatherConditions)){
				currentWeather = RAIN;
			}
			else if(isWithinWeatherSet(conditionString, heavyRainWeatherConditions)){
				currentWeather = HEAVY_RAIN;
			}
			else if(isWithinWeatherSet(conditionString, thunderWeatherConditions)){
				currentWeather = THUNDERSTORM;
			}
			else if(isWithinWeatherSet(conditionString, snowWeatherConditions)){
				currentWeather = SNOW;
			}
			else if(isWithinWeatherSet(conditionString, heavySnowWeatherconditions)){
				currentWeather = HEAVY_SNOW;
			}
			else{
				// Default to clear if none of these conditions are matched
				currentWeather = CLEAR;
			}
			
			// Stores the background and updates the groups before arming the next refresh.
			setWeatherCondition(currentWeather);
			rescheduleWeather();
		}
	}
	
	/**
	 * Returns true on the first entry equal to conditionString, and false for an empty array.
	 */
	private boolean isWithinWeatherSet(String conditionString, TypedArray weatherSet){
		boolean isInSet = false;
		
		/*
		 * Go through each string in this set, if it matches that string 
		 * then this set is a match
		 */
		for(int i=0; i<weatherSet.length(); i++){
			if(conditionString.equals(weatherSet.getString(i))){
				isInSet = true;
				break;
			}
		}
		
		return isInSet;
	}
	
	/**
	 * Removing before posting keeps at most one refresh pending: calling this twice in a row still
	 * leaves a single run, one interval after the second call.
	 */
	private void rescheduleWeather(){
		long intervalMillis = Prefs.getRefreshInterval(context); 

		handlerNotify.removeCallbacks(startReceivingLocationUpdates);
		handlerNotify.postDelayed(startReceivingLocationUpdates, intervalMillis);
	}

    /**
     * Zero lets the first call pass the 3 s throttle.
     */
    long lastWeatherPullTime = 0;
    
    private void retrieveLocationAndWeather() {
        // don't update weather and location too soon
    	if (System.currentTimeMillis() - lastWeatherPullTime >= 3000) {
            lastWeatherPullTime = System.currentTimeMillis();
	    	
	    	// So long as the location and weather pulling are not disabled, pull the location if desired
	    	if(Prefs.getEnableMyLocation(context) && Prefs.getEnableGetWeather(context)){
				if(mLocationManager == null){
					mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);	
				}
						
				String provider = null;
				// The network provider is preferred, and GPS is used only when the network
				// provider is off.
				if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					provider = LocationManager.NETWORK_PROVIDER;
				} else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					provider = LocationManager.GPS_PROVIDER;
				} else {
					String msg = "Location services are disabled";
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					// The error goes through the handler, which sets the inset error state and
					// arms the next refresh.
					handlerNotify.sendEmptyMessage(MSG_LOCATION_ERROR);
					return;
				}
				
				// Minimum time 5000 ms and minimum distance 0; onLocationChanged removes the
				// listener on the first fix.
				mLocationManager.requestLocationUpdates(provider, 5000, 0, this);
			}
			// Location pulling disabled, pull using the preferences if desired
			else if(Prefs.getEnableGetWeather(context))
			{
				// The pending timer is cleared before a manual fetch. It is armed again once the
				// result is handled, or at once when offline.
				handlerNotify.removeCallbacks(startReceivingLocationUpdates);
				
				currentCity = Prefs.getManualCityOrZip(context);
				
				if(isOnline()){
					startGetWeatherThread();
				}
				else{
					Toast.makeText(context, "Unable to retrieve weather", Toast.LENGTH_SHORT).show();
					rescheduleWeather();
				}
	    	}
	    	else{
	    		// With fetching off, the code saved in preferences is shown and no refresh is
	    		// armed.
	    		int maintainedWeather = Prefs.getWeatherCondition(context);
	    		setWeatherCondition(maintainedWeather);
	    	}
    	}
    }
    
    public boolean isOnline() {
    	ConnectivityManager cm =
    	 (ConnectivityManager) context.getSystemService(
    	   Context.CONNECTIVITY_SERVICE);
    	 // getActiveNetworkInfo returns null when there is no active network, which counts as
    	 // offline.
    	 NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	 if (netInfo != null && netInfo.isConnectedOrConnecting()) {
    	  return true;
    	 }
    	 return false;
    	}
    
	/**
	 * Maps each code to one of four backgrounds and commits synchronously. A code outside 0–8
	 * writes no background, but the commit still runs and the groups still get the code.
	 */
	private void setWeatherCondition(int weather){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		switch(weather){
		case CLEAR:
		case WINDY:
		case PARTLY_CLOUDY:
			editor.putInt("background", R.drawable.bg_clear_windy_partlycloud);
			break;
		case CLOUDY:
		case RAIN:
			editor.putInt("background", R.drawable.bg_cloudy_rain);
			break;
		case HEAVY_RAIN:
		case THUNDERSTORM:
			editor.putInt("background", R.drawable.bg_heavyrain_thunderstorm);
			break;
		case SNOW:
		case HEAVY_SNOW:
			editor.putInt("background", R.drawable.bg_snow_heavysnow);		
			break;
		}
		editor.commit();
		
		lightningGroup.setWeatherCondition(weather);
		cloudGroup.setWeatherCondition(weather);
		rainGroup.setWeatherCondition(weather);
		snowGroup.setWeatherCondition(weather);
	}
	

	/**
	 * A Handler built without a Looper binds to the thread that constructs the scene, so
	 * onWeatherRetrieved and rescheduleWeather run there and not on the worker.
	 */
	final Handler handlerNotify = new Handler(){
		public void handleMessage(Message message){
			if(destroyed)
				return;
			switch(message.what){
			case MSG_LOCATION_ERROR:
				inset.setError(true);
				inset.setLoading(false);

				rescheduleWeather();
				break;
			// A fetch error only arms the next refresh; the inset keeps whatever it showed.
			case MSG_WEATHER_ERROR:
				rescheduleWeather();
				break;
			// Has no break and falls into the empty default.
			case MSG_WEATHER_FOUND:
				onWeatherRetrieved();
			default:
				// No message
			}
		}
	};
	
	/**
	 * Touches go only to the inset.
	 */
	public void onTouch(MotionEvent event){
		inset.onTouchEvent(event);
	}
}
