// Stand-in for the Google Maps Android API, which needs Google Play services.
package com.google.android.gms.maps;

import android.location.Location;

/**
 * No activate or deactivate here, unlike the real interface.
 */
public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
