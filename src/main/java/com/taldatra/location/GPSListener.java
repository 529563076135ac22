/*
 * Callback that receives a Location update plus an int change flag.
 */
package com.taldatra.location;

import android.location.Location;

public interface GPSListener
{
	void onLocationUpdate(Location location, int isLocationChanged);
	
	
}
