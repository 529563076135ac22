package com.evranor.marker.objects;

import android.graphics.Canvas;

import com.evranor.marker.Marker;

/** Something drawn at the canvas origin, getWidth() by getHeight() in size. */
public abstract class PaintableObject {
	/**
	 * Draws with the object's top left at the origin; the caller positions the canvas.
	 */
	public abstract void paint(Canvas canvas, Marker marker);

	public abstract float getWidth();

	public abstract float getHeight();
}
