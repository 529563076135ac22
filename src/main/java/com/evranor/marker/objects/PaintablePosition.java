package com.evranor.marker.objects;

import android.graphics.Canvas;

import com.evranor.marker.Marker;

/** Paints an object with its top left corner at (x, y), turned about its centre and scaled. */
public class PaintablePosition {
	private PaintableObject obj;
	private float x, y, rotation, scale;

	public PaintablePosition(PaintableObject obj, float x, float y, float rotation, float scale) {
		set(obj, x, y, rotation, scale);
	}

	public void set(PaintableObject obj, float x, float y, float rotation, float scale) {
		this.obj = obj;
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.scale = scale;
	}

	public void paint(Canvas canvas, Marker marker) {
		// save and restore keep the translate, scale and rotate from affecting later drawing.
		canvas.save();
		canvas.translate(x, y);
		canvas.scale(scale, scale);
		// The pivot is in the object's own units, because the scale already applies to it.
		canvas.rotate(rotation, obj.getWidth() / 2, obj.getHeight() / 2);
		obj.paint(canvas, marker);
		canvas.restore();
	}
}
