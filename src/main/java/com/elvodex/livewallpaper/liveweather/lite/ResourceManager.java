/*
 * Holds the decoded bitmaps that the wallpaper sprites draw, plus static screen metrics read from
 * the display. The constructor saves the context and resources and then calls setDimensions, so
 * the static width, height, scale and orientation are filled in before any bitmap is decoded.
 * loadBitmap reads isXoom and therefore depends on those values. loadResources decodes every
 * sprite bitmap, loadBackground replaces only the background chosen in Prefs, and unloadResources
 * drops all references. The static fields are shared by every instance, and the resources field
 * holds whatever the most recently constructed instance stored.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ResourceManager {

	/** Bitmaps */
	public Bitmap snowFlakeBitmap;
	public Bitmap rainDropBitmap;
	public Bitmap backgroundBitmap;
	/**
	 * Six lightning frames and five cloud variants; loadResources fills each slot by index, and
	 * unloadResources clears the same indices.
	 */
	public Bitmap lightningBitmaps[] = new Bitmap[6];
	public Bitmap cloudBitmaps[] = new Bitmap[5];

	/** Other */
	public static float 			scale;				// global scale value for current resolution
	public static float 			trueScale;			// returns scale value independent of tablet or not
	public static int 				screenWidth;
	public static int 				screenHeight;
	public static int 				orientation;

	// Density Independent Pixels
	public static final float MDPI_WIDTH = 320;

	// Constants
	public boolean bitmapsLoaded;
	public static final Bitmap.Config BITMAP_CONFIG_LOW = Bitmap.Config.ARGB_4444;
	public static final Bitmap.Config BITMAP_CONFIG_DEFAULT = Bitmap.Config.ARGB_8888;
	public static final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;

	// Resources
	private static Resources resources;
	private Context context;
	static BitmapFactory.Options options = new BitmapFactory.Options();

	
	// Constructor
	public ResourceManager(Context context) {
		this.context = context;
		resources = context.getResources();
		bitmapsLoaded = false;
		
		setDimensions();
	}

	public void setDimensions() {
		// Get display metrics dimensions
		screenWidth = resources.getDisplayMetrics().widthPixels;
		screenHeight = resources.getDisplayMetrics().heightPixels;

		// Get display density independent scale
		scale = resources.getDisplayMetrics().density;
		// Shortest screen side measured against 320; a 480x800 screen gives 480 / 320 = 1.5, in
		// either orientation.
		trueScale = Math.min(screenWidth, screenHeight) / MDPI_WIDTH;

		// Get orientation
		orientation = resources.getConfiguration().orientation;

		if (isTablet()) {
		}
		// When both sides are at least 800 pixels, the density scale is replaced with 1.5 whatever
		// the display reports.
		if (isXoom()) {
			scale = 1.5f;
		}
	}

	public static boolean isPortrait() {
		// Any orientation other than landscape or square, including an undefined one, counts as
		// portrait.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_SQUARE) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isTablet() {
		// All three conditions must hold, and scale must equal 1.5 exactly. An 800x1280 screen at
		// density 1.5 returns true; the same screen at density 1.0 returns false.
		if (screenWidth >= 600 && screenHeight >= 600 && scale == 1.5f) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isXoom() {
		// Both sides must reach 800, so a 480x800 phone returns false, because its width is below
		// 800.
		if (screenWidth >= 800 && screenHeight >= 800) {
			return true;
		} else {
			return false;
		}
	}

	// Bitmap loader
	public void loadResources() {
		bitmapsLoaded = false;

		// Background bitmap load
		loadBackground();

		// Miscellaneous
		rainDropBitmap = loadBitmap(R.drawable.raindrop);
		snowFlakeBitmap = loadBitmap(R.drawable.snowdrop);

		// Clouds
		cloudBitmaps[0] = loadBitmap(R.drawable.cloud_clear_01);
		cloudBitmaps[1] = loadBitmap(R.drawable.cloud_clear_02);
		cloudBitmaps[2] = loadBitmap(R.drawable.cloud_fluffy);
		cloudBitmaps[3] = loadBitmap(R.drawable.cloud_snowy);
		cloudBitmaps[4] = loadBitmap(R.drawable.cloud_stormy);

		// Lightning
		lightningBitmaps[0] = loadBitmap(R.drawable.lightning_01, BITMAP_CONFIG_LOW);
		lightningBitmaps[1] = loadBitmap(R.drawable.lightning_02, BITMAP_CONFIG_LOW);
		lightningBitmaps[2] = loadBitmap(R.drawable.lightning_03, BITMAP_CONFIG_LOW);
		lightningBitmaps[3] = loadBitmap(R.drawable.lightning_04, BITMAP_CONFIG_LOW);
		lightningBitmaps[4] = loadBitmap(R.drawable.lightning_05, BITMAP_CONFIG_LOW);
		lightningBitmaps[5] = loadBitmap(R.drawable.lightning_06, BITMAP_CONFIG_LOW);

		bitmapsLoaded = true;
	}

	// Background method
	public void loadBackground() {
		bitmapsLoaded = false;

		if (backgroundBitmap != null) {
			// The old background is recycled before the new one is decoded, so its pixel memory
			// can be freed before the next allocation.
			backgroundBitmap.recycle();
			backgroundBitmap = null;
			System.gc();
		}

		// RGB_565 has no alpha channel and uses two bytes per pixel.
		backgroundBitmap = loadBitmap(Prefs.getBackground(context), FAST_BITMAP_CONFIG);

		bitmapsLoaded = true;
	}

	public Bitmap loadBitmap(int resourceID) {
		return loadBitmap(resourceID, BITMAP_CONFIG_DEFAULT);
	}
	
	/**
	 * Loads a bitmap from project resources into memory
	 * @param resourceID The id of the resource
	 * @param bitmapConfig the bitmap configuration to be used
	 * @return the loaded bitmap
	 */
	public Bitmap loadBitmap(int resourceID, Bitmap.Config bitmapConfig) {
		Bitmap bitmap;

		// Large screens decode the resource directly with inScaled off, so the bitmap keeps the
		// file's own pixel size. Other screens render the drawable into a new bitmap at its
		// intrinsic size, using the requested config.
		if (ResourceManager.isXoom()) {
			// Load bitmap normally
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = bitmapConfig;
			options.inScaled = false;

			bitmap = BitmapFactory.decodeResource(resources, resourceID, options);

		} else {
			// Draw the drawable into a bitmap of its intrinsic size
			Drawable sprite = resources.getDrawable(resourceID);
			int w = sprite.getIntrinsicWidth();
			int h = sprite.getIntrinsicHeight();

			// createBitmap throws if w or h is not positive, as happens with a drawable that
			// reports no intrinsic size (-1).
			bitmap = Bitmap.createBitmap(w, h, bitmapConfig);

			Canvas canvas = new Canvas(bitmap);
			sprite.setBounds(0, 0, w, h);
			sprite.draw(canvas);
		}

		return bitmap;
	}
	
	public void unloadResources() {
		// References are only dropped here, not recycled; the pixel memory goes back once nothing
		// else holds these bitmaps.
		bitmapsLoaded = false;
		
		backgroundBitmap = null;
		rainDropBitmap = null;
		snowFlakeBitmap = null;
		cloudBitmaps[0] = null;
		cloudBitmaps[1] = null;
		cloudBitmaps[2] = null;
		cloudBitmaps[3] = null;
		cloudBitmaps[4] = null;
		lightningBitmaps[0] = null;
		lightningBitmaps[1] = null;
		lightningBitmaps[2] = null;
		lightningBitmaps[3] = null;
		lightningBitmaps[4] = null;
		lightningBitmaps[5] = null;
		
		System.gc();
	}
}
