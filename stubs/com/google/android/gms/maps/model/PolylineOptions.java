// Stand-in for the Google Maps Android API, which needs Google Play services.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private float width = 10;
	private int color = 0xFF000000;

	public PolylineOptions width(float width) { this.width = width; return this; }
	public PolylineOptions color(int color) { this.color = color; return this; }
	public PolylineOptions add(LatLng... points) { this.points.addAll(Arrays.asList(points)); return this; }

	public List<LatLng> getPoints() { return points; }
	public float getWidth() { return width; }
	public int getColor() { return color; }
}
