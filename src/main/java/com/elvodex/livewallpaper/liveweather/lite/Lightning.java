/*
 * Shows one lightning bolt that flashes at a random spot and tilt while the thunderstorm condition
 * holds. A Handler posts startNextAnimationRunnable after a random delay; the runnable shows the
 * bolt through onAnimationStart, and onAnimationEnd hides it and posts the next start.
 * setWeatherCondition and onVisibilityChanged cancel or reschedule that pending post.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.animation.Animation;

import java.util.Random;

public class Lightning extends Sprite {
	private boolean enabled = false;
	/**
	 * scale is set by setLayer and does two jobs: it damps the horizontal offset passed to update
	 * and it narrows the bitmap. rotation is in degrees.
	 */
	float rotation, scale;
	/**
	 * Created with no looper argument, so posted work runs on the looper of the thread that
	 * constructs this object.
	 */
	Handler handler = new Handler();
	Matrix matrix = new Matrix();
	
	Runnable startNextAnimationRunnable = new Runnable() {
		public void run() {
			// randomize animation
			onAnimationStart(null);
		}
	};
	
	public Lightning(Context context, ResourceManager rm, Random gen, int layer) {
		super(context, rm, gen);
		width = rm.lightningBitmaps[0].getWidth();
		height = rm.lightningBitmaps[0].getHeight();
		numFrames = rm.lightningBitmaps.length;
		visible = false;
		setLayer(layer);
		// nextInt(5000) + 2000 gives a delay of 2000 to 6999 ms, the same range used at every
		// later reschedule.
		handler.postDelayed(startNextAnimationRunnable, gen.nextInt(5000) + 2000);
	}
	
	public void setLayer(int layer) {
		// Layer values outside 1 to 3 leave scale unchanged, which is 0 on a new object.
		switch (layer) {
		case 1: scale = 0.3f; break;
		case 2: scale = 0.5f; break;
		case 3: scale = 1.0f; break;
		}
	}
	
	@Override
	public void draw(Canvas c, float xOffset) {
		if (visible && enabled) {
			update(xOffset);
		}
		// Checked again after update, so nothing is drawn if update cleared visible.
		if (visible && enabled) {
			c.drawBitmap(rm.lightningBitmaps[index], matrix, null);
		}
	}
	
	@Override
	public void update(float xOffset) {
		// For example, a layer 1 bolt with xOffset -360 passes -108.
		super.update(xOffset * scale);
		matrix.setTranslate(left, top);
		matrix.postScale(scale, 1, getCenterX(), getCenterY());
		matrix.postRotate(rotation, getCenterX(), getCenterY());
	}
	
	@Override
	public void resetPosition(float baseLeft, float baseTop) {
		randomizeLocation();
		randomizeRotation();
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		visible = false;
		// Removing first keeps at most one pending start per bolt.
		handler.removeCallbacks(startNextAnimationRunnable);
		handler.postDelayed(startNextAnimationRunnable, gen.nextInt(5000) + 2000);
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		visible = true;
		index = 0;	// reset to first frame
		randomizeLocation();
		randomizeRotation();
	}
	
	public void setWeatherCondition(int condition) {
		// lightning is only shown for the thunderstorm condition
		if (condition == WeatherScene.THUNDERSTORM) {
			enabled = true;
			handler.removeCallbacks(startNextAnimationRunnable);
			handler.postDelayed(startNextAnimationRunnable, gen.nextInt(5000) + 2000);
		} else {
			enabled = false;
			handler.removeCallbacks(startNextAnimationRunnable);
		}
	}
	
	private void randomizeLocation() {
		if (rm.backgroundBitmap != null) {
			// left falls between -width and the background width minus width. For example, a
			// background 1000 wide, width 200 and nextFloat 0.5 give 300. Without a background the
			// old position stays.
			left = gen.nextFloat() * rm.backgroundBitmap.getWidth() - width;
			top = 0;
		}
	}
	
	private void randomizeRotation() {
		rotation = gen.nextFloat() * 16 - 8;
	}
	
	public void onVisibilityChanged(boolean visible) {
		if (visible) {
			handler.removeCallbacks(startNextAnimationRunnable);
			handler.postDelayed(startNextAnimationRunnable, gen.nextInt(5000) + 2000);
		} else {
			handler.removeCallbacks(startNextAnimationRunnable);
		}
	}
}
