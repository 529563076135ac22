/*
 * Paints a 2 by 2 unit square at the canvas origin, filled or outlined. PaintablePosition moves,
 * turns and scales it into place.
 */
package com.evranor.marker.objects;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evranor.marker.Marker;

/** A small square dot. */
public class PaintablePoint extends PaintableObject {
	private static final float SIZE = 2;
	private final Paint paint = new Paint();

	public PaintablePoint(int color, boolean fill) {
		set(color, fill);
	}

	/**
	 * Can be called again to recolour or restyle the same point without making a new one.
	 */
	public void set(int color, boolean fill) {
		paint.setColor(color);
		paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	@Override
	public void paint(Canvas canvas, Marker marker) {
		canvas.drawRect(0, 0, SIZE, SIZE, paint);
	}

	@Override
	public float getWidth() {
		return SIZE;
	}

	@Override
	public float getHeight() {
		return SIZE;
	}
}
