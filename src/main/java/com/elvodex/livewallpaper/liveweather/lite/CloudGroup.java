package com.elvodex.livewallpaper.liveweather.lite;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Random;

public class CloudGroup extends Sprite {

	// fields
	final static int MAX_CLOUDS_PER_LAYER = 5;
	final static int MAX_CLOUDS = 15;
	/**
	 * Five clouds per layer are always built; numCloudsPerLayer must stay at most five.
	 */
	Cloud[] cloudsLayer1 = new Cloud[5];
	Cloud[] cloudsLayer2 = new Cloud[5];
	Cloud[] cloudsLayer3 = new Cloud[5];
	int numCloudsPerLayer = 5;
	
	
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
		// Smallest, farthest layer first so larger layers draw over it.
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
	
	
	/**
	 * Separate layer calls let other sprites be drawn between cloud layers.
	 */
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
	
	
	@Override
	public void update(float xOffset) { }
	

	@Override
	public void resetPosition(float left, float top) {
		// Resets all fifteen, including hidden ones, so raising the count shows placed clouds.
		for (int i = 0; i < MAX_CLOUDS_PER_LAYER; i++) {
			cloudsLayer1[i].resetPosition(left, top);
			cloudsLayer2[i].resetPosition(left, top);
			cloudsLayer3[i].resetPosition(left, top);
		}
	}

	
	public void setWeatherCondition(int condition) 
	{
		// Every cloud takes the condition; an unlisted condition keeps the previous count.
		for (int i = 0; i < MAX_CLOUDS_PER_LAYER; i++) {
			cloudsLayer1[i].setWeatherCondition(condition);
			cloudsLayer2[i].setWeatherCondition(condition);
			cloudsLayer3[i].setWeatherCondition(condition);
		}
		
		switch(condition) 
		{
		case 0:
			numCloudsPerLayer = 2;
			break;
		case 1:
			numCloudsPerLayer = 3;
			break;
		case 2:
			numCloudsPerLayer = 4;
			break;
		case 3:
			numCloudsPerLayer = 3;
			break;
		case 4:
			numCloudsPerLayer = 2;
			break;
		case 5:
			numCloudsPerLayer = 3;
			break;
		case 6:
			numCloudsPerLayer = 2;
			break;
		case 7:
			numCloudsPerLayer = 2;
			break;
		case 8:
			numCloudsPerLayer = 3;
			break;
		}
	}
}
