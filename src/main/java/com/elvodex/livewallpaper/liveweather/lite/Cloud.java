/*
 * Draws one cloud bitmap that drifts left across the background and respawns past its right edge
 * once it has fully left the screen. Its layer sets a scale that shrinks the cloud, slows its
 * drift and damps its response to the scroll offset, which gives a depth effect. The weather
 * condition picks the bitmap, base speed, mirroring and alpha, and these are re-rolled on every
 * reset. resetPosition must be called after construction to place the cloud.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Random;

public class Cloud extends Sprite
{

	// fields
	Matrix matrix;
	Paint paint;	// contains the alpha data
	float scale;
	float speed;
	int cloudIndex;	// index into ResourceManager cloudBitmaps array
	int condition;	// current weather condition
	boolean flip;
	
	// final constants
	final static float SPEED_VERY_FAST = 4.0f;
	final static float SPEED_FAST = 2.75f;
	final static float SPEED_MED = 1.75f;
	final static float SPEED_SLOW = 1.0f;
	
	
	public Cloud(Context context, ResourceManager rm, Random gen, int layer) {
		super(context, rm, gen);
		matrix = new Matrix();
		paint = new Paint();
		scale = 1.0f;
		speed = SPEED_MED;
		cloudIndex = 0;
		condition = 0;
		flip = false;
		// Uses the first bitmap's size until resetPosition reads the size of the chosen bitmap.
		width = rm.cloudBitmaps[0].getWidth();
		height = rm.cloudBitmaps[0].getHeight();
		setLayer(layer);
	}

	
	@Override
	public void draw(Canvas c, float xOffset) {
		update(xOffset);
		c.drawBitmap(rm.cloudBitmaps[cloudIndex], matrix, paint);
	}
	

	@Override
	public void update(float xOffset) {
		// The scroll offset is scaled by the layer, and drift is speed × drawDelay × scale; for
		// example, a layer 1 cloud with speed 2.5 moves 1.25 px per unit of drawDelay.
		super.update(xOffset * scale);
		left -= (speed * drawDelay * scale);
		if (left + width < 0) 
		{
			resetPosition(false);
		}
		// Translate first, then scale about the centre point, so scaling never shifts the cloud's
		// position; a negative x scale mirrors it in place.
		matrix.setTranslate(left + offset, top);
		
		if (flip) {
			matrix.postScale(-scale, scale, getCenterX(), getCenterY());
		}
		else {
			matrix.postScale(scale, scale, getCenterX(), getCenterY());
		}
	}

	
	@Override
	public void resetPosition(float left, float top) {
		resetPosition(true);
	}

	
	public void resetPosition(boolean initial) {
		// Re-rolls the bitmap, speed, flip and alpha for the current condition, so each respawn
		// looks different.
		setWeatherCondition(condition);
		if (rm.backgroundBitmap != null) {
			
			if (initial) {
				// Left falls in [-width, backgroundWidth - width) and top in [-height,
				// screenHeight - height), so a cloud may start partly off screen.
				this.left = (gen.nextFloat() * rm.backgroundBitmap.getWidth()) - width;
				this.top = (gen.nextFloat() * ResourceManager.screenHeight) - height;
			}
			
			// reset the left position off screen and the top position randomly
			else {
				this.left = rm.backgroundBitmap.getWidth();
				this.top = (gen.nextFloat() * ResourceManager.screenHeight) - height;
			}
			
			// The new bitmap's size is applied after the position is computed, so that placement
			// still used the previous size.
			if (rm.cloudBitmaps[cloudIndex] != null) {
				width = rm.cloudBitmaps[cloudIndex].getWidth();
				height = rm.cloudBitmaps[cloudIndex].getHeight();
			}
		}
	}

	
	
	/**
	 * Layers 1, 2 and 3 map to scales 0.5, 0.75 and 1.0; any other value keeps the current scale,
	 * which is 1.0 right after construction.
	 */
	public void setLayer(int layer) {
		switch (layer) {
		case 1:
			this.scale = 0.5f;
			break;
		case 2:
			this.scale = 0.75f;
			break;
		case 3:
			this.scale = 1.0f;
			break;
		}
	}
	
	
	
	/**
	 * Bitmap indices reach 4, so cloudBitmaps needs at least five entries. Alpha ranges from
	 * 130–179 (cloudy) to 180–229 (rain, partly cloudy), or 255, and an unlisted condition keeps
	 * the previous settings.
	 */
	public void setWeatherCondition(int condition) {
		this.condition = condition;
		switch (condition) {
		case WeatherScene.CLEAR:
			this.cloudIndex = gen.nextInt(2);
			this.speed = SPEED_SLOW;
			this.flip = false;
			paint.setAlpha(255);
			break;
		case WeatherScene.WINDY:
			this.cloudIndex = gen.nextInt(2);
			this.speed = SPEED_VERY_FAST;
			this.flip = false;
			paint.setAlpha(200);
			break;
		
		case WeatherScene.PARTLY_CLOUDY:
			this.cloudIndex = 2;
			this.speed = SPEED_MED;
			this.flip = gen.nextBoolean();
			paint.setAlpha(gen.nextInt(50)+180);
			break;
		case WeatherScene.CLOUDY:
			this.cloudIndex = 4;
			this.speed = SPEED_MED;
			this.flip = gen.nextBoolean();
			paint.setAlpha(gen.nextInt(50)+130);
			break;
		case WeatherScene.RAIN:
			this.cloudIndex = 4;
			this.speed = SPEED_MED;
			this.flip = gen.nextBoolean();
			paint.setAlpha(gen.nextInt(50)+180);
			break;
		case WeatherScene.HEAVY_RAIN:
			this.cloudIndex = 4;
			this.speed = SPEED_FAST;
			this.flip = gen.nextBoolean();
			paint.setAlpha(gen.nextInt(50)+180);
			break;
		case WeatherScene.THUNDERSTORM:
			this.cloudIndex = 4;
			this.speed = SPEED_MED;
			this.flip = gen.nextBoolean();
			paint.setAlpha(gen.nextInt(50)+180);
			break;
		case WeatherScene.SNOW:
			this.cloudIndex = 3;
			this.speed = SPEED_MED;
			this.flip = gen.nextBoolean();
			paint.setAlpha(255);
			break;
		case WeatherScene.HEAVY_SNOW:
			this.cloudIndex = 3;
			this.speed = SPEED_FAST;
			this.flip = gen.nextBoolean();
			paint.setAlpha(255);
			break;
		}
		
		// add some additional randomness to the speed
		speed += (gen.nextFloat() * 1.5f);
	}
}
