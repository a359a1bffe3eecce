/*
 * Runs the weather live wallpaper. The service loads shared bitmaps and a seeded Random once, and
 * each engine it creates wraps a WeatherScene and a CanvasThread. The engine forwards preference
 * changes, touches and visibility to the scene and pauses or stops the thread. It also turns
 * launcher scroll offsets into the horizontal offset that onDraw passes to the scene.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;

public class LiveWallpaperService extends WallpaperService {
	public static final String TAG = "Weather";
	private ResourceManager mResManager;
	private Random mGenerator;

	public void onCreate() {
		super.onCreate();
		mGenerator = new Random(System.currentTimeMillis());
		mResManager = new ResourceManager(getApplicationContext());
		// mResManager and mGenerator are shared by every engine this service creates, and they are
		// unloaded only when the service itself is destroyed.
		mResManager.loadResources();
	}

	public void onDestroy() {
		super.onDestroy();
		mResManager.unloadResources();
	}

	@Override
	public Engine onCreateEngine() {
		return new LiveWallpaperEngine();
	}

	class LiveWallpaperEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		private CanvasThread mThread;
		private WeatherScene mWeather;
		private boolean mVisible;
		private float mXOffset;

		/**
		 * prefs is ignored; only the key is passed to the scene.
		 */
		private void loadPreferences(SharedPreferences prefs, String key) {
			mWeather.onPreferenceChanged(key);
		}

		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			loadPreferences(prefs, key);
		}

		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			mThread = new CanvasThread(getSurfaceHolder(), this);
			mWeather = new WeatherScene(getApplicationContext(), mResManager,
					mGenerator);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			prefs.registerOnSharedPreferenceChangeListener(this);
			// Sends a fixed key through the same path a change notification takes, right after the
			// listener is registered.
			loadPreferences(prefs, "asdf");
			setTouchEventsEnabled(true);
		}

		public void onDestroy() {
			super.onDestroy();
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
					.unregisterOnSharedPreferenceChangeListener(this);
			mWeather.onDestroy();
			boolean retry = true;
			mThread.setRunning(false);
			// join is retried after each InterruptedException, so onDestroy returns only once the
			// drawing thread has finished.
			while (retry) {
				try {
					mThread.join();
					retry = false;
				} catch (InterruptedException e) {

				}
			}
		}

		public void onVisibilityChanged(boolean visible) {
			mWeather.onVisibilityChanged(visible);
			mVisible = visible;
			if (visible) {
				mThread.setPaused(false);
			} else {
				mThread.setPaused(true);
			}
		}

		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mResManager.setDimensions();
			mWeather.resetPosition(0, 0);
			if (isPreview()) {
				if (ResourceManager.isPortrait()) {
					// In portrait preview the view is centered; for example, a 720 by 1280 screen
					// gives -360.
					mXOffset = -Math.min(ResourceManager.screenWidth,
							ResourceManager.screenHeight) / 2;
				} else {
					mXOffset = 0;
				}
			}
		}

		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mThread.setRunning(true);
			try {
				// Thread.start throws IllegalThreadStateException if the thread was started
				// before, as on a second surface creation; the setRunning(true) above still takes
				// effect then.
				mThread.start();
			} catch (IllegalThreadStateException ex) {
			}
		}

		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			if (ResourceManager.isPortrait()) {
				// Portrait follows the launcher's pixel offset; landscape stays at 0.
				mXOffset = xPixelOffset;
			} else {
				mXOffset = 0;
			}

			// Preview ignores the reported offset and reuses the same fixed value as
			// onSurfaceChanged.
			if (isPreview()) {
				if (ResourceManager.isPortrait()) {
					mXOffset = -Math.min(ResourceManager.screenWidth,
							ResourceManager.screenHeight) / 2;
				} else {
					mXOffset = 0;
				}
			}
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			mWeather.onTouch(event);
		}

		public void onDraw(Canvas c) {
			if (c != null) {
				c.save();
				c.drawColor(Color.BLACK);
				// The canvas is cleared to black even while bitmaps are still loading.
				if (mResManager.bitmapsLoaded) {
					mWeather.draw(c, mXOffset);
				}
				c.restore();
			}
		}
	}

}
