package com.evranor.data;

import android.location.Location;

import com.evranor.marker.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** What the augmented reality view shows: its markers, the current location and the device's rotation. */
public class ARData {
	private static final float RADIUS_KM = 100;

	/** Used as the current location while there is no fix. */
	public static final Location hardFix = new Location("hardfix");
	/**
	 * Keyed by name, so a marker with a repeated name replaces the earlier one.
	 */
	public static final Map<String, Marker> markerList = new ConcurrentHashMap<String, Marker>();

	/**
	 * volatile so other threads see a new location at once.
	 */
	private static volatile Location currentLocation = hardFix;
	// Maps screen coordinates to world (east, north, up) ones; identity until the sensors report.
	private static final float[] rotationMatrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};

	public static float getRadius() {
		return RADIUS_KM;
	}

	public static void addMarkers(Collection<Marker> markers) {
		for (Marker marker : markers) {
			markerList.put(marker.getName(), marker);
		}
	}

	/** The markers in the order their towers were drawn. */
	public static List<Marker> getMarkers() {
		List<Marker> list = new ArrayList<Marker>(markerList.values());
		// Sorted on every call, because the map's own order is not the drawing order.
		list.sort(Comparator.comparingInt(Marker::getIndex));
		return list;
	}

	public static void setCurrentLocation(Location location) {
		currentLocation = location;
	}

	public static Location getCurrentLocation() {
		return currentLocation;
	}

	public static void setRotationMatrix(float[] matrix) {
		synchronized (rotationMatrix) {
			// Copied under the array's lock so that readers never see half of one matrix and half
			// of another. matrix needs at least 9 entries.
			System.arraycopy(matrix, 0, rotationMatrix, 0, 9);
		}
	}

	public static void getRotationMatrix(float[] matrix) {
		synchronized (rotationMatrix) {
			System.arraycopy(rotationMatrix, 0, matrix, 0, 9);
		}
	}

	/** Compass heading of the camera (the screen's back), in degrees from north, 0 to 360. */
	public static float getAzimuth() {
		float[] m = new float[9];
		getRotationMatrix(m);
		// -m[2] and -m[5] are the east and north parts of the camera's direction, the screen's -z.
		// Facing east gives atan2(1, 0) = 90; facing west gives -90, which becomes 270.
		float degrees = (float) Math.toDegrees(Math.atan2(-m[2], -m[5]));
		return (degrees + 360) % 360;
	}
}
