// Stand-in for the Google Maps Android API, which needs Google Play services.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
	private final MarkerOptions options;
	private final Collection<Marker> map;
	private boolean infoWindowShown;

	/** map: the collection of markers on the map, that remove() takes this one out of. */
	public Marker(MarkerOptions options, Collection<Marker> map) {
		this.options = options;
		this.map = map;
	}

	public void remove() { map.remove(this); }
	public void showInfoWindow() { infoWindowShown = true; }
	public boolean isInfoWindowShown() { return infoWindowShown; }
	public LatLng getPosition() { return options.getPosition(); }
	public String getTitle() { return options.getTitle(); }
	public MarkerOptions getOptions() { return options; }
}
