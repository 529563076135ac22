// Stand-in for the Google Maps Android API, which needs Google Play services.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (southwest.latitude > northeast.latitude) throw new IllegalArgumentException(
				"southern latitude exceeds northern latitude (" + southwest.latitude + " > " + northeast.latitude + ")");
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/** Bounds that cross the antimeridian (west > east) take their centre across it. */
	public LatLng getCenter() {
		double west = southwest.longitude, east = northeast.longitude;
		if (west > east) east += 360.0;
		return new LatLng((southwest.latitude + northeast.latitude) / 2, (west + east) / 2);
	}
}
