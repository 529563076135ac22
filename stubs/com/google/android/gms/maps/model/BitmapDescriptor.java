// Stand-in for the Google Maps Android API, which needs Google Play services.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Holds what it was made from: a file path, a Bitmap or a default-marker hue (the others null). */
public final class BitmapDescriptor {
	private final String path;
	private final Bitmap bitmap;
	private final Float hue;

	BitmapDescriptor(String path, Bitmap bitmap, Float hue) {
		this.path = path;
		this.bitmap = bitmap;
		this.hue = hue;
	}

	public String getPath() { return path; }
	public Bitmap getBitmap() { return bitmap; }
	public Float getHue() { return hue; }
}
