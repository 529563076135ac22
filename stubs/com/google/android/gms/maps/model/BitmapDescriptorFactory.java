// Stand-in for the Google Maps Android API, which needs Google Play services.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	public static final float HUE_GREEN = 120.0f;

	private BitmapDescriptorFactory() {}

	/** Like the real one, a missing file is not an error here. */
	public static BitmapDescriptor fromPath(String absolutePath) {
		return new BitmapDescriptor(absolutePath, null, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(null, image, null);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(null, null, hue);
	}
}
