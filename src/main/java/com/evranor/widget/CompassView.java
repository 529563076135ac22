/*
 * Draws a two-coloured compass needle centred in the view, rotated at each draw by the shared
 * GlobalData.screenRotatedAngle. Each half is a filled triangle drawn with the same reused path
 * and paint.
 */
package com.evranor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evranor.data.GlobalData;

/** A compass needle turned by GlobalData.screenRotatedAngle; unturned, its north (red) half points right. */
public class CompassView extends View {
	/**
	 * Reused across draws: drawHalf resets the path and sets the colour before each fill.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public CompassView(Context context) {
		this(context, null);
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The needle spans 90% of the shorter half-side, and each triangle's base is a fifth of
		// its length. For example, a 200x100 view gives cx 100, cy 50, length 45 and half 9.
		float length = Math.min(cx, cy) * 0.9f, half = length / 5;
		// The save and restore keep the rotation from carrying into anything drawn on the canvas
		// afterwards.
		canvas.save();
		canvas.rotate(GlobalData.screenRotatedAngle, cx, cy);
		drawHalf(canvas, cx, cy, length, half, Color.RED);
		// A negative tip puts the white half's point left of centre, opposite the red one.
		drawHalf(canvas, cx, cy, -length, half, Color.WHITE);
		canvas.restore();
	}

	private void drawHalf(Canvas canvas, float cx, float cy, float tip, float half, int color) {
		path.reset();
		// The tip lies on the horizontal through the centre, and the base is a vertical segment
		// 2*half tall through the centre.
		path.moveTo(cx + tip, cy);
		path.lineTo(cx, cy - half);
		path.lineTo(cx, cy + half);
		path.close();
		paint.setColor(color);
		canvas.drawPath(path, paint);
	}
}
