package com.elvodex.livewallpaper.liveweather.lite;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Random;

public class Background extends Sprite {
	
	/**
	 * Background scrolls at 65% of the launcher offset; an offset of -100 draws it at -65.
	 */
	float scrollFactor = 0.65f;
	boolean reloadBg = false;	// true if we need to reload a different background from the picker
	

	
	public Background(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		width = rm.backgroundBitmap.getWidth();
		height = rm.backgroundBitmap.getHeight();
	}
	
	
	/***
	 * Draws the background bitmap
	 */
	public void draw(Canvas c, float xOffset) {
		xOffset *= scrollFactor;
		update(xOffset);
		c.drawBitmap(rm.backgroundBitmap, left + xOffset, top, null);
	}
	
	
	/***
	 * Updates the background bitmap location on the screen based on the offset
	 */
	public void update(float xOffset) {
		super.update(xOffset);
	}
	
	
	/***
	 * Resets the background bitmap location on the screen
	 */
	public void resetPosition(float left, float top) {
		if (rm.backgroundBitmap != null) {
			this.left = 0;
			// Centres the bitmap vertically and ignores the arguments: a 1000-pixel bitmap on an
			// 800-pixel screen gets top = -100.
			this.top = -(rm.backgroundBitmap.getHeight() - ResourceManager.screenHeight) / 2;
		}
	}
	

	/***
	 * Called when the wallpaper is visible or hidden
	 */
	public void onVisibilityChanged(boolean isVisible) {
		if (isVisible && reloadBg) {
			reloadBg = false;
		}
	}
	

	/***
	 * Updates the background based on user preferences
	 */
	public void onPreferenceChanged(String key) {
		if (key.equals("background")) {
			rm.loadBackground();
		}
	}
}
