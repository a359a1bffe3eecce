package com.elvodex.livewallpaper.liveweather.lite;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class CanvasThread extends Thread {
	
	final static String LOGTAG = "CanvasThread";
	private SurfaceHolder surfaceHolder;
	private LiveWallpaperService.LiveWallpaperEngine engine;
	public volatile boolean run = false;
	public volatile boolean paused = false;
	int fps = 0;
	long lastFrameTime = 0;
	/**
	 * Static, so shared by every CanvasThread instance.
	 */
	static long currentFrameStartTime = 0;
	long currentFrameEndTime = 0;
	long deltaTime = 0;
	static boolean RUN_SLOW = false;	// true if running less than 30 fps
	final static int MAX_TIME_TO_DRAW = 500;
	final static int THIRTY_FPS_PER_FRAME_MS = 33;
	final static float DRAW_DELAY_SCALE_FACTOR = 33.333332f;	// 1000 ms / 30 fps
	

	/***
	 * Constructor for CanvasThread.
	 * 
	 * @param surfaceHolder to get drawing canvas
	 * @param engine wallpaper life cycle
	 */
	public CanvasThread(SurfaceHolder surfaceHolder, LiveWallpaperService.LiveWallpaperEngine engine) {
		this.engine = engine;
		this.surfaceHolder = surfaceHolder;
	}

	
	/***
	 * Sets run status.
	 * 
	 * @param run run status
	 */
	public void setRunning(boolean run) {
		this.run = run;
	}

	
	/***
	 * Sets paused status.
	 * 
	 * @param paused pause status
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	
	/***
	 * Main run method that loops to draw onto the canvas.
	 */
	@Override
	public void run() {
		Canvas c;
		
		while (run) {
			
			// While paused, polls every 100 ms and still leaves as soon as run turns false.
			while (run && paused) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					
				}
       	    }

			c = null;
			try 
			{
				c = surfaceHolder.lockCanvas();
				synchronized (surfaceHolder) {
					
					currentFrameEndTime = System.currentTimeMillis();
					// Time between frame starts; 33 ms or more marks this frame slow.
					deltaTime = currentFrameEndTime - currentFrameStartTime;
				
					if (deltaTime < THIRTY_FPS_PER_FRAME_MS) {
						RUN_SLOW = false;
					}
					else {
						RUN_SLOW = true;
					}
					currentFrameStartTime = System.currentTimeMillis();
					
					// determine actual fps
					if (currentFrameStartTime - lastFrameTime > 1000) {
						// Once per second the frame count overrides the per-frame flag: fewer than
						// 30 frames in that second sets RUN_SLOW.
						lastFrameTime = currentFrameStartTime;
						if (fps < 30) {
							RUN_SLOW = true;
						}
						else {
							RUN_SLOW = false;
						}
						fps = 0;
					}
					
					// draw next frame
					engine.onDraw(c);
					fps++;
				}
			}
			finally {
				// lockCanvas can return null when the surface is unavailable; only a locked canvas
				// is posted.
				if (c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}
}
