/*
 * Robolectric tests of the lite SettingsActivity, the lite limits in Prefs and the stored purchase
 * record, using the context, prefs, upgrade, report and idleFor members of WallpaperHost. Billing
 * goes through MarketBillingStub: the tests read its requests list as the bundles sent, with index
 * 1 the restore and index 2 the purchase, and use addPaidOrder and responseCode to drive the
 * answers. start and click idle the main looper after acting, so posted callbacks have run before
 * the assertions.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import com.elvodex.billing.InAppUtils;
import com.elvodex.stubs.MarketBillingStub;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The lite settings, the lite gate and the purchase record. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WallpaperHost {

	SettingsActivity start() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	void click(SettingsActivity activity, int id) {
		((Button) activity.findViewById(id)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fullVersionIsBoughtThroughTheMarketsBilling() {
		MarketBillingStub market = new MarketBillingStub((Application) context);
		SettingsActivity activity = start();
		assertEquals("Checking for previously purchased content...", ShadowToast.getTextOfLatestToast());
		// Opening the screen sends a restore as the second request, announced by the toast.
		assertEquals("RESTORE_TRANSACTIONS", market.requests.get(1).getString("BILLING_REQUEST"));

		// Pressing the button sends a purchase of app_upgrade, but nothing changes until an order
		// arrives: the app stays lite and the screen stays open.
		click(activity, R.id.button_full_version);
		assertEquals("REQUEST_PURCHASE", market.requests.get(2).getString("BILLING_REQUEST"));
		assertEquals("app_upgrade", market.requests.get(2).getString("ITEM_ID"));
		assertTrue(Prefs.isLite(context));
		assertTrue(activity.findViewById(R.id.button_full_version).isEnabled());
		assertFalse(activity.isFinishing());

		// A paid order, once idleFor(10000) has let time pass, upgrades the app, opens Prefs,
		// finishes this screen and leaves a record that verifiedAppUpgrade accepts.
		market.addPaidOrder("app_upgrade");
		idleFor(10000);
		assertEquals("App has been upgraded!", ShadowToast.getTextOfLatestToast());
		assertEquals(Prefs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(InAppUtils.verifiedAppUpgrade(context));
	}

	@Test
	public void withoutBillingTheButtonsOpenTheMarketOrClose() {
		// Making the billing action unbindable forces the no-billing path, where the full-version
		// button opens the market listing of the full app and finishes.
		shadowOf((Application) context).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
		SettingsActivity activity = start();
		click(activity, R.id.button_full_version);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.elvodex.livewallpaper.liveweather", market.getDataString());
		assertTrue(activity.isFinishing());

		// Each button is tried on a fresh activity, because each one finishes its activity.
		activity = start();
		click(activity, R.id.button_more_wallpapers);
		assertEquals(context.getString(R.string.get_more_live_wallpapers_url), shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());

		activity = start();
		click(activity, R.id.button_close);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noNetworkAtTheMarketIsSaid() {
		MarketBillingStub market = new MarketBillingStub((Application) context);
		SettingsActivity activity = start();
		// Code 2 is RESULT_SERVICE_UNAVAILABLE by the order of ResponseCode, and the screen
		// reports it as no network.
		market.responseCode = 2;
		click(activity, R.id.button_full_version);
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void liteGateHoldsUntilTheUpgrade() {
		// Every setting is given a non-default value while the app is still lite.
		SharedPreferences.Editor editor = prefs().edit();
		editor.putInt("background", R.drawable.bg_snow_heavysnow).putString("weather", "5")
				.putBoolean("enable_get_weather", false).putBoolean("enable_my_location", false)
				.putString("refresh_interval", "1800000").putBoolean("enable_weather_widget", false)
				.putBoolean("use_celsius", true).putBoolean("tap_to_show_text", false)
				.putString("widget_location", "Bottom").putString("city_or_zip", "Paris")
				.putString("choose_day", "2").commit();
		// Opening full settings while lite starts SettingsActivity and finishes.
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		assertEquals(SettingsActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prefs.isFinishing());

		// The getters ignore the stored values and return the lite values; for example, the
		// refresh interval reads 3600000 though 1800000 is stored, and the place reads Dallas,TX
		// though Paris is stored.
		assertEquals(R.drawable.bg_clear_windy_partlycloud, Prefs.getBackground(context));
		assertEquals(0, Prefs.getWeatherCondition(context));
		assertTrue(Prefs.getEnableGetWeather(context) && Prefs.getEnableMyLocation(context));
		assertEquals(3600000, Prefs.getRefreshInterval(context));
		assertTrue(Prefs.getEnableWeatherWidget(context) && Prefs.getEnableDoubleTap(context));
		assertFalse(Prefs.getEnableCelsius(context));
		assertEquals("Top", Prefs.getInsetLocation(context));
		assertEquals("Dallas,TX", Prefs.getManualCityOrZip(context));
		assertEquals(0, Prefs.getDayOfWeek(context));

		// After upgrade, the stored values are returned again.
		upgrade();
		assertEquals(R.drawable.bg_snow_heavysnow, Prefs.getBackground(context));
		assertEquals("Paris", Prefs.getManualCityOrZip(context));
	}

	@Test
	public void purchaseRecordIsKeptOnlyWhileValid() {
		SharedPreferences record = InAppUtils.getInAppPrefs(context);
		// The record is kept as a key entry and a check entry, both named for the app_upgrade
		// product.
		String key = "key_com.elvodex.livewallpaper.liveweather.app_upgrade";
		String check = "check_com.elvodex.livewallpaper.liveweather.app_upgrade";
		// report(0, 42) leaves the app lite and writes neither entry.
		report(0, 42);
		assertTrue(Prefs.isLite(context));
		assertFalse(record.contains(key) || record.contains(check));
		upgrade();
		assertTrue(InAppUtils.verifiedAppUpgrade(context));
		String storedKey = record.getString(key, null);
		String storedCheck = record.getString(check, null);

		// Changing either stored entry makes verifiedAppUpgrade fail, and restoring both makes it
		// pass, so the check depends on both entries.
		record.edit().putString(key, "another-key").commit();
		assertFalse(InAppUtils.verifiedAppUpgrade(context));
		// A change of one character in the check value is enough to fail.
		record.edit().putString(key, storedKey).putString(check, "A" + storedCheck.substring(1)).commit();
		assertFalse(InAppUtils.verifiedAppUpgrade(context));
		record.edit().putString(check, storedCheck).commit();
		assertTrue(InAppUtils.verifiedAppUpgrade(context));

		// report(2) removes both entries; after a new upgrade, report(1) makes verification fail
		// again.
		report(2);
		assertFalse(record.contains(key) || record.contains(check));
		upgrade();
		report(1);
		assertFalse(InAppUtils.verifiedAppUpgrade(context));
	}
}
