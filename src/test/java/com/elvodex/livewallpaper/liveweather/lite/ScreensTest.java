/*
 * Robolectric tests of the launcher, the full settings screen, the background picker and the
 * manage-space screen, using the context, locationManager, prefs and upgrade members of
 * WallpaperHost. Each test builds an activity, drives its dialogs or widgets, and checks what it
 * starts, stores or finishes. click presses a button on the latest alert dialog and then idles the
 * main looper, so anything the press posted has run before the next assertion.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The other screens: launcher, full settings, background picker, manage space. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends WallpaperHost {

	void click(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherOpensTheChooserOrSaysItIsMissing() {
		// On the first launch a toast names the wallpaper to pick and the live wallpaper chooser
		// starts for a result; the activity finishes only once that result comes back.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Choose \"" + context.getString(R.string.service_name) + "\""));
		Intent chooser = shadowOf(launch).getNextStartedActivityForResult().intent;
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", chooser.getAction());
		assertFalse(launch.isFinishing());
		shadowOf(launch).receiveResult(chooser, Activity.RESULT_OK, null);
		assertTrue(launch.isFinishing());

		// With checkActivities on, starting an intent that no activity handles fails, so the
		// second launch shows a dialog instead, and its positive button finishes the activity.
		shadowOf((Application) context).checkActivities(true);
		launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		assertFalse(launch.isFinishing());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(launch.isFinishing());
	}

	@Test
	public void fullSettingsFollowTheirRules() {
		// Without upgrade, Prefs sends a lite user to SettingsActivity and finishes, as
		// SettingsTest shows.
		upgrade();
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		assertEquals(context.getString(R.string.app_name) + " Settings", prefs.getTitle());
		CheckBoxPreference getWeather = (CheckBoxPreference) prefs.findPreference("enable_get_weather");
		CheckBoxPreference location = (CheckBoxPreference) prefs.findPreference("enable_my_location");
		// With the defaults, the manual place and the fixed weather choice start disabled.
		assertFalse(prefs.findPreference("city_or_zip").isEnabled());
		assertFalse(prefs.findPreference("weather").isEnabled());
		// Unchecking enable_get_weather disables the four fetch-related preferences and enables
		// the manual weather choice.
		getWeather.setChecked(false);
		for (String key : new String[] { "enable_my_location", "choose_day", "refresh_interval", "enable_weather_widget" })
			assertFalse(key, prefs.findPreference(key).isEnabled());
		assertTrue(prefs.findPreference("weather").isEnabled());
		getWeather.setChecked(true);
		((CheckBoxPreference) prefs.findPreference("enable_weather_widget")).setChecked(false);
		// With the widget off, its three options are disabled.
		for (String key : new String[] { "tap_to_show_text", "use_celsius", "widget_location" })
			assertFalse(key, prefs.findPreference(key).isEnabled());

		Preference getMore = prefs.findPreference("get_more");
		// The get_more listener is called directly and must start a view of the
		// get_more_live_wallpapers_url string.
		getMore.getOnPreferenceClickListener().onPreferenceClick(getMore);
		assertEquals(context.getString(R.string.get_more_live_wallpapers_url), shadowOf(prefs).getNextStartedActivity().getDataString());

		// With both location providers off, checking enable_my_location opens a dialog; its
		// negative button unchecks the box and enables city_or_zip.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Unchecking first means the next setChecked(true) changes the value instead of repeating
		// it.
		location.setChecked(false);
		location.setChecked(true);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(location.isChecked());
		assertTrue(prefs.findPreference("city_or_zip").isEnabled());

		// This time the positive button opens the location source settings for a result, and a
		// cancelled return leaves the box unchecked.
		location.setChecked(true);
		click(AlertDialog.BUTTON_POSITIVE);
		Intent settings = shadowOf(prefs).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		shadowOf(prefs).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertFalse(location.isChecked());
	}

	@Test
	public void pickerStoresTheChosenBackground() {
		BackgroundPickerActivity picker = Robolectric.buildActivity(BackgroundPickerActivity.class).setup().get();
		Gallery gallery = (Gallery) picker.findViewById(R.id.gallery);
		// The gallery offers four backgrounds; choosing item 2 and pressing select must store
		// bg_heavyrain_thunderstorm under background.
		assertEquals(4, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 2, 2);
		picker.findViewById(R.id.button_select).performClick();
		assertEquals(R.drawable.bg_heavyrain_thunderstorm, prefs().getInt("background", 0));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void manageSpaceDeletesAllDataOnlyOnOk() throws Exception {
		// A database, a file and a settings value are created so that there is data to delete.
		context.openOrCreateDatabase("weather.db", 0, null).close();
		context.openFileOutput("cache.txt", 0).close();
		context.getSharedPreferences("settings", 0).edit().putString("city", "Paris").commit();

		ManageSpaceActivity manage = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
		// Cancelling finishes the screen but keeps the one database and the one file.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(manage.isFinishing());
		assertEquals(1, context.databaseList().length);
		assertEquals(1, context.fileList().length);

		manage = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		// Confirming deletes the database, the file and the stored settings value, then finishes.
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(manage.isFinishing());
		assertEquals(0, context.databaseList().length);
		assertEquals(0, context.fileList().length);
		assertFalse(context.getSharedPreferences("settings", 0).contains("city"));
	}
}
