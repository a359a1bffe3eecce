/*
 * Holds six Lightning bolts, two for each of three depth layers, and passes drawing and lifecycle
 * events on to them. Each layer's bolts get a different scale through their layer number, so layer
 * 1 moves least with the wallpaper offset and layer 3 moves most. numPerLayer limits how many
 * bolts per layer are drawn and is set by setWeatherCondition. Reset, visibility and weather
 * events reach every bolt whatever numPerLayer is.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Random;

public class LightningGroup extends Sprite {
	static final int MAX_LIGHTNING_PER_LAYER = 2;
	static final int MAX_LIGHTNING = 6;
	Lightning[] lightningLayer1;
	Lightning[] lightningLayer2;
	Lightning[] lightningLayer3;
	/**
	 * Must not exceed MAX_LIGHTNING_PER_LAYER, because the draw loops index the arrays with it; 0
	 * hides all bolts.
	 */
	int numPerLayer;
	
	public LightningGroup(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		numPerLayer = MAX_LIGHTNING_PER_LAYER;
		lightningLayer1 = new Lightning[MAX_LIGHTNING_PER_LAYER];
		lightningLayer2 = new Lightning[MAX_LIGHTNING_PER_LAYER];
		lightningLayer3 = new Lightning[MAX_LIGHTNING_PER_LAYER];
		for (int i = 0; i < MAX_LIGHTNING_PER_LAYER; i++) {
			lightningLayer1[i] = new Lightning(context, rm, gen, 1);
			lightningLayer2[i] = new Lightning(context, rm, gen, 2);
			lightningLayer3[i] = new Lightning(context, rm, gen, 3);
		}
	}
		
	@Override
	public void draw(Canvas c, float xOffset) {
		// Layers are drawn in the order 1, 2, 3, so the full-scale layer 3 bolts land on top.
		for (int i = 0; i < numPerLayer; i++) {
			lightningLayer1[i].draw(c, xOffset);
		}
		for (int i = 0; i < numPerLayer; i++) {
			lightningLayer2[i].draw(c, xOffset);
		}
		for (int i = 0; i < numPerLayer; i++) {
			lightningLayer3[i].draw(c, xOffset);
		}
	}
	
	public void drawLayer1(Canvas c, float xOffset) {
		for (int i = 0; i < numPerLayer; i++) {
			lightningLayer1[i].draw(c, xOffset);
		}
	}
	
	public void drawLayer2(Canvas c, float xOffset) {
		for (int i = 0; i < numPerLayer; i++) {
			lightningLayer2[i].draw(c, xOffset);
		}
	}
	
	public void drawLayer3(Canvas c, float xOffset) {
		for (int i = 0; i < numPerLayer; i++) {
			lightningLayer3[i].draw(c, xOffset);
		}
	}
	
	/**
	 * Left empty because each Lightning updates itself inside its own draw.
	 */
	@Override
	public void update(float xOffset) {
		
	}
	
	@Override
	public void resetPosition(float baseLeft, float baseTop) {
		// Loops to the array size rather than numPerLayer, so bolts that are not drawn are
		// repositioned as well.
		for (int i = 0; i < MAX_LIGHTNING_PER_LAYER; i++) {
			lightningLayer1[i].resetPosition(baseLeft, baseTop);
			lightningLayer2[i].resetPosition(baseLeft, baseTop);
			lightningLayer3[i].resetPosition(baseLeft, baseTop);
		}
	}
	
	public void onVisibilityChanged(boolean visible) {
		for (int i = 0; i < MAX_LIGHTNING_PER_LAYER; i++) {
			lightningLayer1[i].onVisibilityChanged(visible);
			lightningLayer2[i].onVisibilityChanged(visible);
			lightningLayer3[i].onVisibilityChanged(visible);
		}
	}
	
	public void setWeatherCondition(int condition) {
		for (int i = 0; i < MAX_LIGHTNING_PER_LAYER; i++) {
			lightningLayer1[i].setWeatherCondition(condition);
			lightningLayer2[i].setWeatherCondition(condition);
			lightningLayer3[i].setWeatherCondition(condition);
		}
		// A condition not listed here leaves numPerLayer at its previous value; only THUNDERSTORM
		// draws bolts.
		switch (condition) {
		case WeatherScene.CLEAR: numPerLayer = 0; break;
		case WeatherScene.WINDY: numPerLayer = 0; break;
		case WeatherScene.PARTLY_CLOUDY: numPerLayer = 0; break;
		case WeatherScene.CLOUDY: numPerLayer = 0; break;
		case WeatherScene.RAIN: numPerLayer = 0; break;
		case WeatherScene.HEAVY_RAIN: numPerLayer = 0; break;
		case WeatherScene.THUNDERSTORM: numPerLayer = MAX_LIGHTNING_PER_LAYER; break;
		case WeatherScene.SNOW: numPerLayer = 0; break;
		case WeatherScene.HEAVY_SNOW: numPerLayer = 0; break;
		}
	}
}
