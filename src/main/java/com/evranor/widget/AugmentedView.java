package com.evranor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evranor.data.ARData;
import com.evranor.marker.Marker;
import com.evranor.marker.objects.PaintablePosition;
import com.evranor.marker.objects.PaintableRadarPoints;
import com.evranor.ui.MultiMapViewActivity;

/** Draws ARData's markers over the camera preview and, while MultiMapViewActivity.showRadar is on, the radar. */
public class AugmentedView extends View {
	private static final float RADAR_RADIUS = 70; // half the size of PaintableRadarPoints
	private final PaintableRadarPoints radar = new PaintableRadarPoints();
	private final PaintablePosition radarPosition = new PaintablePosition(radar, 0, 0, 0, 1);
	private final Paint radarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AugmentedView(Context context) {
		this(context, null);
	}

	public AugmentedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ARGB: black at alpha 0x80, about half transparent, so the preview shows through the
		// radar disc.
		radarPaint.setColor(0x80000000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each marker is placed for the view's current size before it draws.
		for (Marker marker : ARData.getMarkers()) {
			marker.update(getWidth(), getHeight());
			marker.draw(canvas);
		}
		if (MultiMapViewActivity.showRadar) {
			float scale = getResources().getDisplayMetrics().density;
			// Margin and radius are in dp. At density 2 that is 16 px and 140 px, so the circle is
			// centred at (156, 156).
			float margin = 8 * scale;
			float radius = RADAR_RADIUS * scale;
			canvas.drawCircle(margin + radius, margin + radius, radius, radarPaint);
			// The radar turns with the camera, so what lies ahead is at its top.
			radarPosition.set(radar, margin, margin, -ARData.getAzimuth(), scale);
			radarPosition.paint(canvas, null);
		}
	}
}
