package com.evranor.marker;

/** A marker's position in metres from the current location: x east, y up, z south. */
public class Vector {
	private float x, y, z;

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * array must hold at least 3 entries.
	 */
	public void get(float[] array) {
		array[0] = x;
		array[1] = y;
		array[2] = z;
	}
}
