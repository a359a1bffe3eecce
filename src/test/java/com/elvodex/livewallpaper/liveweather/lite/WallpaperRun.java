package com.elvodex.livewallpaper.liveweather.lite;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the wallpaper with Robolectric as its host, for a city given as -Dcity="City, State":
 * mvn -B -q test -Dtest=WallpaperRun -Dcity="Seattle, WA"
 * It prints the toast, the weather type and the frames drawn, and writes the last frame to
 * target/wallpaper-frame.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperRun extends WallpaperHost {
	@Test
	public void run() throws Exception {
		String[] city = System.getProperty("city", "Dallas, TX").split(",\\s*");
		BitmapHolder surface = startDrawing();
		fix(city[0], city.length > 1 ? city[1] : "");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !(Boolean) field(inset(), "mWeatherLoading") || (Boolean) field(inset(), "mWeatherError");
			}
		});
		// a few seconds of frames, with the main looper running
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("Weather type: " + context.getResources().getStringArray(R.array.weather_names)[scene().currentWeather]);
		System.out.println("Frames drawn: " + surface.frames);
		synchronized (surface) {
			surface.frame.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/wallpaper-frame.png"));
		}
		engine.onDestroy();
		service.onDestroy();
	}
}
