package com.elvodex.livewallpaper.liveweather.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Random;

/**
 * A single falling rain drop
 * Raindrops are positioned in layers to create the depth into the screen
 */
public class RainDrop extends Sprite {

	/** Speed limit for each weather condition */
	static final float SPEED_SLOW = 15;
	/**
	 * These are base fall speeds; setWeatherCondition adds up to 1 more.
	 */
	static final float SPEED_MED = 20;
	static final float SPEED_FAST = 25;    
	static final float SPEED_VERY_FAST = 30;

	/** Matrix used to rotate and translate rain during drawing */
	Matrix matrix = new Matrix();

	/** Used to alter opacity of raindrop */
	Paint paint = new Paint();

	/** Used to scale the rain drop size to layer them */
	float scale = 1.0f;

	/** Degree to which raindrop is falling */
	float rotation = 15.0f;

	/** Velocity in screen coordinates of the rain drop */
	float speedX;
	float speedY = SPEED_MED;

	/** Weather condition */
	int condition = 0;    

	/**
	 * Constructs a new Rain Drop object
	 * 
	 * @param context to load image resources from
	 * @param rm is the singleton resource manager with all our sprite images
	 * @param gen is the random generator to use 
	 * @param layer is the depth layer of the raindrop
	 */
	public RainDrop(Context context, ResourceManager rm, Random gen, int layer) {    
		super(context, rm, gen);

		/* Set the size of the raindrop sprite from the image size */
		width = rm.rainDropBitmap.getWidth();
		height = rm.rainDropBitmap.getHeight();

		setLayer(layer);
	}

	/**
	 * Draws the raindrop at its current location
	 * 
	 * @param c is the Canvas to draw it on
	 * @param xOffset is the x offset of the entire wallpaper as a result of scrolling
	 */
	public void draw(Canvas c, float xOffset) {   	
		if (visible) {
			// Updating happens only while visible, so hidden drops neither move nor draw.
			update(xOffset);
			c.drawBitmap( rm.rainDropBitmap, matrix, paint);
		}
	}

	/**
	 * Updates the location of a given raindrop according to its weather condition
	 * 
	 * @param xOffset is an amount added to x position as parallax for wallpaper scrolling
	 */
	public void update(float xOffset) {
		super.update(xOffset * scale);

		/* Update position on screen in x,y coordinates */
		top += (drawDelay * speedY * scale);
		// Speed is multiplied by scale, so smaller layers move slower: layer 1 at SPEED_MED moves
		// 0.4 × 20 = 8 per drawDelay unit.
		left -= (drawDelay * speedX * scale);

		/* When raindrop is on the ground, reset the location */        
		if (top > ResourceManager.screenHeight)
			resetPosition(false);

		/* Move position on screen back to origin */
		matrix.setTranslate(left + offset, top);
		// Scale and rotate about the sprite center after translating, so size and tilt do not
		// shift its position.
		matrix.postScale(scale, scale, getCenterX(), getCenterY());
		matrix.postRotate(rotation, getCenterX(), getCenterY());     
	}

	/**
	 * Resets the raindrop to a random position anywhere on screen
	 * 
	 * @param initX part of super class implementation not used by this sprite   
	 * @param initY part of super class implementation not used by this sprite
	 */ 
	public void resetPosition(float initX, float initY) {
		// The coordinates are ignored; this always uses the random whole-screen placement.
		resetPosition(true);
	} 

	/**
	 * Resets the raindrop to a random x coordinate
	 * 
	 * @param initialize is true when first drawing the raindrop
	 * It is false when restarting the raindrop at top of screen    
	 */    
	public void resetPosition(boolean initialize) {

		/* Revalidate weather condition to follow changes */
		setWeatherCondition(condition);

		if (initialize) {
			// x spans 0 to twice the screen width; since left decreases each frame, drops starting
			// to the right drift into view.
			left = gen.nextFloat() * 2 * ResourceManager.screenWidth;   	
			// The first placement spreads drops over the full height so rain does not begin as one
			// row.
			top = gen.nextFloat() * ResourceManager.screenHeight - height;     
		} else {
			left = gen.nextFloat() * 2 * ResourceManager.screenWidth;   	
			top = - height;
		}

	}  

	/**
	 * Sets the scale of the raindrops symbolizing their layer
	 * 
	 * @param layer is the level of the raindrop, 1=small, 2=medium, 3=full size
	 */
	public void setLayer(int layer) {

		// Any other layer value leaves scale unchanged.
		switch(layer) {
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

	/**
	 * Sets weather condition which adjusts the rain fall velocity
	 * 
	 * @param condition is the value of the weather condition
	 */
	public void setWeatherCondition(int condition) {

		/* Remember the condition for later resets */
		this.condition = condition;

		/* Randomize the raindrop fall speed and translation */
		switch(condition) {
		// Only conditions 4 to 6 show rain; all others hide the drop.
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
			speedY = SPEED_MED;
			// nextInt(50) gives 0 to 49, so alpha ranges from 180 to 229.
			paint.setAlpha(180 + gen.nextInt(50));
			rotation = 10.0f;
			visible = true;
			break;        

		case WeatherScene.HEAVY_RAIN:
			speedY = SPEED_FAST;
			paint.setAlpha(180 + gen.nextInt(50));
			rotation = 15.0f;
			visible = true;
			break;   

		case WeatherScene.THUNDERSTORM:
			speedY = SPEED_FAST;
			paint.setAlpha(180 + gen.nextInt(50));
			rotation = 15.0f;        	
			visible = true;
			break;        

		case WeatherScene.SNOW:
		case WeatherScene.HEAVY_SNOW:        	
			visible = false;
			break;   

		}

		/* Finally, add a random variation to the speed */            
		speedY += gen.nextFloat();
		// Horizontal drift follows the tilt, e.g. 20 × tan(15°) ≈ 20 × 0.268 ≈ 5.4.
		speedX = (float) (this.speedY * Math.tan(Math.toRadians(rotation)));
	}
}
