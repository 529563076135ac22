/*
 * Builds augmented reality markers, passing the screen density read once at construction so
 * markers scale their drawing to the display.
 */
package com.evranor.data;

import android.content.res.Resources;

import com.evranor.marker.Marker;

import java.util.ArrayList;
import java.util.List;

/** Makes the augmented reality markers of the towers. */
public class LocalDataSource {
	private final float density;

	public LocalDataSource(Resources res) {
		density = res.getDisplayMetrics().density;
	}

	/**
	 * Returns a new list holding exactly one marker. isInMultiLinkMode is set after construction
	 * and decides whether the marker's label adds its distance.
	 */
	public List<Marker> getMarkers(String name, double latitude, double longitude, double altitude, int color,
			int index, boolean isInMultiLinkMode) {
		List<Marker> markers = new ArrayList<Marker>();
		Marker marker = new Marker(name, latitude, longitude, altitude, color, index, density);
		marker.isInMultiLinkMode = isInMultiLinkMode;
		markers.add(marker);
		return markers;
	}
}
