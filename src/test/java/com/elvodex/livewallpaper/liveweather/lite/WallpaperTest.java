/*
 * Runs the wallpaper on the Robolectric host from WallpaperHost and checks what it shows and how
 * it reacts. Each test starts the service and engine, then feeds location fixes, engine callbacks,
 * taps or preference edits, and reads the engine, scene and inset back through their private
 * fields. Drawn frames land in one bitmap and are checked by sampling pixel colours. Nothing on
 * the main looper runs until waitFor or idleFor drives it, while the drawing thread runs on its
 * own, so real sleeps are used where frame counts matter.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elvodex.livewallpaper.weathertools.GoogleWeatherService;
import com.elvodex.livewallpaper.weathertools.WeatherSet;

import java.net.ServerSocket;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The running wallpaper: frames, scrolling and surface, the inset, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest extends WallpaperHost {

	/** The wallpaper started in Dallas, with the weather arrived. */
	void startWithWeather() throws Exception {
		// No surface is attached here, so only the weather path runs and no frames are drawn.
		startEngine();
		fix("Dallas", "TX");
		waitFor(insetLoaded());
	}

	/**
	 * A single ACTION_DOWN stamped with the current uptime; what a pair of taps does depends on
	 * the looper time advanced between them.
	 */
	void tap(float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void framesShowTheSceneUntilHiddenOrDestroyed() throws Exception {
		final BitmapHolder surface = startDrawing();
		fix("Dallas", "TX");
		waitFor(insetLoaded());
		// Counting starts only once the weather has loaded, so the frames awaited next were drawn
		// with the weather in place.
		final int drawn = surface.frames;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return surface.frames > drawn + 3;
			}
		});
		// Samples a 10-pixel grid over the lower part of the frame, 50 rows by 48 columns or 2400
		// points, counting those whose green and blue are within 3 of 144 and 217.
		int sky = 0;
		synchronized (surface) {
			for (int y = 300; y < 800; y += 10)
				for (int x = 0; x < 480; x += 10)
					if (Math.abs(Color.green(surface.frame.getPixel(x, y)) - 144) < 4
							&& Math.abs(Color.blue(surface.frame.getPixel(x, y)) - 217) < 4)
						sky++;
			// the dark inset bar at the top, left of the clock
			int bar = surface.frame.getPixel(4, 100);
			assertTrue(Color.red(bar) < 80 && Color.green(bar) < 80 && Color.blue(bar) < 80);
		}
		// More than half the samples, over 1200 of 2400, must be sky coloured.
		assertTrue(sky > 50 * 48 / 2);

		engine.onVisibilityChanged(false);
		// The first pause lets a frame already under way finish; the count must then hold still
		// across the second pause.
		Thread.sleep(300);
		int frames = surface.frames;
		Thread.sleep(300);
		assertEquals(frames, surface.frames);

		// The thread is read before onDestroy, and must already be dead when onDestroy returns.
		CanvasThread thread = (CanvasThread) field(engine, "mThread");
		engine.onDestroy();
		assertFalse(thread.isAlive());
	}

	@Test
	public void offsetsPanInPortraitOnlyAndSurfaceChangesLayOut() {
		startEngine();
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		Background background = (Background) field(scene(), "background");
		assertEquals(-100f, background.top, 0);
		// An x offset of 0.5 with a 0.25 step and -240 pixels; after a draw the background is
		// shifted by 0.65 of the pixels, -156.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -240, 0);
		engine.onDraw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		assertEquals(-240 * 0.65f, background.offset, 0.01f);

		preview = true;
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		// In preview the -100 pixels do not reach mXOffset, which keeps the -240 set before.
		engine.onOffsetsChanged(0, 0, 0.25f, 0, -100, 0);
		assertEquals(-240f, (Float) field(engine, "mXOffset"), 0);

		preview = false;
		// Landscape lays the background out at -260 and the inset at 30, and the same offsets no
		// longer pan: mXOffset stays 0.
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land");
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
		assertEquals(-260f, background.top, 0);
		assertEquals(30, field(inset(), "mYOffset"));
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -240, 0);
		assertEquals(0f, (Float) field(engine, "mXOffset"), 0);
	}

	@Test
	public void insetShowsErrorsPositionsAndTaps() throws Exception {
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		startEngine();
		// The disabled-provider toast only appears once the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Location services are disabled", ShadowToast.getTextOfLatestToast());
		assertTrue((Boolean) field(inset(), "mWeatherError"));
		assertFalse((Boolean) field(inset(), "mWeatherLoading"));

		upgrade();
		String[] positions = { "Middle-Top", "Middle-Bottom", "Bottom", "Top" };
		// The inset's y offset for each position, in the same order as positions.
		int[] offsets = { 224, 400, 580, 32 };
		for (int i = 0; i < positions.length; i++) {
			prefs().edit().putString("widget_location", positions[i]).commit();
			assertEquals(positions[i], offsets[i], field(inset(), "mYOffset"));
		}

		// Each pair is preceded by a second of looper time, so it is never paired with the
		// previous pair's taps. Two taps 100 ms apart hide the weather even 20 and 10 pixels
		// apart, the next such pair shows it again, and taps 500 ms apart leave it as it is.
		idleFor(1000);
		tap(100, 100);
		idleFor(100);
		tap(120, 110);
		assertFalse((Boolean) field(inset(), "mShowWeather"));
		idleFor(1000);
		tap(100, 100);
		idleFor(100);
		tap(100, 100);
		assertTrue((Boolean) field(inset(), "mShowWeather"));
		idleFor(1000);
		tap(100, 100);
		idleFor(500);
		tap(100, 100);
		assertTrue((Boolean) field(inset(), "mShowWeather"));

		// With tap_to_show_text off, the same quick pair no longer hides the weather.
		prefs().edit().putBoolean("tap_to_show_text", false).commit();
		idleFor(1000);
		tap(100, 100);
		idleFor(100);
		tap(100, 100);
		assertTrue((Boolean) field(inset(), "mShowWeather"));

		// an icon that is slow to come and then fails: frames go on, and the readout shows without it
		ServerSocket slow = new ServerSocket(0);
		WeatherSet set = GoogleWeatherService.getWeather("Dallas,TX");
		set.getWeatherCurrentCondition().setIconURL("http://127.0.0.1:" + slow.getLocalPort() + "/sunny.png");
		final WeatherInset inset = inset();
		inset.setLoading(true);
		inset.setWeatherSet(set);
		// Gives the icon fetch started by setWeatherSet time to be under way before drawing.
		Thread.sleep(500);
		Thread frame = new Thread() {
			public void run() {
				inset.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
			}
		};
		frame.start();
		frame.join(2000);
		// Drawing must return within two seconds while the icon is still pending.
		assertFalse(frame.isAlive());
		// Closing the socket makes the pending fetch fail; once loading ends, the inset must still
		// draw with no icon.
		slow.close();
		waitFor(insetLoaded());
		inset.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void settingChangesReachTheRunningWallpaper() throws Exception {
		upgrade();
		startWithWeather();
		// The Dallas reading's temperature must be redrawn in Celsius without a new fix.
		prefs().edit().putBoolean("use_celsius", true).commit();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "24\u00B0C".equals(field(inset(), "mTempText"));
			}
		});

		WeatherScene scene = scene();
		// With the interval at 30 minutes, the refresh is still pending 10 seconds before it falls
		// due and has run once the rest of the time is idled.
		prefs().edit().putString("refresh_interval", "1800000").commit();
		idleFor(1800000 - 10000);
		assertTrue(scene.handlerNotify.hasCallbacks(scene.startReceivingLocationUpdates));
		idleFor(10000);
		assertFalse(scene.handlerNotify.hasCallbacks(scene.startReceivingLocationUpdates));

		ResourceManager rm = (ResourceManager) field(service, "mResManager");
		// No looper run comes between the commit and the second read, so the bitmap must be
		// reloaded as the background preference changes.
		assertTrue(Color.red(rm.backgroundBitmap.getPixel(10, 10)) < 100);
		prefs().edit().putInt("background", R.drawable.bg_snow_heavysnow).commit();
		assertTrue(Color.red(rm.backgroundBitmap.getPixel(10, 10)) > 150);
	}

	@Test
	public void groupsFollowTheWeatherAndSpritesRespawn() {
		ResourceManager rm = new ResourceManager(context);
		rm.loadResources();
		// A fixed seed keeps the sprite layouts the same from run to run.
		Random random = new Random(3);
		CloudGroup clouds = new CloudGroup(context, rm, random);
		RainGroup rain = new RainGroup(context, rm, random);
		SnowGroup snow = new SnowGroup(context, rm, random);
		LightningGroup lightning = new LightningGroup(context, rm, random);
		// condition: clouds, rain and snow per layer, bolts per layer
		int[][] table = { { 2, 0, 0, 0 }, { 3, 0, 0, 0 }, { 4, 0, 0, 0 }, { 3, 0, 0, 0 }, { 2, 30, 0, 0 },
				{ 3, 50, 0, 0 }, { 2, 50, 0, 2 }, { 2, 0, 30, 0 }, { 3, 0, 50, 0 } };
		// Each row checks the counts and also that one drop, one flake and one bolt are shown
		// exactly when their count for that condition is not zero.
		for (int condition = 0; condition < table.length; condition++) {
			clouds.setWeatherCondition(condition);
			rain.setWeatherCondition(condition);
			snow.setWeatherCondition(condition);
			lightning.setWeatherCondition(condition);
			String c = "condition " + condition;
			assertEquals(c, table[condition][0], clouds.numCloudsPerLayer);
			assertEquals(c, table[condition][1], rain.numRainPerLayer);
			assertEquals(c, table[condition][1] > 0, rain.rainLayer3[49].visible);
			assertEquals(c, table[condition][2], snow.numSnowPerLayer);
			assertEquals(c, table[condition][2] > 0, snow.snowLayer1[0].visible);
			assertEquals(c, table[condition][3], lightning.numPerLayer);
			assertEquals(c, table[condition][3] > 0, field(lightning.lightningLayer2[1], "enabled"));
		}

		CanvasThread.RUN_SLOW = true;
		RainDrop drop = rain.rainLayer1[0];
		// A drop one pixel below the screen goes back to just above the top, at minus its height;
		// the flake below does the same.
		drop.top = ResourceManager.screenHeight + 1;
		drop.update(0);
		assertEquals(-drop.height, drop.top, 0);
		Snowflake flake = snow.snowLayer2[0];
		flake.top = ResourceManager.screenHeight + 1;
		flake.update(0);
		assertEquals(-flake.height, flake.top, 0);
		Cloud cloud = clouds.cloudsLayer3[0];
		// A cloud more than 50 pixels past its own width off the left edge comes back in at the
		// background bitmap's width.
		cloud.left = -cloud.width - 50;
		cloud.update(0);
		assertEquals(rm.backgroundBitmap.getWidth(), cloud.left, 0);

		// a cloud is drawn at its condition's alpha
		cloud.setWeatherCondition(WeatherScene.CLOUDY);
		cloud.left = 0;
		cloud.top = 0;
		Bitmap sky = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		cloud.draw(new Canvas(sky), 0);
		// The pixel sampled lies inside the cloud drawn at (0, 0), and its alpha must stay below
		// 200.
		assertTrue(Color.alpha(sky.getPixel(100, 75)) < 200);
	}
}
