/*
 * Owns three depth layers of five clouds each and decides how many clouds per layer are drawn for
 * the current weather. Layers can be drawn together, back to front, or one at a time so that a
 * caller can interleave other sprites between them. Weather changes and resets go to all fifteen
 * clouds, even the ones not currently drawn.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Random;

public class CloudGroup extends Sprite {

	// fields
	final static int MAX_CLOUDS_PER_LAYER = 5;
	final static int MAX_CLOUDS = 15;
	/**
	 * Layer 1 holds the smallest, slowest clouds and is drawn first, so the larger clouds of layer
	 * 3 paint over it.
	 */
	Cloud[] cloudsLayer1 = new Cloud[MAX_CLOUDS_PER_LAYER];
	Cloud[] cloudsLayer2 = new Cloud[MAX_CLOUDS_PER_LAYER];
	Cloud[] cloudsLayer3 = new Cloud[MAX_CLOUDS_PER_LAYER];
	/**
	 * Must not exceed MAX_CLOUDS_PER_LAYER, because the draw loops index the arrays with it.
	 */
	int numCloudsPerLayer = MAX_CLOUDS_PER_LAYER;
	
	
	public CloudGroup(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		for (int i = 0; i < MAX_CLOUDS_PER_LAYER; i++) {
			cloudsLayer1[i] = new Cloud(context, rm, gen, 1);
			cloudsLayer2[i] = new Cloud(context, rm, gen, 2);
			cloudsLayer3[i] = new Cloud(context, rm, gen, 3);
		}
	}
	
	
	@Override
	public void draw(Canvas c, float xOffset) {
		for (int i = 0; i < numCloudsPerLayer; i++) {
			cloudsLayer1[i].draw(c, xOffset);
		}
		for (int i = 0; i < numCloudsPerLayer; i++) {
			cloudsLayer2[i].draw(c, xOffset);
		}
		for (int i = 0; i < numCloudsPerLayer; i++) {
			cloudsLayer3[i].draw(c, xOffset);
		}
	}
	
	
	public void drawLayer1(Canvas c, float xOffset) {
		for (int i = 0; i < numCloudsPerLayer; i++) {
			cloudsLayer1[i].draw(c, xOffset);
		}
	}
	
	
	public void drawLayer2(Canvas c, float xOffset) {
		for (int i = 0; i < numCloudsPerLayer; i++) {
			cloudsLayer2[i].draw(c, xOffset);
		}
	}
	
	
	public void drawLayer3(Canvas c, float xOffset) {
		for (int i = 0; i < numCloudsPerLayer; i++) {
			cloudsLayer3[i].draw(c, xOffset);
		}
	}
	
	
	/**
	 * Left empty because each cloud updates itself inside its own draw.
	 */
	@Override
	public void update(float xOffset) { }
	

	@Override
	public void resetPosition(float left, float top) {
		for (int i = 0; i < MAX_CLOUDS_PER_LAYER; i++) {
			cloudsLayer1[i].resetPosition(left, top);
			cloudsLayer2[i].resetPosition(left, top);
			cloudsLayer3[i].resetPosition(left, top);
		}
	}

	
	public void setWeatherCondition(int condition) 
	{
		for (int i = 0; i < MAX_CLOUDS_PER_LAYER; i++) {
			cloudsLayer1[i].setWeatherCondition(condition);
			cloudsLayer2[i].setWeatherCondition(condition);
			cloudsLayer3[i].setWeatherCondition(condition);
		}
		
		// For example, PARTLY_CLOUDY draws 4 per layer, 12 clouds in all; an unlisted condition
		// keeps the previous count.
		switch(condition) 
		{
		case WeatherScene.CLEAR:
			numCloudsPerLayer = 2;
			break;
		case WeatherScene.WINDY:
			numCloudsPerLayer = 3;
			break;
		case WeatherScene.PARTLY_CLOUDY:
			numCloudsPerLayer = 4;
			break;
		case WeatherScene.CLOUDY:
			numCloudsPerLayer = 3;
			break;
		case WeatherScene.RAIN:
			numCloudsPerLayer = 2;
			break;
		case WeatherScene.HEAVY_RAIN:
			numCloudsPerLayer = 3;
			break;
		case WeatherScene.THUNDERSTORM:
			numCloudsPerLayer = 2;
			break;
		case WeatherScene.SNOW:
			numCloudsPerLayer = 2;
			break;
		case WeatherScene.HEAVY_SNOW:
			numCloudsPerLayer = 3;
			break;
		}
	}
}
