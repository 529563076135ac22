// Stand-in for the Google Maps Android API, which needs Google Play services.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
	private BitmapDescriptor image;
	private LatLngBounds bounds;

	public GroundOverlayOptions image(BitmapDescriptor image) { this.image = image; return this; }
	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) { this.bounds = bounds; return this; }

	public BitmapDescriptor getImage() { return image; }
	public LatLngBounds getBounds() { return bounds; }
}
