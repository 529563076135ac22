package com.evranor.ui;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;
import android.view.Surface;

import com.evranor.data.ARData;

/**
 * Base of every screen: follows the accelerometer, the magnetic field and GPS while started, and keeps
 * ARData's rotation matrix and current location up to date.
 */
public abstract class SensorsActivity extends Activity implements SensorEventListener, LocationListener {
	private static final String TAG = "SensorsActivity";
	/**
	 * Low-pass weight: each reading moves the filtered value 15% of the way toward it.
	 */
	private static final float FILTER = 0.15f;

	private final float[] gravity = new float[3];
	private final float[] geomagnetic = new float[3];
	private final float[] rotation = new float[9];
	private final float[] remapped = new float[9];
	private boolean hasGravity = false;
	private boolean hasGeomagnetic = false;

	@Override
	protected void onStart() {
		super.onStart();
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// SENSOR_DELAY_GAME gives updates fast enough for the overlay to follow the device.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
		try {
			((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
		} catch (RuntimeException e) {
			// No location permission or no GPS on this device.
			Log.w(TAG, "GPS updates unavailable", e);
		}
	}

	@Override
	protected void onStop() {
		// Both listeners are removed, so sensors and GPS stop while the screen is stopped.
		super.onStop();
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public void onSensorChanged(SensorEvent evt) {
		if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			hasGravity = smooth(evt.values, gravity, hasGravity);
		} else if (evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			hasGeomagnetic = smooth(evt.values, geomagnetic, hasGeomagnetic);
		} else {
			// Other sensors change nothing and trigger no update.
			return;
		}
		// One reading of each sensor is needed first; getRotationMatrix returns false in free
		// fall.
		if (!hasGravity || !hasGeomagnetic || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			return;
		}
		// Turn the device's axes into the screen's, whichever way the screen is rotated.
		int x = SensorManager.AXIS_X, y = SensorManager.AXIS_Y;
		// ROTATION_0 keeps the default axes.
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			x = SensorManager.AXIS_Y;
			y = SensorManager.AXIS_MINUS_X;
			break;
		case Surface.ROTATION_180:
			x = SensorManager.AXIS_MINUS_X;
			y = SensorManager.AXIS_MINUS_Y;
			break;
		case Surface.ROTATION_270:
			x = SensorManager.AXIS_MINUS_Y;
			y = SensorManager.AXIS_X;
			break;
		}
		// The input and output arrays must be distinct, so rotation and remapped are kept apart.
		SensorManager.remapCoordinateSystem(rotation, x, y, remapped);
		// ARData copies the matrix, so remapped can be reused on the next event.
		ARData.setRotationMatrix(remapped);
		getScreenRotatedAngle(Math.round(ARData.getAzimuth()));
	}

	/** Low-pass filters values into filtered; the first reading is taken as it is. Returns true. */
	private static boolean smooth(float[] values, float[] filtered, boolean hasReading) {
		for (int i = 0; i < 3; i++) {
			// Example: filtered 10 with a new reading of 20 gives 10 + 0.15 * 10 = 11.5.
			filtered[i] = hasReading ? filtered[i] + FILTER * (values[i] - filtered[i]) : values[i];
		}
		return true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Readings are used whatever their accuracy.
	}

	/** Receives the compass heading of the camera, in degrees from north, after each rotation update. */
	public void getScreenRotatedAngle(int angle) {
		// Only screens with a compass turn it; the others do not need the heading.
	}

	@Override
	public void onLocationChanged(Location location) {
		onLocationUpdate(location);
	}

	/**
	 * An override that does not call super leaves ARData's current location at its previous value.
	 */
	public void onLocationUpdate(Location location) {
		ARData.setCurrentLocation(location);
	}
}
