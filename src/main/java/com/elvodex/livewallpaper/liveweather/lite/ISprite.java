/*
 * Contract for scene elements: draw each frame, update from scroll offset, reset placement.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import android.graphics.Canvas;

public interface ISprite {
	public void draw(Canvas c, float xOffset);
	public void update(float xOffset);
	public void resetPosition(float left, float top);
}
