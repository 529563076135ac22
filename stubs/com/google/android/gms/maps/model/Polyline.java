// Stand-in for the Google Maps Android API, which needs Google Play services.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
	private final PolylineOptions options;
	private final Collection<Polyline> map;

	/** map: the collection of lines on the map, that remove() takes this one out of. */
	public Polyline(PolylineOptions options, Collection<Polyline> map) {
		this.options = options;
		this.map = map;
	}

	public void remove() { map.remove(this); }
	public List<LatLng> getPoints() { return new ArrayList<LatLng>(options.getPoints()); }
	public float getWidth() { return options.getWidth(); }
	public int getColor() { return options.getColor(); }
}
