// Stand-in for the Google Maps Android API, which needs Google Play services.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position;
	private String title;
	private BitmapDescriptor icon;
	private float anchorU = 0.5f, anchorV = 1.0f;
	private boolean draggable;

	public MarkerOptions position(LatLng position) { this.position = position; return this; }
	public MarkerOptions title(String title) { this.title = title; return this; }
	public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
	public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
	public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }

	public LatLng getPosition() { return position; }
	public String getTitle() { return title; }
	public BitmapDescriptor getIcon() { return icon; }
	public float getAnchorU() { return anchorU; }
	public float getAnchorV() { return anchorV; }
	public boolean isDraggable() { return draggable; }
}
