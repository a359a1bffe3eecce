package com.elvodex.livewallpaper.liveweather.lite;

import android.content.Context;
import android.view.animation.Animation;

import java.util.Random;

public abstract class Sprite implements ISprite, Animation.AnimationListener {
	
	// Location constants
	static final int LOCATION_SKY = 0;
	static final int LOCATION_EVENING_SKY = 1;
	static final int LOCATION_OCEAN = 2;
	static final int LOCATION_SPACE = 3;
	
	// Directional constants
	static final int FLYING_LEFT = 0;
	static final int FLYING_RIGHT = 1;
	
	static final int ANIMATION_FPS = 50;
	
	// Width and height of image
	protected int width;
	protected int height;
	
	protected long savedTime = 0;

	// Type of Sprite
	protected int type;

	// Horizontal and vertical position of Sprite
	protected float left;
	protected float top;

	// Animation variables
	protected int numFrames;
	protected int index = 0;
	protected float speed;
	
	// Scrolling offset
	protected float offset = 0f;
	protected long drawDelta;
	protected float drawDelay = 1f;	// deltaTime based on 30 ticks per second
	protected long lastDrawnTime;
	
	// State variable
	protected boolean visible;
	
	// Context
	protected Context context;
	
	// Resource manager
	protected ResourceManager rm;
	
	// Random number generator
	protected Random gen;

	public Sprite(Context context, ResourceManager rm, Random gen, float distanceFactor) {
		this.context = context;
		this.rm = rm;
		this.gen = gen;
		visible = true;
	}
	
	public Sprite(Context context, ResourceManager rm, Random gen) {
		this.context = context;
		this.rm = rm;
		this.gen = gen;
		visible = true;
	}
	
	public void update(float scrollOffset) {
		this.offset = scrollOffset;
		long timeNow = System.currentTimeMillis();

		// The frame index advances at most once per 50 ms, however often update runs.
		if (timeNow - savedTime >= 50) {
			// Select current animation frame
			index++;
			savedTime = timeNow;
		}

		// End of animation cycle or off screen
		if (index >= numFrames) {
			// With numFrames left at 0, this fires on every update; subclasses decide what ending
			// means.
			onAnimationEnd(null);
		}
		
		setDrawDelay();
	}
	
	protected void setDrawDelay() {
		// In slow mode every frame counts as exactly one tick.
		if (CanvasThread.RUN_SLOW) {
			drawDelay = 1;
		} else {
			drawDelta = CanvasThread.currentFrameStartTime - lastDrawnTime;
			
			// Divide by 1000 milliseconds, times 30 ticks per second
			drawDelay = drawDelta / CanvasThread.DRAW_DELAY_SCALE_FACTOR;
			
			// Reset draw delay if starting new run (using last drawn time)
			if (lastDrawnTime == 0 || drawDelta > CanvasThread.MAX_TIME_TO_DRAW) {
				drawDelay = 0;
			}
		}
		
		lastDrawnTime = CanvasThread.currentFrameStartTime;
	}
	
	public void onAnimationEnd(Animation animation) {
		// Access this method for overriding
	}
	
	public void onAnimationStart(Animation animation) {
		// Access this method for overriding
	}

	public void onAnimationRepeat(Animation animation) {
		// Access this method for overriding
	}

	public float getCenterX() {
		// Integer halving of the width. The scroll offset applies to X only.
		return this.left + this.offset + (this.width / 2);
	}
	
	public float getCenterY() {
		return this.top + (this.height / 2);
	}

	public int getType() {
		return this.type;
	}
	
	public float getLeft() {
		return this.left;
	}
	
	public float getTop() {
		return this.top;
	}

	public int getWidth() {
		return this.width;
	}
	
	public int getHeight() {
		return this.height;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public void setLeft(int left) {
		this.left = left;
	}
	
	public void setTop(int top) {
		this.top = top;
	}

	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isWithinBounds(float x, float y) {
		// Strict comparisons exclude the edges, and the scroll offset is ignored.
		if (x > this.left && x < this.left + this.width && y > this.top
				&& y < this.top + this.height) {
			return true;
		} else {
			return false;
		}
	}
}
