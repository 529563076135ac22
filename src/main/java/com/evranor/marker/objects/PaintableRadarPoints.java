/*
 * Plots each marker from ARData as a dot on a 140 by 140 radar and skips markers that fall outside
 * its 70-pixel circle. One point object and one position object are built on first use and reused
 * for every later dot.
 */
package com.evranor.marker.objects;

import android.graphics.Canvas;

import com.evranor.data.ARData;
import com.evranor.marker.Marker;

public class PaintableRadarPoints extends PaintableObject {
	private final float[] locationArray = new float[3];

	private PaintablePoint paintablePoint = null;
	private PaintablePosition pointContainer = null;

	@Override
	public void paint(Canvas canvas, Marker marker) {

		if (canvas == null) {
			throw new NullPointerException();
		}
		// Maps the radius times 1000 onto 70 pixels. With a radius of 7 the divisor is 100, so a
		// location component of 3500 lands 35 pixels from the centre.
		float correction = (ARData.getRadius() * 1000) / 70; 

		for (Marker pm : ARData.getMarkers()) {

			// Only components 0 and 2 of the location are used as the radar x and y; component 1
			// is ignored.
			pm.getLocation().get(locationArray);

			float x = locationArray[0] / correction;
			float y = locationArray[2] / correction;

			// Keeps only points strictly inside the 70-pixel circle.
			if ((x * x + y * y) < 70*70) {

				if (paintablePoint == null) {
					paintablePoint = new PaintablePoint(pm.getColor(), true);
				} else {
					paintablePoint.set(pm.getColor(), true);
				}

				if (pointContainer == null) {
					pointContainer = new PaintablePosition(paintablePoint, 70 + x - 1, 70 + y - 1, 0, 1);
				} else {
					pointContainer.set(paintablePoint, 70 + x - 1, 70 + y - 1, 0, 1);
				}
				pointContainer.paint(canvas, marker);
			}
		}
	}

	@Override
	public float getWidth() {
		return 140;
	}

	@Override
	public float getHeight() {
		return 140;
	}
}
