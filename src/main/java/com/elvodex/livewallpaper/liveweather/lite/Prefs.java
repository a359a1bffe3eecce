/*
 * Provides the wallpaper's settings screen and the static getters the rest of the app uses to read
 * those settings. onCreate loads the preference XML, caches the preference objects and registers
 * the activity as a listener. After that, handlePrefVisibility enables or disables the dependent
 * entries from the checkbox states. When location is switched on while both the GPS and network
 * providers are off, a dialog offers the system location settings, and onActivityResult checks the
 * providers again on return. When isLite holds, each getter returns a fixed value instead of
 * reading the default shared preferences.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import com.elvodex.billing.InAppUtils;

/**
 * Settings for the 3D Rain Animation Service
 */
public class Prefs extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    
/**
 * Both flags test a hard-coded package string, not the class's real package, so IS_SS is false and
 * IS_LW is true in every build.
 */
public static final boolean IS_SS = "com.elvodex.livewallpaper.liveweather".contains(".screensaver.");
public static final boolean IS_LW = "com.elvodex.livewallpaper.liveweather".contains(".livewallpaper.");

public static final String PRO_PACKAGE_NAME = "com.elvodex.livewallpaper.liveweather";
public static final String LITE_PACKAGE_NAME = "com.elvodex.livewallpaper.liveweather.lite";
    /**
     * SKU codes compared against the R.string.sku_name resource; of these, only MK, VZ and SE have
     * matching is...Sku helpers here.
     */
    public static final String SKU_NS = "ns";
    public static final String SKU_MK = "mk";
    public static final String SKU_AZ = "az";
    public static final String SKU_SE = "se";
    public static final String SKU_VZ = "vz";


/**
 * Passed to startActivityForResult for the location settings screen; onActivityResult does not
 * compare it, so any returning activity triggers the provider recheck.
 */
private static final int REQUEST_CODE = 2345;

/**
 * Debug switch; when true, lite package detection is disabled
 **/
public static final boolean MASTER_DEBUG = false;

/**
 * Assigned in onCreate; handlePrefVisibility and the listeners dereference them, so they must be
 * set before any of those run.
 */
CheckBoxPreference getWeatherPref;
CheckBoxPreference useLocationPref;
EditTextPreference cityZipPref;
ListPreference chooseDayPref;
ListPreference refreshIntervalPref;
ListPreference chooseWeatherPref;
CheckBoxPreference enableWidgetPref;
CheckBoxPreference doubleTapPref;
CheckBoxPreference useCelsiusPref;
ListPreference widgetLocationPref;

Preference getMore;

@Override
protected void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	
	   
	    // finish() does not return, so the rest of onCreate still runs for this instance after the
	    // redirect is started.
	    if (isLite(this)){
	    	startActivity(new Intent(this, SettingsActivity.class));
	    	finish();
	    }

	    /** Title includes the app name */
	    setTitle(String.format(
	            getString(R.string.settings_title), 
	            getString(R.string.app_name)));
	
	    // Must come before the findPreference calls, which return null for keys not yet loaded.
	    addPreferencesFromResource(R.xml.settings);
	   
	    // Registered here and removed in onDestroy. The listener also fires for changes made in
	    // code, such as setChecked in the location handlers.
	    getPreferenceManager().getSharedPreferences()
			.registerOnSharedPreferenceChangeListener(this);
	    
		getWeatherPref = (CheckBoxPreference) this.findPreference("enable_get_weather");
		useLocationPref = (CheckBoxPreference) this.findPreference("enable_my_location");
		cityZipPref = (EditTextPreference) this.findPreference("city_or_zip");
		chooseDayPref = (ListPreference) this.findPreference("choose_day");
		chooseWeatherPref = (ListPreference) this.findPreference("weather");
		refreshIntervalPref = (ListPreference) this.findPreference("refresh_interval");
		enableWidgetPref = (CheckBoxPreference) this.findPreference("enable_weather_widget");
		doubleTapPref = (CheckBoxPreference) this.findPreference("tap_to_show_text");
		useCelsiusPref = (CheckBoxPreference) this.findPreference("use_celsius");
		widgetLocationPref = (ListPreference) this.findPreference("widget_location");
		getMore = this.findPreference("get_more");
		
		// Opens the URL from a string resource with ACTION_VIEW; returning false leaves the click
		// unconsumed for default handling.
		getMore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
	
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String liveWallpaperPackageName = Prefs.this.getResources().getString(
                        R.string.get_more_live_wallpapers_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(liveWallpaperPackageName));
                Prefs.this.startActivity(i);
		
				return false;
			}
		
		});
		// Applied once at startup so the enabled states match stored values before any change
		// event arrives.
		handlePrefVisibility();
		
        /* SE builds hide the "other" section */
        if (isSeSku(this)) {
				// Only SE builds drop the "other" entry from the root screen keyed "settings".
				PreferenceScreen prefScreen = (PreferenceScreen) this.findPreference("settings");
				prefScreen.removePreference(this.findPreference("other"));
			}
	    }


	/**
	 * Enables each entry from the current checkbox states. Location, day, refresh and widget need
	 * live weather on; city/zip needs live weather on and location off; the manual weather choice
	 * needs live weather off. Example: weather on, location on, widget off leaves city and manual
	 * weather disabled, day, refresh and widget enabled.
	 */
	private void handlePrefVisibility(){
		if (getWeatherPref.isChecked()){
			useLocationPref.setEnabled(true);
		} else {
			useLocationPref.setEnabled(false);
		}
		
		if (getWeatherPref.isChecked() && !useLocationPref.isChecked()){
			cityZipPref.setEnabled(true);
		} else {
			cityZipPref.setEnabled(false);
		}
		
		if (!getWeatherPref.isChecked()){
			chooseWeatherPref.setEnabled(true);
		} else {
			chooseWeatherPref.setEnabled(false);
		}
		
		if (getWeatherPref.isChecked()){
			chooseDayPref.setEnabled(true);
		} else {
			chooseDayPref.setEnabled(false);
		}
		
		if (getWeatherPref.isChecked()){
			refreshIntervalPref.setEnabled(true);
		} else {
			refreshIntervalPref.setEnabled(false);
		}
		
		if (getWeatherPref.isChecked()){
			enableWidgetPref.setEnabled(true);
		} else {
			enableWidgetPref.setEnabled(false);
		}
		
		// Double tap, Celsius and widget position depend on both live weather and the widget being
		// on.
		if (getWeatherPref.isChecked() && enableWidgetPref.isChecked()){
			doubleTapPref.setEnabled(true);
			useCelsiusPref.setEnabled(true);
			widgetLocationPref.setEnabled(true);
		} else {
			doubleTapPref.setEnabled(false);
			useCelsiusPref.setEnabled(false);
			widgetLocationPref.setEnabled(false);
		}
		
	}
	
    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate so the preferences stop calling back into a
        // destroyed activity.
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
    
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// On return from the location settings screen, location is switched off if neither
    	// provider was enabled. setChecked stores the value, which calls onSharedPreferenceChanged
    	// again, but with the box unchecked no dialog is shown.
    	LocationManager locManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );       
    	if( !locManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && !locManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {
    		useLocationPref.setChecked(false);
    	}
    	handlePrefVisibility();
    	
    	
	}


	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
		
		// Runs for every key before the location-specific check.
		handlePrefVisibility();
		
		// The dialog appears only when location has just been switched on and both GPS and network
		// providers are disabled.
		if (key.equals("enable_my_location") && useLocationPref.isChecked()){
			
			LocationManager locManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );       
			if( !locManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && !locManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {
			    // notify user
			    buildAlertMessageNoGps();
			}
		}
        
    }

	
	private void buildAlertMessageNoGps() {
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    // "Yes" opens system settings and defers the recheck to onActivityResult. "No" rechecks at
	    // once and clears location if still no provider. Backing out of the cancelable dialog runs
	    // neither path, so location stays checked.
	    builder
	    .setTitle("Location services are disabled")
	    .setMessage("This feature requires either GPS or wireless network location services to be enabled.\n\nShow location settings?")
	    .setCancelable(true)
	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	            launchGPSOptions();
	        }
	    })
	    .setNegativeButton("No", new DialogInterface.OnClickListener() {
	        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	        	LocationManager locManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );       
	        	if( !locManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && !locManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {
	        		useLocationPref.setChecked(false);
	        	}
	        	handlePrefVisibility();
	            dialog.cancel();
	        }
	    });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
	
	private void launchGPSOptions() {
	    final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    // The result code is ignored; onActivityResult queries provider state directly instead.
	    startActivityForResult(intent, REQUEST_CODE);
	    
	}
	
    /**
     * Returns true if this Prefs class is in the lite package
     * 
     * This is used when determining if access to features
     * should be unlimited
     * 
     * @return true if this Prefs class is in the lite package
     */
    static boolean isLitePackagename() {

        /* Explicitly check if lite.* */
        return !MASTER_DEBUG
                && Prefs.class.getName().indexOf(".lite") >= 0;
    }

	    
	    /**
	     * Read from a string resource, so the SKU is fixed per build and the same for every
	     * caller.
	     */
	    static String getSkuName(Context context){
			return context.getString(R.string.sku_name);
		}
		
		static boolean isMkSku(Context context){
			return getSkuName(context).equals(SKU_MK);
		}
		
		static boolean isVzSku(Context context){
			return getSkuName(context).equals(SKU_VZ);
		}
		
		static boolean isSeSku(Context context){
			return getSkuName(context).equals(SKU_SE);
		}
	    
	     /**
	     * Returns true if this Prefs class is in the lite package
	     * and the app has not been verified as upgraded
	     * 
	     * This is used when determining if access to features
	     * should be unlimited
	     * 
	     * @return true if running as lite without a verified upgrade
	     */
		static boolean isLite(Context context) {
		    // Lite mode requires ".lite" in this class's name, with MASTER_DEBUG false, and no
		    // verified upgrade. The Prefs.class check holds for this package, so the result here
		    // depends on InAppUtils.
		    return isLitePackagename() && !InAppUtils.verifiedAppUpgrade(context);
		}
		
		/**
		 * Returns the stored "background" value, or 0 in the lite version
		 * 
		 * @param context to load Android context 
		 * @return	the stored value, or 0 in the lite version
		 */
		public static int getLocation(Context context) {
		    // Reads the "background" key, defaulting to 0 when unset.
		    if (isLite(context))
		        return 0;
		    else
		        return PreferenceManager.getDefaultSharedPreferences(context)
		                .getInt("background", 0);
		}    

    /**
     * Returns the background drawable to show
     * 
     * @param context to load Android context 
     * @return  drawable resource id of the background
     */
    public static int getBackground(Context context) {
        // The stored int is used as a drawable resource id; the same drawable serves as the lite
        // value and the unset default.
        if (isLite(context))
            return R.drawable.bg_clear_windy_partlycloud;
        else
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("background", R.drawable.bg_clear_windy_partlycloud);
    }
	    
    /**
	 * Returns the manually chosen weather condition to show
	 * 
	 * @param context to load Android context
	 * @return weather condition index
	 */
	public static int getWeatherCondition(Context context) {    
	    // ListPreference stores strings, so the value is parsed; a non-numeric string makes
	    // Integer.valueOf throw NumberFormatException.
	    if (isLite(context))
	        return 0;
	    else
	        return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
	                .getString("weather", "0"));
	}
	    
	/**
	 * In lite mode the live-weather, location, widget and tap flags are forced to true, so callers
	 * behave as if those options were on.
	 */
	public static boolean getEnableGetWeather(Context context){
	    if (isLite(context))
	        return true;
	    else
	        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_get_weather", true);
	}

	public static boolean getEnableMyLocation(Context context){
	    if (isLite(context))
	        return true;
	    else
	        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_my_location", true);
	}

	/**
	 * The interval is in milliseconds: 3600000 is one hour, and a stored "1800000" parses to 30
	 * minutes.
	 */
	public static long getRefreshInterval(Context context){
	    if (isLite(context))
	        return 3600000;
	    else
	        return Long.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("refresh_interval", "3600000"));
	}

	public static boolean getEnableWeatherWidget(Context context){
	    if (isLite(context))
	        return true;
	    else
	        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_weather_widget", true);
	}

	public static boolean getEnableTap(Context context){
	    if (isLite(context))
	        return true;
	    else
	        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_tap", true);
	}

	/**
	 * Celsius is the one flag here that defaults to false, so lite mode shows Fahrenheit.
	 */
	public static boolean getEnableCelsius(Context context){
	    if (isLite(context))
	        return false;
	    else
	        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_celsius", false);
	}

	public static boolean getEnableDoubleTap(Context context){
	    if (isLite(context))
	        return true;
	    else
	        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tap_to_show_text", true);
	}

	/**
	 * The stored value is the selected ListPreference value; "Top" is both the lite value and the
	 * unset default.
	 */
	public static String getInsetLocation(Context context){
	    if (isLite(context))
	        return "Top";
	    else
	        return PreferenceManager.getDefaultSharedPreferences(context).getString("widget_location", "Top");
	}

	/**
	 * The fallback city is used in lite mode and whenever no manual location has been saved.
	 */
	public static String getManualCityOrZip(Context context){
	    if (isLite(context))
	        return "Dallas,TX";
	    else
	        return PreferenceManager.getDefaultSharedPreferences(context).getString("city_or_zip", "Dallas,TX");
	}

	/**
	 * The "choose_day" string is parsed like the weather index, with 0 returned for lite mode and
	 * for an unset key.
	 */
	public static int getDayOfWeek(Context context){
	    if (isLite(context))
	        return 0;
	    else
	        return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("choose_day", "0"));
	}    
    
}
