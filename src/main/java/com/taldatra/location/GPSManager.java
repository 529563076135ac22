/*
 * Keeps one shared GPS listener that records the latest fix's latitude and longitude and hands
 * each fix on to an optional callback. startListening must run before any fix can arrive, and
 * stopListening removes the registration again. The setters let other code overwrite the stored
 * position between fixes.
 */
package com.taldatra.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Listens to the GPS provider and keeps the last fix. The position is read from other threads
 * while they wait for a fix, hence volatile.
 */
public class GPSManager implements LocationListener {

	private static GPSManager instance;

	private LocationManager locationManager;
	private GPSListener gpsCallback;
	/**
	 * Both stay 0 until the first fix arrives or a setter changes them.
	 */
	private volatile double latitude = 0;
	private volatile double longitude = 0;

	/**
	 * Created lazily. Because the method is synchronized, threads racing here all get the same
	 * instance.
	 */
	public static synchronized GPSManager getInstance() {
		if (instance == null) {
			instance = new GPSManager();
		}
		return instance;
	}

	public void startListening(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A minimum time and distance of 0 ask for every update. The main looper delivers them on
		// the main thread, whichever thread calls this.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
	}

	public void stopListening() {
		// No manager exists when stopListening comes before any startListening, so nothing is
		// removed then.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	public void setGPSCallback(GPSListener callback) {
		gpsCallback = callback;
	}

	@Override
	public void onLocationChanged(Location location) {
		// The position is stored before the callback runs, so the callback already sees it through
		// the getters.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		if (gpsCallback != null) {
			gpsCallback.onLocationUpdate(location, 1);
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
