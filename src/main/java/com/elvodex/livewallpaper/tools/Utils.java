/*
 * Static helpers for colors and random values. A fixed palette of six color indexes maps to RGB
 * float triples, which can be widened to RGBA with an opaque alpha. There is also a random float
 * in a range and an in-place fill of an RGBA array.
 */
package com.elvodex.livewallpaper.tools;

import java.util.Random;

public class Utils {
	private final static String LOGTAG = "Utils";

	// Color table----------------------//
	public static final int COLOR_AQUA_BLUE = 0;
	public static final int COLOR_ORANGE = 1;
	public static final int COLOR_YELLOW = 2;
	public static final int COLOR_PINK = 3;
	public static final int COLOR_GREEN = 4;
	public static final int COLOR_WHITE = 5;

    /**
     * nextFloat returns a value in [0, 1), so the result lies in [pMin, pMax). For example, min 2,
     * max 6 and a draw of 0.5 give 2 + 4 * 0.5 = 4.
     */
    public static float getRandomFloat(final Random pRandomNumberGenerator, final float pMin, final float pMax) {
        return pMin + ((pMax - pMin) * pRandomNumberGenerator.nextFloat());
    }
    
    /**
     * Writes into the caller's array, which must have at least four elements, so one buffer can be
     * reused without allocating.
     */
    public static void fillColorArray(float[] color, float r, float g, float b, float a){
    	color[0] = r;
    	color[1] = g;
    	color[2] = b;
    	color[3] = a;
    }

    /**
     * Copies the three channels from colorToRGB and sets slot 3 to 1.0. The loop breaks at the
     * last index, so the three-element RGB array is never read past index 2.
     */
    public static float[] colorToRGBA(int whichColor){
		float[] rbgaColor = new float[4];
		float[] rgbColor = colorToRGB(whichColor);
		for (int i=0;i<rbgaColor.length;i++) {
			if (i == rbgaColor.length-1) {
				// alpha
				rbgaColor[i] = 1.0f;
				break;
			}
			rbgaColor[i] = rgbColor[i];
		}
		return rbgaColor;
    }
    
	/**
	 * Same widening as colorToRGBA but from a caller-supplied array, which needs at least three
	 * elements; extra elements are ignored.
	 */
	public static float[] rgbToRgba(float[] rgbColor) {
		float[] rbgaColor = new float[4];
		for (int i=0;i<rbgaColor.length;i++) {
			if (i == rbgaColor.length-1) {
				// alpha
				rbgaColor[i] = 1.0f;
				break;
			}
			rbgaColor[i] = rgbColor[i];
		}
		return rbgaColor;		
	}
    
    /*****
     * converts a color index (0-5) to RGB, basically (r/255, g/255, b/255)
     *@param whichColor color index (0-5)
 	 * return float RGB value
     */
    public static float[] colorToRGB(int whichColor){
    	float[] rbgColor = new float[3];  
    	// An index outside the six palette constants matches no case, so the returned array keeps
    	// its default zeros.
    	switch(whichColor){
	        case COLOR_AQUA_BLUE:
	            rbgColor[0] = 0.37109375f;
	            rbgColor[1] = 0.76171875f;
	            rbgColor[2] = 0.84765625f;
	        	break;
	        case COLOR_ORANGE:
	            rbgColor[0] = 0.94921875f;
	            rbgColor[1] = 0.5078125f;
	            rbgColor[2] = 0.1875f;
	        	break;	            
	        case COLOR_YELLOW:
	            rbgColor[0] = 0.984375f;
	            rbgColor[1] = 0.8515625f;
	            rbgColor[2] = 0.12109375f;
	        	break;
	        case COLOR_PINK:
	            rbgColor[0] = 0.8671875f;
	            rbgColor[1] = 0.3203125f;
	            rbgColor[2] = 0.59765625f;
	        	break;    	            
	        case COLOR_GREEN:
	            rbgColor[0] = 0.3515625f;
	            rbgColor[1] = 0.734375f;
	            rbgColor[2] = 0.29296875f;
	        	break;  	            
	        case COLOR_WHITE:
	            rbgColor[0] = 1.0f;
	            rbgColor[1] = 1.0f;
	            rbgColor[2] = 1.0f;
	        	break;
    	}
    	return rbgColor;
    }  
}
