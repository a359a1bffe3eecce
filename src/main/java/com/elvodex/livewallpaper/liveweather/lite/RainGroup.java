package com.elvodex.livewallpaper.liveweather.lite;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Random;

/**
 * Rain Group manages the entire collection of rain drops
 * This helper class exists only for convenience    
 */
public class RainGroup extends Sprite {

    /** Maximum amount of rain that can be shown for each layer */
    static final int MAX_RAIN_PER_LAYER = 50;

    /** Maximum amount of rain that can be shown */
    static final int MAX_RAIN = MAX_RAIN_PER_LAYER * 3;

    /* Each layer of raindrops is managed separately */
    RainDrop[] rainLayer1 = new RainDrop[MAX_RAIN_PER_LAYER];
    /**
     * All three arrays are always fully built; drawing uses only the first numRainPerLayer entries
     * of each.
     */
    RainDrop[] rainLayer2 = new RainDrop[MAX_RAIN_PER_LAYER];
    RainDrop[] rainLayer3 = new RainDrop[MAX_RAIN_PER_LAYER];

    /* Number of drops drawn per layer */
    int numRainPerLayer = MAX_RAIN_PER_LAYER;

    /**
     * Constructs and initializes a new Rain Group collecton of rain drops managed   
     * as a single entity on the canvas
     * 
     * @param context to load image resources from
     * @param rm is the singleton resource manager with all our sprite images
     * @param gen is the random generator to use
     */
    public RainGroup(Context context, ResourceManager rm, Random gen) {
        // This builds 150 drops, each sized from rm.rainDropBitmap, so that bitmap must already be
        // loaded.
        super(context, rm, gen);    	
        /* Initialize the raindrops within each layer */
        for (int i = 0; i < MAX_RAIN_PER_LAYER; i++) {
            rainLayer1[i] = new RainDrop(context, rm, gen, 1);
            rainLayer2[i] = new RainDrop(context, rm, gen, 2);
            rainLayer3[i] = new RainDrop(context, rm, gen, 3);
        }
    }

    /**
     * Draws the entire rain group on canvas at current positions
     * Note the update method is already called during the draw method
     * Therefore, there is no need to call the update method separately
     * 
     * @param c is the Canvas to draw it on
     * @param xOffset is the x offset of the entire wallpaper as a result of scrolling
     */         
    public void draw(Canvas c, float xOffset) {  

        /* Keeps transations synchronous to background by passing xOffset along */
        for (int i = 0; i < numRainPerLayer; i++) rainLayer1[i].draw(c, xOffset);
        for (int i = 0; i < numRainPerLayer; i++) rainLayer2[i].draw(c, xOffset);
        for (int i = 0; i < numRainPerLayer; i++) rainLayer3[i].draw(c, xOffset);
    } 
    
    /**
     * Draws the first layer of the rain group on canvas at current positions
     * Note the update method is already called during the draw method
     * Therefore, there is no need to call the update method separately
     * 
     * @param c is the Canvas to draw it on
     * @param xOffset is the x offset of the entire wallpaper as a result of scrolling
     */         
    public void drawLayer1(Canvas c, float xOffset) {  

    	// Drawing a single layer lets callers draw other sprites between rain layers.
    	for (int i = 0; i < numRainPerLayer; i++) rainLayer1[i].draw(c, xOffset);    
    } 
    
    /**
     * Draws the second layer of the rain group on canvas at current positions
     * Note the update method is already called during the draw method
     * Therefore, there is no need to call the update method separately
     * 
     * @param c is the Canvas to draw it on
     * @param xOffset is the x offset of the entire wallpaper as a result of scrolling
     */         
    public void drawLayer2(Canvas c, float xOffset) {  

    	for (int i = 0; i < numRainPerLayer; i++) rainLayer2[i].draw(c, xOffset);    	
    } 
    
    /**
     * Draws the third layer of the rain group on canvas at current positions
     * Note the update method is already called during the draw method
     * Therefore, there is no need to call the update method separately
     * 
     * @param c is the Canvas to draw it on
     * @param xOffset is the x offset of the entire wallpaper as a result of scrolling
     */         
    public void drawLayer3(Canvas c, float xOffset) {         

    	for (int i = 0; i < numRainPerLayer; i++) rainLayer3[i].draw(c, xOffset);
    } 

    /**
     * Does nothing; each rain drop updates itself while drawing
     * 
     * @param xOffset is an amount added to x position as parallax for wallpaper scrolling
     */
    public void update(float xOffset) {
        /* Update position of rain using each child drop sprite's update() method */
    }

    /**
     * Resets this sprite's position 
     * 
     * @param initX part of super class implementation not used by this sprite  
     * @param initY part of super class implementation not used by this sprite
     */  
    public void resetPosition(float initX, float initY) {
        /* Reset rain using each child drop sprite's resetPosition() method */
        for (int i = 0; i < MAX_RAIN_PER_LAYER; i++) {
            // Every drop is reset, not just those drawn now, so a later higher count starts from
            // valid positions.
            rainLayer1[i].resetPosition(initX, initY);
            rainLayer2[i].resetPosition(initX, initY);
            rainLayer3[i].resetPosition(initX, initY);
        }
    }

    /**
     * Sets weather condition on every drop and the number of drops drawn
     * 
     * @param condition is the value of the weather condition
     */
    public void setWeatherCondition(int condition) {
        /* Pass the weather condition on to every drop */
        for (int i = 0; i < MAX_RAIN_PER_LAYER; i++) {
            // Every drop receives the condition, including ones not drawn at the current count.
            rainLayer1[i].setWeatherCondition(condition);
            rainLayer2[i].setWeatherCondition(condition);
            rainLayer3[i].setWeatherCondition(condition);
        }

        /* Set how many drops per layer are drawn */
        switch(condition) {
        // Counts match the drops' own visibility: 4 gives 30 per layer (90 total), 5 and 6 give
        // all 50 (150 total), and the rest give 0. An unlisted condition keeps the previous count.
        // The count must never exceed MAX_RAIN_PER_LAYER, or draw indexes past the arrays.
        case WeatherScene.CLEAR:
            numRainPerLayer = 0;
            break;        

        case WeatherScene.WINDY:        
            numRainPerLayer = 0;
            break;   

        case WeatherScene.PARTLY_CLOUDY:          
            numRainPerLayer = 0;
            break;   

        case WeatherScene.CLOUDY:         
            numRainPerLayer = 0;
            break;   

        case WeatherScene.RAIN:
            numRainPerLayer = 30;
            break;        

        case WeatherScene.HEAVY_RAIN:
            numRainPerLayer = MAX_RAIN_PER_LAYER;    
            break;   

        case WeatherScene.THUNDERSTORM:
            numRainPerLayer = MAX_RAIN_PER_LAYER;    
            break;        

        case WeatherScene.SNOW:           
            numRainPerLayer = 0;    
            break;   

        case WeatherScene.HEAVY_SNOW:           
            numRainPerLayer = 0;    
            break;   

        }
    }
}
