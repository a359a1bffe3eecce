package com.elvodex.livewallpaper.liveweather.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import com.elvodex.billing.BillingReceiver;
import com.elvodex.billing.InAppBillingService;
import com.elvodex.livewallpaper.weathertools.GoogleWeatherService;
import com.elvodex.stubs.MarketBillingStub;
import com.elvodex.stubs.WeatherServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part, as Android plays it for the wallpaper: the weather server stand-in, the
 * service and its engine, the surface, location fixes, the main looper and a purchase record.
 */
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = WallpaperHost.HostGeocoder.class)
public abstract class WallpaperHost {
	static WeatherServer server;
	Context context;
	LocationManager locationManager;
	LiveWallpaperService service;
	LiveWallpaperService.LiveWallpaperEngine engine;
	boolean preview = false;
	SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();

	@Before
	public void startHost() throws Exception {
		if (server == null)
			server = new WeatherServer(0);
		System.setProperty(GoogleWeatherService.URL_PROPERTY, server.url());
		HostGeocoder.answer = null;
		HostGeocoder.failing = false;
		context = RuntimeEnvironment.getApplication();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** The surface: every frame is drawn into one bitmap. */
	static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		final Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		volatile int frames;

		@Override
		public Canvas lockCanvas() {
			return new Canvas(frame);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames++;
		}
	}

	/** Starts the engine on a shown 480 by 800 surface that draws into a bitmap. */
	BitmapHolder startDrawing() {
		BitmapHolder surface = new BitmapHolder();
		holder = surface;
		startEngine();
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		engine.onSurfaceCreated(holder);
		engine.onVisibilityChanged(true);
		return surface;
	}

	/** Starts the service and its engine as Android does, up to the engine's onCreate. */
	void startEngine() {
		service = Robolectric.setupService(LiveWallpaperService.class);
		engine = service.new LiveWallpaperEngine() {
			@Override
			public boolean isPreview() {
				return preview;
			}

			@Override
			public SurfaceHolder getSurfaceHolder() {
				return holder;
			}
		};
		engine.onCreate(holder);
	}

	WeatherScene scene() {
		return (WeatherScene) field(engine, "mWeather");
	}

	WeatherInset inset() {
		return (WeatherInset) field(scene(), "inset");
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	Callable<Boolean> insetLoaded() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return !(Boolean) field(inset(), "mWeatherLoading");
			}
		};
	}

	/** A location fix whose geocoder answer is the given city and state. */
	void fix(String city, String state) {
		Address address = new Address(Locale.US);
		address.setLocality(city);
		address.setAdminArea(state);
		HostGeocoder.answer = Arrays.asList(address);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(32.78);
		location.setLongitude(-96.8);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(location);
	}

	/** A restore through the app's own billing service, at a new market stand-in that holds the given paid order, or none. */
	MarketBillingStub restore(String paidOrder) {
		MarketBillingStub market = new MarketBillingStub((Application) context);
		if (paidOrder != null)
			market.addPaidOrder(paidOrder);
		InAppBillingService billing = new InAppBillingService();
		billing.setContext(context);
		billing.restoreTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return market;
	}

	/** The market's report of the upgrade, 0 purchased, 1 canceled, 2 refunded, as BillingReceiver gets it. */
	void report(int purchaseState, long nonce) {
		Intent report = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
		report.putExtra("inapp_signed_data", "{\"nonce\":" + nonce + ",\"orders\":[{\"productId\":\"app_upgrade\","
				+ "\"orderId\":\"1\",\"purchaseState\":" + purchaseState + ",\"purchaseTime\":1}]}");
		new BillingReceiver().onReceive(context, report);
	}

	/** The report of a canceled (1) or refunded (2) upgrade, answering a restore that the app sent. */
	void report(int purchaseState) {
		report(purchaseState, restore(null).requests.get(0).getLong("NONCE"));
	}

	void upgrade() {
		restore("app_upgrade");
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The device's geocoder: every lookup gets the host's answer, or fails. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		static List<Address> answer;
		static boolean failing;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			if (failing)
				throw new IOException("no geocoder service");
			return answer;
		}
	}

	static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
