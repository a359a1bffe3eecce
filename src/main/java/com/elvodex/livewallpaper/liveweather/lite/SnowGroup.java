/*
 * Manages 150 snowflakes split into three depth layers of 50 each; each flake's layer fixes its
 * scale. setWeatherCondition passes the condition to every flake and chooses how many flakes per
 * layer are drawn. draw paints the layers back to front. The drawLayer methods let a caller slip
 * other scenery between layers. update does nothing, because each flake moves itself while it is
 * drawn.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Random;

public class SnowGroup extends Sprite {

	static final int MAX_SNOW = 150;
	/**
	 * 150 / 3 = 50 flakes in each layer.
	 */
	static final int MAX_SNOW_PER_LAYER = MAX_SNOW / 3;
	
	Snowflake[] snowLayer1 = new Snowflake[MAX_SNOW_PER_LAYER];
	Snowflake[] snowLayer2 = new Snowflake[MAX_SNOW_PER_LAYER];
	Snowflake[] snowLayer3 = new Snowflake[MAX_SNOW_PER_LAYER];
	/**
	 * How many flakes of each layer are drawn. It starts at the full 50 until a condition is set.
	 */
	int numSnowPerLayer = MAX_SNOW_PER_LAYER;

	public SnowGroup(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		
		for (int i = 0; i < MAX_SNOW_PER_LAYER; i++) {
			snowLayer1[i] = new Snowflake(this.context, this.rm, gen, 1);
			snowLayer2[i] = new Snowflake(this.context, this.rm, gen, 2);
			snowLayer3[i] = new Snowflake(this.context, this.rm, gen, 3);
		}
	}

	/**
	 * Layer 1 holds the smallest flakes and is drawn first, so the larger layer 2 and 3 flakes
	 * paint over it.
	 */
	public void draw(Canvas c, float offset) {
		int i;
		
		// Draw layers separately to avoid rendering in wrong order
		for (i = 0; i < numSnowPerLayer; i++)
			snowLayer1[i].draw(c, offset);
		for (i = 0; i < numSnowPerLayer; i++)
			snowLayer2[i].draw(c, offset);
		for (i = 0; i < numSnowPerLayer; i++)
			snowLayer3[i].draw(c, offset);
	}
	
	public void drawLayer1(Canvas c, float offset) {
		for (int i = 0; i < numSnowPerLayer; i++)
			snowLayer1[i].draw(c, offset);
	}

	public void drawLayer2(Canvas c, float offset) {
		for (int i = 0; i < numSnowPerLayer; i++)
			snowLayer2[i].draw(c, offset);
	}
	
	public void drawLayer3(Canvas c, float offset) {
		for (int i = 0; i < numSnowPerLayer; i++)
			snowLayer3[i].draw(c, offset);
	}

	public void update(float offset) {}

	/**
	 * All 50 flakes per layer are reset, not only the ones drawn, so hidden flakes are already
	 * placed when the count rises.
	 */
	public void resetPosition(float baseLeft, float baseTop) {
		for (int i = 0; i < MAX_SNOW_PER_LAYER; i++) {
			snowLayer1[i].resetPosition(baseLeft, baseTop);
			snowLayer2[i].resetPosition(baseLeft, baseTop);
			snowLayer3[i].resetPosition(baseLeft, baseTop);
		}
	}

	public void setWeatherCondition(int condition) {
		for (int i = 0; i < MAX_SNOW_PER_LAYER; i++) {
			snowLayer1[i].setWeatherCondition(condition);
			snowLayer2[i].setWeatherCondition(condition);
			snowLayer3[i].setWeatherCondition(condition);
		}

		// A condition value not listed below leaves numSnowPerLayer unchanged.
		switch (condition) {
		case WeatherScene.CLEAR:
			numSnowPerLayer = 0;
			break;
		case WeatherScene.WINDY:
			numSnowPerLayer = 0;
			break;
		case WeatherScene.PARTLY_CLOUDY:
			numSnowPerLayer = 0;
			break;
		case WeatherScene.CLOUDY:
			numSnowPerLayer = 0;
			break;
		case WeatherScene.RAIN:
			numSnowPerLayer = 0;
			break;
		case WeatherScene.HEAVY_RAIN:
			numSnowPerLayer = 0;
			break;
		case WeatherScene.THUNDERSTORM:
			numSnowPerLayer = 0;
			break;
		case WeatherScene.SNOW:
			// 30 of the 50 flakes per layer, so 90 flakes in total against 150 for heavy snow.
			numSnowPerLayer = 30;
			break;
		case WeatherScene.HEAVY_SNOW:
			numSnowPerLayer = MAX_SNOW_PER_LAYER;
			break;
		}
	}
}
