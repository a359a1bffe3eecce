/*
 * A single falling snowflake. Each draw calls update with the scroll offset multiplied by the
 * layer scale, then paints the shared snowflake bitmap through a matrix. update moves the flake
 * down by speed × drawDelay × scale and left by a tenth of that, and adds a sideways sine sway.
 * The matrix is translated to the flake's position and scaled about its center. A flake that falls
 * past the bottom respawns above the top at a random x, with its speed and sway drawn again.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Random;

public class Snowflake extends Sprite {

	/**
	 * Converts degrees to radians: 2π / 360.
	 */
	public static final float DEG = (float) (2 * Math.PI) / 360;
	
	Matrix matrix = new Matrix();
	Paint paint = new Paint();
	
	float scale = 1.0f;
	float speed = 5f;
	float floatOffsetX;
	float floatAmplitude;
	
	int counter;
	int condition = 0;

	static final float SPEED_SLOW = 3f;
	static final float SPEED_MED = 5f;
	static final float SPEED_FAST = 10f;
	static final float SPEED_VERY_FAST = 15f;

	public Snowflake(Context context, ResourceManager rm, Random gen, int layer) {
		super(context, rm, gen);
		
		// props
		counter = gen.nextInt(360);
		
		// dimensions
		width = rm.snowFlakeBitmap.getWidth();
		height = rm.snowFlakeBitmap.getHeight();
		
		// scale
		setLayer(layer);
	}

	public void draw(Canvas c, float offset) {
		if (this.visible) {
			// Scaling the offset gives parallax. With a scroll offset of 100, a layer 1 flake
			// (scale 0.4) shifts 40 pixels.
			update(offset * scale);
			c.drawBitmap(rm.snowFlakeBitmap, matrix, paint);
		}
	};

	public void update(float offset) {
		super.update(offset);
		
		// The angle advances 2 degrees per update, so one sway cycle takes 180 updates. At counter
		// 45, sin(90°) = 1 and the flake sits at full amplitude.
		floatOffsetX = (float) Math.sin(2 * DEG * counter) * floatAmplitude;

		// With speed 5.3, drawDelay 1 and scale 0.7, the flake moves 3.71 pixels down and 0.371
		// pixels left.
		top += speed * drawDelay * scale;
		left -= (speed * 0.1f) * drawDelay * scale;

		if (top > ResourceManager.screenHeight) {
			// Respawning puts top at -height, so the flake slides in from just above the screen.
			resetPosition(false);
		}
		
		matrix.setTranslate(this.left + this.offset + floatOffsetX, this.top);
		
		if (scale != 1) {
			// Scaling about the flake's own center keeps a shrunken flake centered where the
			// unscaled one would sit.
			matrix.postScale(scale, scale, getCenterX() + floatOffsetX, getCenterY());
		}
		
		counter++;
	}

	public void resetPosition(float baseLeft, float baseTop) {
		resetPosition(true);
	}
	
	public void resetPosition(boolean initial) {
		// Applying the stored condition again resets the base speed and adds a fresh random
		// amount.
		setWeatherCondition(condition);
		this.randomizeFloatAmplitude();
		
		if (initial) {
			// x is spread over twice the screen width.
			left = gen.nextFloat() * ResourceManager.screenWidth * 2;
			// Initial tops range from -height to screenHeight - height, so flakes start spread
			// over the whole screen rather than all at the top.
			top = gen.nextFloat() * ResourceManager.screenHeight - this.height;
		} else {
			left = gen.nextFloat() * ResourceManager.screenWidth * 2;
			top = -this.height;
		}
	}
	
	/**
	 * Modifies this snowflake's layer, and therefore its scale
	 * @param layer the layer from 3,2,1 with 3 being close
	 */
	public void setLayer(int layer) {
		// Any layer other than 1, 2 or 3 keeps the current scale.
		switch (layer) {
		case 1:
			scale = 0.4f;
			break;
		case 2:
			scale = 0.7f;
			break;
		case 3:
			scale = 1.0f;
			break;
		}
	}

	public void setWeatherCondition(int condition) {
		this.condition = condition;
		
		switch (condition) {
		case WeatherScene.CLEAR:
			visible = false;
			break;
		case WeatherScene.WINDY:
			visible = false;
			break;
		case WeatherScene.PARTLY_CLOUDY:
			visible = false;
			break;
		case WeatherScene.CLOUDY:
			visible = false;
			break;
		case WeatherScene.RAIN:
			visible = false;
			break;
		case WeatherScene.HEAVY_RAIN:
			visible = false;
			break;
		case WeatherScene.THUNDERSTORM:
			visible = false;
			break;
		case WeatherScene.SNOW:
			speed = SPEED_MED;
			// Alpha from 180 to 229, so light snow varies in opacity from flake to flake.
			paint.setAlpha(180 + gen.nextInt(50));
			visible = true;
			break;
		case WeatherScene.HEAVY_SNOW:
			speed = SPEED_FAST;
			// 0xc3 sets alpha 195 with white color on the paint.
			paint.setColor(0xc3ffffff);
			visible = true;
			break;
		}

		// Adds 0 to 0.75 to the base speed, so flakes in one layer fall at slightly different
		// rates.
		speed += gen.nextFloat() * 0.75f;
	}
	
	private void randomizeFloatAmplitude() {
		// With trueScale 1.5 and layer scale 0.7, the amplitude is 15.75, plus up to 3 more.
		floatAmplitude = 15f * ResourceManager.trueScale * scale;
		floatAmplitude += gen.nextFloat() * 3;
	}
}
