// Stand-in for the Google Maps Android API, which needs Google Play services.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/** Keeps what is put on the map so that it can be read back. */
public class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<GroundOverlayOptions> overlays = new ArrayList<GroundOverlayOptions>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private int mapType = MAP_TYPE_NORMAL;
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	/**
	 * Only stores the options and returns nothing, unlike the real map, which returns a
	 * GroundOverlay.
	 */
	public void addGroundOverlay(GroundOverlayOptions options) {
		overlays.add(options);
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(options, polylines);
		polylines.add(line);
		return line;
	}

	/**
	 * Sets the target and zoom at once, whereas the real map moves the camera over an animation.
	 */
	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}

	public void setMapType(int type) { mapType = type; }
	public int getMapType() { return mapType; }
	public List<Marker> getMarkers() { return new ArrayList<Marker>(markers); }
	public List<GroundOverlayOptions> getGroundOverlays() { return new ArrayList<GroundOverlayOptions>(overlays); }
	public List<Polyline> getPolylines() { return new ArrayList<Polyline>(polylines); }
	public LatLng getCameraTarget() { return cameraTarget; }
	public float getCameraZoom() { return cameraZoom; }
}
